// Stand-in for the app's MixtapeService server: its catalogue data and the JSON shapes of the items.
package com.ixlalia.mixtapes.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The catalogue read from catalogue.json: DJs, radio genres, mixtapes and albums with their tracks,
 * and videos. Its counters (views, likes, downloads, votes, plays) start at the file's values and
 * change in memory. Every media path it names is mapped to a generated file served by the server.
 */
final class Catalogue {
    static final long DAY = 86_400_000L;

    static final class Dj {
        long id;
        String name;
    }

    static final class Genre {
        String code, title, color, thumb;
    }

    static final class Album {
        long id;
        Long dj;
        String refId, title, artists, genre, keywords, color, cover, thumb, affiliateLink;
        double ageDays;
        int views, likes, downloads, votes;
        boolean featured;
        List<Track> tracks = new ArrayList<>();
        transient boolean mixtape;
        transient long released;
        transient Dj djUser;
        transient Genre genreRef;
    }

    static final class Track {
        long id;
        String title, url;
        int plays;
        transient int order, downloads;
        transient String size;
        transient Album album;
    }

    static final class Video {
        long id;
        String title, artist, description, keywords, color, file, cover, poster;
        double ageDays;
        int views;
        transient long modified;
    }

    /** A file served at a catalogue path; track is set for track MP3s (download counter). */
    static final class MediaFile {
        final String contentType;
        final Supplier<byte[]> bytes;
        final Track track;

        MediaFile(String contentType, Supplier<byte[]> bytes, Track track) {
            this.contentType = contentType;
            this.bytes = bytes;
            this.track = track;
        }
    }

    private List<Dj> djs = new ArrayList<>();
    private List<Genre> genres = new ArrayList<>();
    private List<Album> mixtapes = new ArrayList<>();
    private List<Album> albums = new ArrayList<>();
    private List<Video> videos = new ArrayList<>();

    private transient Map<Long, Album> albumsById;
    private transient Map<Long, Track> tracksById;
    private transient Map<Long, Video> videosById;
    private transient Map<String, Genre> genresByCode;
    private transient Map<String, MediaFile> files;

    /** Reads the catalogue; release dates are ageDays before now. */
    static Catalogue load(Reader in, long now) {
        Catalogue c = new Gson().fromJson(in, Catalogue.class);
        check(c != null, "empty file");
        c.index(now);
        return c;
    }

    private void index(long now) {
        albumsById = new LinkedHashMap<>();
        tracksById = new LinkedHashMap<>();
        videosById = new LinkedHashMap<>();
        genresByCode = new LinkedHashMap<>();
        files = new HashMap<>();
        Map<Long, Dj> djsById = new HashMap<>();
        for (Dj d : djs) {
            djsById.put(d.id, d);
        }
        for (Genre g : genres) {
            check(g.code != null && g.title != null, "genre without code or title");
            genresByCode.put(g.code.toUpperCase(Locale.ROOT), g);
            image(g.thumb, g.color, false);
        }
        for (Album a : mixtapes) {
            a.mixtape = true;
            a.djUser = djsById.get(a.dj);
            check(a.djUser != null, "mixtape " + a.id + " has no known dj");
        }
        List<Album> all = new ArrayList<>(mixtapes);
        all.addAll(albums);
        for (Album a : all) {
            check(albumsById.put(a.id, a) == null, "album id " + a.id + " used twice");
            check(a.title != null && a.artists != null && a.cover != null && a.thumb != null,
                    "album " + a.id + " lacks title, artists, cover or thumb");
            a.genreRef = genresByCode.get(String.valueOf(a.genre).toUpperCase(Locale.ROOT));
            check(a.genreRef != null, "album " + a.id + " has no known genre");
            a.released = now - Math.round(a.ageDays * DAY);
            image(a.cover, a.color, false);
            image(a.thumb, a.color, false);
            if (a.affiliateLink != null && a.affiliateLink.startsWith("/")) {
                files.put(a.affiliateLink, new MediaFile("text/html; charset=utf-8", () -> storePage(a), null));
            }
            for (int i = 0; i < a.tracks.size(); i++) {
                Track t = a.tracks.get(i);
                check(tracksById.put(t.id, t) == null, "track id " + t.id + " used twice");
                check(t.title != null && t.url != null, "track " + t.id + " lacks title or url");
                t.album = a;
                t.order = i + 1;
                t.size = String.format(Locale.ROOT, "%.1f KB", Media.mp3Length(tags(t)) / 1024.0);
                files.put(t.url, new MediaFile("audio/mpeg", () -> Media.mp3(tags(t)), t));
            }
        }
        for (Video v : videos) {
            check(videosById.put(v.id, v) == null, "video id " + v.id + " used twice");
            check(v.title != null && v.file != null && v.cover != null && v.poster != null,
                    "video " + v.id + " lacks title, file, cover or poster");
            v.modified = now - Math.round(v.ageDays * DAY);
            files.put(v.file, new MediaFile("video/mp4", () -> Media.mp4(v.color), null));
            image(v.cover, v.color, true);
            image(v.poster, v.color, true);
            image(v.cover.replace("tn_", ""), v.color, true); // the app strips "tn_" for the large picture
        }
    }

    /** Registers a PNG: "tn_" names are thumbnails; wide ones are 16:9 (videos). */
    private void image(String path, String color, boolean wide) {
        if (path == null || !path.startsWith("/")) {
            return;
        }
        int w = path.contains("tn_") ? 160 : 640;
        int h = wide ? w * 9 / 16 : w;
        files.put(path, new MediaFile("image/png", () -> Media.png(color, w, h), null));
    }

    private static Map<String, String> tags(Track t) {
        Album a = t.album;
        String year = String.valueOf(Instant.ofEpochMilli(a.released).atZone(ZoneOffset.UTC).getYear());
        return Media.tags(t.title, a.artists, a.title, t.order + "/" + a.tracks.size(), a.genreRef.title, year);
    }

    private static byte[] storePage(Album a) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(a.title)
                + "</title></head><body><h1>" + html(a.title) + "</h1><p>" + html(a.artists) + "</p><p>"
                + a.tracks.size() + " tracks. This is the store page of the stand-in server; nothing is sold here."
                + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new IllegalArgumentException("catalogue: " + message);
        }
    }

    // ---------------------------------------------------------------------------------- look-ups

    List<Album> albums(boolean mixtape) {
        return Collections.unmodifiableList(mixtape ? mixtapes : albums);
    }

    List<Album> allAlbums() {
        return new ArrayList<>(albumsById.values());
    }

    List<Track> tracks() {
        return new ArrayList<>(tracksById.values());
    }

    List<Video> videos() {
        return Collections.unmodifiableList(videos);
    }

    List<Genre> genres() {
        return Collections.unmodifiableList(genres);
    }

    Album album(long id) {
        return albumsById.get(id);
    }

    Track track(long id) {
        return tracksById.get(id);
    }

    Video video(long id) {
        return videosById.get(id);
    }

    Genre genre(String code) {
        return genresByCode.get(code.toUpperCase(Locale.ROOT));
    }

    MediaFile file(String path) {
        return files.get(path);
    }

    // ---------------------------------------------------------------------------------- JSON views

    JsonObject albumJson(Album a, String base) {
        return obj("Id", a.id, "RefId", a.refId, "Title", a.title, "Artists", a.artists, "IsMixtape", a.mixtape,
                "DjUser", obj("Id", a.djUser == null ? null : a.djUser.id, "DJName", a.djUser == null ? null : a.djUser.name),
                "ThumbImg", abs(base, a.thumb), "CoverImageName", abs(base, a.cover),
                "TotalViews", a.views, "FacebookLikes", a.likes, "TotalDownloads", a.downloads, "TotalVotes", a.votes,
                "KeyWords", a.keywords, "AffiliateLink", abs(base, a.affiliateLink),
                "GenreTypeCode", a.genreRef.code, "Genre", a.genreRef.title, "TotalTracks", a.tracks.size(),
                "CreatedOn", date(a.released));
    }

    JsonObject trackJson(Track t, String base) {
        Album a = t.album;
        int dot = t.url.lastIndexOf('.');
        return obj("Id", t.id, "TrackTitle", t.title, "TrackURL", abs(base, t.url),
                "Extension", dot < 0 ? "" : t.url.substring(dot), "Order", t.order, "Size", t.size,
                "Title", a.title, "CoverImageName", abs(base, a.cover), "ThumbImg", abs(base, a.thumb),
                "IsMixtape", a.mixtape, "TotalPlays", t.plays, "TotalDownloads", t.downloads,
                "Album", albumJson(a, base));
    }

    JsonObject videoJson(Video v, String base) {
        int dot = v.file.lastIndexOf('.');
        return obj("Id", v.id, "Title", v.title, "Artist", v.artist, "Description", v.description,
                "KeyWords", v.keywords, "TotalViews", v.views, "FilePath", abs(base, v.file),
                "Extension", dot < 0 ? "" : v.file.substring(dot),
                "VideoCover", abs(base, v.cover), "VideoPoster", abs(base, v.poster), "ModifiedOn", date(v.modified));
    }

    JsonObject genreJson(Genre g, String base) {
        return obj("GenreTypeCode", g.code, "Title", g.title, "ThumbImg", abs(base, g.thumb));
    }

    /** Catalogue paths starting with "/" are on this server. */
    static String abs(String base, String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    /** WCF JSON date. */
    static String date(long ms) {
        return "/Date(" + ms + ")/";
    }

    /** A JSON object from name/value pairs; null values become JSON null. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString());
            o.add((String) pairs[i], e);
        }
        return o;
    }
}
