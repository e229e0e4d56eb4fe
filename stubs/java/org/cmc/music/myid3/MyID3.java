/*
 * Stand-in for org.cmc.music.myid3.MyID3 from the MyID3 library, which no repository serves. It
 * is not the library: it reads and writes the song title, album and artist by handing on to
 * com.mpatric:mp3agic.
 */
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Reads the title, album and artist tags of an MP3 file and writes them into a copy of it. The
 * destination may be the source file itself: the new file is written next to it first and then
 * renamed over it.
 */
public class MyID3 {

    /**
     * Reads the tags of the file. Throws IOException when the file cannot be read or is not an MP3
     * file.
     */
    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3 = open(file);
        ID3v1 v2 = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : null;
        ID3v1 v1 = mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;

        MusicMetadata merged = new MusicMetadata(pick(v2 == null ? null : v2.getTitle(),
                v1 == null ? null : v1.getTitle()));
        merged.setAlbum(pick(v2 == null ? null : v2.getAlbum(), v1 == null ? null : v1.getAlbum()));
        merged.setArtist(pick(v2 == null ? null : v2.getArtist(),
                v1 == null ? null : v1.getArtist()));
        return new MusicMetadataSet(merged);
    }

    /**
     * Writes src with new tags to dst. Each value comes from meta, or from set.merged where meta
     * has none; values missing from both keep what the file has. Other tag fields and the audio
     * stay as they are.
     */
    public void write(File src, File dst, MusicMetadataSet set, MusicMetadata meta)
            throws UnsupportedEncodingException, ID3WriteException, IOException {
        MusicMetadata old = set == null ? null : set.merged;
        String title = pick(meta.getSongTitle(), old == null ? null : old.getSongTitle());
        String album = pick(meta.getAlbum(), old == null ? null : old.getAlbum());
        String artist = pick(meta.getArtist(), old == null ? null : old.getArtist());

        Mp3File mp3 = open(src);
        ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
        apply(tag, title, album, artist);
        mp3.setId3v2Tag(tag);
        if (mp3.hasId3v1Tag()) {
            apply(mp3.getId3v1Tag(), title, album, artist);
        }

        File dir = dst.getAbsoluteFile().getParentFile();
        File tmp = File.createTempFile("myid3", ".mp3", dir);
        try {
            mp3.save(tmp.getPath());
        } catch (NotSupportedException e) {
            tmp.delete();
            throw new ID3WriteException("cannot write tags of " + src, e);
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        if (!tmp.renameTo(dst)) {
            tmp.delete();
            throw new IOException("cannot replace " + dst);
        }
    }

    private static Mp3File open(File file) throws IOException {
        try {
            return new Mp3File(file);
        } catch (UnsupportedTagException | InvalidDataException e) {
            throw new IOException("not a readable MP3 file: " + file, e);
        }
    }

    private static void apply(ID3v1 tag, String title, String album, String artist) {
        if (title != null) {
            tag.setTitle(title);
        }
        if (album != null) {
            tag.setAlbum(album);
        }
        if (artist != null) {
            tag.setArtist(artist);
        }
    }

    private static String pick(String first, String second) {
        return first != null && !first.isEmpty() ? first : second;
    }
}
