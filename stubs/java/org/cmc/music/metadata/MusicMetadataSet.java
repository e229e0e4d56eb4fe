/*
 * Stand-in for org.cmc.music.metadata.MusicMetadataSet from the MyID3 library, which no
 * repository serves. It is not the library: it carries only the merged view the app reads.
 */
package org.cmc.music.metadata;

/**
 * What MyID3.read() found in a file. merged holds the ID3v2 values, with the ID3v1 values filling
 * any gaps.
 */
public class MusicMetadataSet {

    public MusicMetadata merged;

    public MusicMetadataSet(MusicMetadata merged) {
        this.merged = merged;
    }
}
