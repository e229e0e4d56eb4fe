// Stand-in for the app's MixtapeService server: the service methods and the state they keep.
package com.ixlalia.mixtapes.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.ixlalia.mixtapes.server.Catalogue.Album;
import com.ixlalia.mixtapes.server.Catalogue.Track;
import com.ixlalia.mixtapes.server.Catalogue.Video;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.ixlalia.mixtapes.server.Catalogue.obj;

/**
 * The methods of MixtapeService.svc as the app calls them. Each gets the query and JSON body
 * parameters merged (names case-insensitive, ids as numbers or strings) and answers
 * {"d":{"Response":"success"|"failure","Reason":…,"ResponseObject":[…]}}. Users, comments,
 * playlists, favourites and counters are kept in memory; calls run one at a time.
 *
 * Enumerations: sort/trackSort 1 = newest, 4 = popular (views, or plays for tracks), 6 = title;
 * range 1 = last 24 hours, 2 = 7 days, 3 = 30 days, 4 = all; searchOptionType 1 = title, artists and
 * keywords, 2 = DJ name, 3 = artist. singleType is accepted and not used.
 */
final class MixtapeService {
    static final String DEFAULT_ACCESS_KEY = "YOUR_ACCESS_KEY";
    private static final int MAX_PAGE = 100;
    private static final int RADIO_TRACKS = 25;

    private interface Method {
        Reply call(Params p);
    }

    /** Merged request parameters, plus the base URL media links are built on. */
    static final class Params {
        private final Map<String, String> values = new HashMap<>();
        final String base;

        Params(Map<String, String> values, String base) {
            values.forEach((k, v) -> this.values.put(k.toLowerCase(Locale.ROOT), v));
            this.base = base;
        }

        /** Trimmed value; absent, empty and "null" all count as missing. */
        String str(String name) {
            String v = values.get(name.toLowerCase(Locale.ROOT));
            return v == null || v.trim().isEmpty() || v.trim().equals("null") ? null : v.trim();
        }

        String required(String name) {
            String v = str(name);
            if (v == null) {
                throw new Failure(name + " is required");
            }
            return v;
        }

        Long id(String name) {
            String v = str(name);
            try {
                return v == null ? null : new BigDecimal(v).longValueExact();
            } catch (ArithmeticException | NumberFormatException e) {
                throw new Failure(name + " must be a whole number");
            }
        }

        long requiredId(String name) {
            required(name);
            return id(name);
        }

        int number(String name, int fallback) {
            Long v = id(name);
            return v == null ? fallback : (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
        }
    }

    /** A successful answer. */
    static final class Reply {
        final String reason;
        final JsonArray items = new JsonArray();

        Reply(String reason, JsonElement... items) {
            this.reason = reason;
            Arrays.stream(items).forEach(this.items::add);
        }
    }

    /** A non-success answer; its message is the Reason. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Failure(String reason) {
            super(reason, null, false, false);
        }
    }

    private static final class User {
        final long id;
        String email, username, displayName = "", bio = "", gender = "0";
        byte[] salt, hash, picture;
        final Set<Long> mixtapes = new LinkedHashSet<>(), tracks = new LinkedHashSet<>(), videos = new LinkedHashSet<>();

        User(long id) {
            this.id = id;
        }
    }

    private static final class Comment {
        final long id, albumId, userId, created;
        final Long parentId;
        final String text;

        Comment(long id, long albumId, long userId, Long parentId, String text) {
            this.id = id;
            this.albumId = albumId;
            this.userId = userId;
            this.parentId = parentId;
            this.text = text;
            this.created = System.currentTimeMillis();
        }
    }

    private static final class Playlist {
        final long id, userId;
        final String title;
        final Map<Long, Long> entries = new LinkedHashMap<>(); // playlist-track id -> track id

        Playlist(long id, long userId, String title) {
            this.id = id;
            this.userId = userId;
            this.title = title;
        }
    }

    private final Catalogue cat;
    private final String accessKey;
    private final Map<String, Method> methods = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final Map<Long, Playlist> playlists = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<String> outbox = new ArrayList<>();
    private long lastUserId, lastCommentId, lastPlaylistId, lastEntryId;
    /** Also shown each mail as it is "sent" (main() prints them). */
    volatile Consumer<String> mailWatcher = mail -> { };

    MixtapeService(Catalogue cat, String accessKey) {
        this.cat = cat;
        this.accessKey = accessKey;
        // lists
        on("GetPagedAlbums", p -> page(p, albums(p, true), a -> cat.albumJson(a, p.base)));
        on("GetAlbums", p -> page(p, albums(p, true), a -> cat.albumJson(a, p.base)));
        on("GetPagedItunesAlbums", p -> page(p, albums(p, false), a -> cat.albumJson(a, p.base)));
        on("GetPagedSingles", p -> page(p, singles(p), t -> cat.trackJson(t, p.base)));
        on("GetPagedVideos", p -> page(p, videos(p), v -> cat.videoJson(v, p.base)));
        on("SearchAlbums", p -> list(search(cat.albums(true).stream(), p).sorted(order(1, a -> a.released,
                a -> a.views, a -> a.title, a -> a.id)), a -> cat.albumJson(a, p.base)));
        on("GetFeaturedAlbums", p -> list(cat.allAlbums().stream().filter(a -> a.featured)
                .sorted(order(1, a -> a.released, a -> a.views, a -> a.title, a -> a.id)), a -> cat.albumJson(a, p.base)));
        on("GetAlbum", p -> new Reply("", cat.albumJson(album(p, "albumId"), p.base)));
        on("GetTracks", p -> list(album(p, "albumId").tracks.stream(), t -> cat.trackJson(t, p.base)));
        on("GetRadioList", p -> list(cat.genres().stream(), g -> cat.genreJson(g, p.base)));
        on("GetTrendingRadio", this::trendingRadio);
        // users
        on("SignUp", this::signUp);
        on("SignIn", this::signIn);
        on("UpdateUser", this::updateUser);
        on("ResetPassword", this::resetPassword);
        // comments
        on("GetAlbumCommentsV2", this::comments);
        on("AddAlbumComment", this::addComment);
        on("RemoveAlbumComment", this::removeComment);
        // playlists
        on("GetPlaylistsForUser", p -> {
            User u = user(p);
            return list(playlists.values().stream().filter(l -> l.userId == u.id), this::playlistJson);
        });
        on("AddUserPlaylist", this::addPlaylist);
        on("RemoveUserPlaylist", this::removePlaylist);
        on("GetPlaylistTracks", this::playlistTracks);
        on("AddPlaylistTrack", this::addPlaylistTrack);
        on("RemovePlaylistTrack", this::removePlaylistTrack);
        // favourites
        on("GetFavoriteMixtapesForUser", p -> list(newestFirst(user(p).mixtapes).map(cat::album),
                a -> cat.albumJson(a, p.base)));
        on("GetFavoriteTracksForUser", p -> list(newestFirst(user(p).tracks).map(cat::track),
                t -> cat.trackJson(t, p.base)));
        on("GetFavoriteVideosForUser", p -> list(newestFirst(user(p).videos).map(cat::video),
                v -> cat.videoJson(v, p.base)));
        on("AddMixtapeAsFavorite", p -> favorite(true, "Mixtape", user(p).mixtapes, album(p, "albumId").id));
        on("RemoveMixtapeAsFavorite", p -> favorite(false, "Mixtape", user(p).mixtapes, album(p, "albumId").id));
        on("AddTrackAsFavorite", p -> favorite(true, "Track", user(p).tracks, track(p, "trackId").id));
        on("RemoveTrackAsFavorite", p -> favorite(false, "Track", user(p).tracks, track(p, "trackId").id));
        on("AddVideoAsFavorite", p -> favorite(true, "Video", user(p).videos, video(p, "videoId").id));
        on("RemoveVideoAsFavorite", p -> favorite(false, "Video", user(p).videos, video(p, "videoId").id));
        // counters
        on("UpdateMixtapeViews", p -> counted("Views", ++album(p, "albumId").views));
        on("UpdateTrackPlays", p -> counted("Plays", ++track(p, "trackId").plays));
        on("UpdateVideoViews", p -> counted("Views", ++video(p, "videoId").views));
        on("IncreaseMixtapeScore", p -> counted("Score", ++album(p, "albumId").votes));
    }

    private void on(String name, Method m) {
        methods.put(name.toLowerCase(Locale.ROOT), m);
    }

    boolean has(String method) {
        return methods.containsKey(method.toLowerCase(Locale.ROOT));
    }

    /** Runs a method (which must exist) and wraps its answer in the WCF envelope. */
    synchronized JsonObject call(String method, Params p) {
        try {
            if (!accessKey.equals(p.str("accessKey"))) {
                throw new Failure("Invalid access key");
            }
            Reply r = methods.get(method.toLowerCase(Locale.ROOT)).call(p);
            return envelope("success", r.reason, r.items);
        } catch (Failure f) {
            return failure(f.getMessage());
        }
    }

    static JsonObject failure(String reason) {
        return envelope("failure", reason, new JsonArray());
    }

    private static JsonObject envelope(String response, String reason, JsonArray items) {
        return obj("d", obj("Response", response, "Reason", reason, "ResponseObject", items));
    }

    /** A track MP3 was fetched whole: counts a download of the track and its album. */
    synchronized void countDownload(Track t) {
        t.downloads++;
        t.album.downloads++;
    }

    /** The mails the service would have sent, oldest first. */
    synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The profile picture a user uploaded, or null. */
    synchronized byte[] picture(long userId) {
        User u = users.get(userId);
        return u == null ? null : u.picture;
    }

    // ---------------------------------------------------------------------------------- lists

    private static <T> Reply list(Stream<T> items, Function<T, JsonObject> view) {
        return new Reply("", items.map(view).toArray(JsonElement[]::new));
    }

    /** One page: [{"Items":[…],"TotalRecords":n}]; past the end Items is empty. */
    private static <T> Reply page(Params p, List<T> all, Function<T, JsonObject> view) {
        int size = Math.max(1, Math.min(MAX_PAGE, p.number("itemsPerPage", 10)));
        long from = (long) (Math.max(1, p.number("currentPage", 1)) - 1) * size;
        JsonArray items = new JsonArray();
        all.stream().skip(from).limit(size).map(view).forEach(items::add);
        return new Reply("", obj("Items", items, "TotalRecords", all.size()));
    }

    private List<Album> albums(Params p, boolean mixtapes) {
        return search(cat.albums(mixtapes).stream().filter(a -> inRange(p, a.released)), p)
                .sorted(order(sort(p), a -> a.released, a -> a.views, a -> a.title, a -> a.id))
                .collect(Collectors.toList());
    }

    private Stream<Album> search(Stream<Album> albums, Params p) {
        int option = p.number("searchOptionType", 1);
        String q = p.str("searchString");
        return albums.filter(a -> matches(q, option == 2 ? djName(a) : option == 3 ? a.artists
                : a.title + " " + a.artists + " " + a.keywords));
    }

    private List<Track> singles(Params p) {
        int option = p.number("searchOptionType", 1);
        String q = p.str("searchString");
        return cat.tracks().stream().filter(t -> inRange(p, t.album.released))
                .filter(t -> matches(q, option == 2 ? djName(t.album) : option == 3 ? t.album.artists
                        : t.title + " " + t.album.title + " " + t.album.artists))
                .sorted(order(sort(p), t -> t.album.released, t -> t.plays, t -> t.title, t -> t.id))
                .collect(Collectors.toList());
    }

    private List<Video> videos(Params p) {
        int option = p.number("searchOptionType", 1);
        String q = p.str("searchString");
        return cat.videos().stream().filter(v -> inRange(p, v.modified))
                .filter(v -> matches(q, option == 2 || option == 3 ? v.artist
                        : v.title + " " + v.artist + " " + v.keywords))
                .sorted(order(sort(p), v -> v.modified, v -> v.views, v -> v.title, v -> v.id))
                .collect(Collectors.toList());
    }

    private Reply trendingRadio(Params p) {
        String code = p.required("genre");
        Catalogue.Genre g = cat.genre(code);
        if (g == null) {
            throw new Failure("Genre " + code + " not found");
        }
        return list(cat.tracks().stream().filter(t -> t.album.genreRef == g)
                .sorted(order(4, t -> t.album.released, t -> t.plays, t -> t.title, t -> t.id))
                .limit(RADIO_TRACKS), t -> cat.trackJson(t, p.base));
    }

    private static int sort(Params p) {
        return p.number("sort", p.number("trackSort", 1));
    }

    /** 4 = most popular first, 6 = by title, anything else = newest first; ties by id. */
    private static <T> Comparator<T> order(int sort, ToLongFunction<T> date, ToIntFunction<T> popularity,
                                           Function<T, String> title, ToLongFunction<T> id) {
        Comparator<T> c = sort == 4 ? Comparator.comparingInt(popularity).reversed()
                : sort == 6 ? Comparator.comparing(title, String.CASE_INSENSITIVE_ORDER)
                : Comparator.comparingLong(date).reversed();
        return c.thenComparing(Comparator.comparingLong(date).reversed()).thenComparingLong(id);
    }

    private static boolean inRange(Params p, long time) {
        int range = p.number("range", 4);
        int days = range == 1 ? 1 : range == 2 ? 7 : range == 3 ? 30 : 0;
        return days == 0 || time >= System.currentTimeMillis() - days * Catalogue.DAY;
    }

    /** Every word of the query occurs in the text (case-insensitive); no query matches all. */
    private static boolean matches(String query, String text) {
        if (query == null) {
            return true;
        }
        String t = String.valueOf(text).toLowerCase(Locale.ROOT);
        return Arrays.stream(query.toLowerCase(Locale.ROOT).split("\\s+")).allMatch(t::contains);
    }

    private static String djName(Album a) {
        return a.djUser == null ? "" : a.djUser.name;
    }

    private static Stream<Long> newestFirst(Set<Long> ids) {
        List<Long> list = new ArrayList<>(ids);
        Collections.reverse(list);
        return list.stream();
    }

    // ---------------------------------------------------------------------------------- look-ups

    private Album album(Params p, String name) {
        long id = p.requiredId(name);
        return found(cat.album(id), "Album " + id);
    }

    private Track track(Params p, String name) {
        long id = p.requiredId(name);
        return found(cat.track(id), "Track " + id);
    }

    private Video video(Params p, String name) {
        long id = p.requiredId(name);
        return found(cat.video(id), "Video " + id);
    }

    private User user(Params p) {
        long id = p.requiredId("userId");
        return found(users.get(id), "User " + id);
    }

    private Playlist playlist(Params p, String name) {
        long id = p.requiredId(name);
        return found(playlists.get(id), "Playlist " + id);
    }

    private static <T> T found(T item, String what) {
        if (item == null) {
            throw new Failure(what + " not found");
        }
        return item;
    }

    // ---------------------------------------------------------------------------------- users

    private Reply signUp(Params p) {
        String email = p.required("email"), username = p.required("username"), password = p.required("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            throw new Failure("Email address is not valid");
        }
        if (username.contains("@")) {
            throw new Failure("Username must not contain @");
        }
        checkFree(null, email, username);
        User u = new User(++lastUserId);
        u.email = email;
        u.username = username;
        setPassword(u, password);
        users.put(u.id, u);
        return new Reply("Account created", userJson(u, p.base));
    }

    /** The "email" parameter may hold the email address or the username. */
    private Reply signIn(Params p) {
        String login = p.required("email"), password = p.required("password");
        User u = users.values().stream().filter(x -> x.email.equalsIgnoreCase(login)
                || x.username.equalsIgnoreCase(login)).findFirst().orElse(null);
        if (u == null || !MessageDigest.isEqual(u.hash, hash(u.salt, password))) {
            throw new Failure("Email/username or password is incorrect");
        }
        return new Reply("Signed in", userJson(u, p.base));
    }

    private Reply updateUser(Params p) {
        User u = user(p);
        String email = p.str("email"), username = p.str("username"), gender = p.str("gender");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+")) {
            throw new Failure("Email address is not valid");
        }
        if (username != null && username.contains("@")) {
            throw new Failure("Username must not contain @");
        }
        if (gender != null && !gender.equals("0") && !gender.equals("1")) {
            throw new Failure("gender must be 0 or 1");
        }
        checkFree(u, email, username);
        byte[] picture = null;
        if (p.str("profilePic") != null) {
            try {
                picture = Base64.getMimeDecoder().decode(p.str("profilePic"));
            } catch (IllegalArgumentException e) {
                throw new Failure("profilePic is not valid base64");
            }
        }
        u.email = email != null ? email : u.email;
        u.username = username != null ? username : u.username;
        u.gender = gender != null ? gender : u.gender;
        if (p.values.containsKey("displayname")) {
            u.displayName = Objects.toString(p.str("displayName"), "");
        }
        if (p.values.containsKey("bio")) {
            u.bio = Objects.toString(p.str("bio"), "");
        }
        if ("true".equalsIgnoreCase(p.str("removeProfilePic"))) {
            u.picture = null;
        } else if (picture != null) {
            u.picture = picture;
        }
        return new Reply("Profile updated", userJson(u, p.base));
    }

    /**
     * No mail leaves this machine: the account gets a new temporary password (signing in with it
     * works at once) and the mail that tells it goes to the outbox.
     */
    private Reply resetPassword(Params p) {
        String email = p.required("email");
        User u = users.values().stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        if (u == null) {
            throw new Failure("No account uses the email address " + email);
        }
        StringBuilder temporary = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            temporary.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        setPassword(u, temporary.toString());
        String mail = "To: " + u.email + "\nSubject: Your password\n\nHello " + u.username
                + ",\n\nyour temporary password is: " + temporary + "\nSign in with it and your username or email.";
        outbox.add(mail);
        mailWatcher.accept(mail);
        return new Reply("Instructions to reset your password have been sent to " + u.email + ".");
    }

    private void checkFree(User self, String email, String username) {
        for (User x : users.values()) {
            if (x != self && email != null && x.email.equalsIgnoreCase(email)) {
                throw new Failure("Email is already registered");
            }
            if (x != self && username != null && x.username.equalsIgnoreCase(username)) {
                throw new Failure("Username is already taken");
            }
        }
    }

    private void setPassword(User u, String password) {
        u.salt = new byte[16];
        random.nextBytes(u.salt);
        u.hash = hash(u.salt, password);
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(salt);
            return sha.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject userJson(User u, String base) {
        return obj("Id", u.id, "Username", u.username, "Email", u.email,
                "Person", obj("DisplayName", u.displayName, "Bio", u.bio, "GenderCode", u.gender,
                        "ProfilePic", u.picture == null ? null : base + "/media/profile/" + u.id + ".png"));
    }

    // ---------------------------------------------------------------------------------- comments

    /** Top-level comments of an album, or the replies to parentCommentId; newest first. */
    private Reply comments(Params p) {
        Album a = album(p, "albumId");
        Long parent = parentComment(p, a);
        List<Comment> list = comments.values().stream()
                .filter(c -> c.albumId == a.id && Objects.equals(c.parentId, parent))
                .sorted(Comparator.comparingLong((Comment c) -> c.created).thenComparingLong(c -> c.id).reversed())
                .collect(Collectors.toList());
        return page(p, list, this::commentJson);
    }

    private Reply addComment(Params p) {
        Album a = album(p, "albumId");
        User u = user(p);
        String text = p.required("comment");
        if (text.length() > 2000) {
            throw new Failure("Comment is too long");
        }
        Comment c = new Comment(++lastCommentId, a.id, u.id, parentComment(p, a), text);
        comments.put(c.id, c);
        return new Reply("Comment added", commentJson(c));
    }

    /** Only the author removes a comment; its replies go with it. */
    private Reply removeComment(Params p) {
        Album a = album(p, "albumId");
        User u = user(p);
        long id = p.requiredId("commentId");
        Comment c = comments.get(id);
        Long parent = p.id("parentCommentId");
        if (c == null || c.albumId != a.id || (parent != null && !parent.equals(c.parentId))) {
            throw new Failure("Comment " + id + " not found");
        }
        if (c.userId != u.id) {
            throw new Failure("Only its author can remove this comment");
        }
        Set<Long> removed = new HashSet<>();
        for (Comment x : comments.values()) { // id order: a reply comes after its parent
            if (x.id == id || removed.contains(x.parentId)) {
                removed.add(x.id);
            }
        }
        comments.keySet().removeAll(removed);
        return new Reply("Comment removed");
    }

    private Long parentComment(Params p, Album a) {
        Long parent = p.id("parentCommentId");
        if (parent != null) {
            Comment c = comments.get(parent);
            if (c == null || c.albumId != a.id) {
                throw new Failure("Comment " + parent + " not found");
            }
        }
        return parent;
    }

    private JsonObject commentJson(Comment c) {
        User u = users.get(c.userId);
        long replies = comments.values().stream().filter(x -> Objects.equals(x.parentId, c.id)).count();
        return obj("Id", c.id, "AlbumId", c.albumId, "ParentCommentId", c.parentId, "Comment", c.text,
                "CreatedOn", Catalogue.date(c.created), "NestedCommentCount", replies,
                "AddedByUser", obj("Id", u.id, "Username", u.username));
    }

    // ---------------------------------------------------------------------------------- playlists

    private Reply addPlaylist(Params p) {
        User u = user(p);
        String title = p.required("playlistTitle");
        if (playlists.values().stream().anyMatch(l -> l.userId == u.id && l.title.equalsIgnoreCase(title))) {
            throw new Failure("A playlist named " + title + " already exists");
        }
        Playlist l = new Playlist(++lastPlaylistId, u.id, title);
        playlists.put(l.id, l);
        return new Reply("Playlist created", playlistJson(l));
    }

    private Reply removePlaylist(Params p) {
        User u = user(p);
        Playlist l = owned(playlist(p, "playlistId"), u);
        playlists.remove(l.id);
        return new Reply("Playlist removed");
    }

    private Reply playlistTracks(Params p) {
        Playlist l = playlist(p, "userPlaylistId");
        return list(l.entries.entrySet().stream(), e -> entryJson(e.getKey(), cat.track(e.getValue()), p.base));
    }

    /** userId is optional (only one caller sends it); when sent, the playlist must be that user's. */
    private Reply addPlaylistTrack(Params p) {
        Playlist l = playlist(p, "userPlaylistId");
        Track t = track(p, "trackId");
        if (p.str("userId") != null) {
            owned(l, user(p));
        }
        if (l.entries.containsValue(t.id)) {
            throw new Failure("Track already added to this playlist");
        }
        l.entries.put(++lastEntryId, t.id);
        return new Reply("Track added to playlist", entryJson(lastEntryId, t, p.base));
    }

    private Reply removePlaylistTrack(Params p) {
        Playlist l = playlist(p, "userPlaylistId");
        long entry = p.requiredId("playlistTrackId");
        if (p.str("userId") != null) {
            owned(l, user(p));
        }
        if (l.entries.remove(entry) == null) {
            throw new Failure("Playlist track " + entry + " not found");
        }
        return new Reply("Track removed from playlist");
    }

    private static Playlist owned(Playlist l, User u) {
        if (l.userId != u.id) {
            throw new Failure("Playlist " + l.id + " belongs to another user");
        }
        return l;
    }

    private JsonObject playlistJson(Playlist l) {
        return obj("Id", l.id, "PlaylistTitle", l.title, "UserId", l.userId, "TotalTracks", l.entries.size());
    }

    private JsonObject entryJson(long id, Track t, String base) {
        return obj("Id", id, "Track", cat.trackJson(t, base));
    }

    // ---------------------------------------------------------------------------------- favourites and counters

    private static Reply favorite(boolean add, String what, Set<Long> favorites, long id) {
        if (add && !favorites.add(id)) {
            throw new Failure(what + " already added to favorites");
        }
        if (!add && !favorites.remove(id)) {
            throw new Failure(what + " is not in favorites");
        }
        return new Reply(what + (add ? " added to favorites" : " removed from favorites"));
    }

    private static Reply counted(String what, int value) {
        return new Reply(what + " updated: " + value);
    }
}
