/*
 * Stores the app's saved data in one SQLite database with eight tables: favourite albums,
 * favourite tracks, downloaded tracks, playlists, playlist songs, recently viewed mixtapes and
 * albums, recent tracks, and favourite videos. Each table has an autoincrementing _id, a text key
 * column and a text data column, and the recent mixtapes table adds a created date. The add
 * methods copy a DBModel's get_albumId into the key column and get_favorites into the data column.
 * The delete methods remove rows by key or empty a table. SQLiteOpenHelper calls onCreate,
 * onUpgrade or onDowngrade when the database is opened for the first time or at a different
 * version.
 */
package com.ixlalia.mixtapes.DBHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlalia.mixtapes.Models.DBModel;

public class DBHandler extends SQLiteOpenHelper {
    //Database name
    private static final String database_name = "certified_mixtapes.db";
    //track DB name
    private static final String track_database_name = "saved_tracks";
    //track DB downloadTrack_id
    private static final String downloaded_track_id = "downloaded_track_id";
    //track DB track_details
    private static final String track_details = "track_details";
    //fav tracks
    private static final String fav_tracks = "fav_tracks";
    //favorite track
    private static final String favourite_track = "favourite_track";
    //favorite track track_id
    private static final String track_id = "track_id";
    //fav videos
    private static final String fav_videos_table = "fav_videos_table";
    //favorite video
    private static final String fav_videos_data = "fav_videos_data";
    //favorite video fav_videos_id
    private static final String fav_videos_id = "fav_videos_id";
    //recent mixtape and albums
    private static final String recent_mixtapes_album_table = "recent_mixtapes_album_table";
    //recent mixtape album details
    private static final String recent_mixtapes_album_data = "recent_mixtapes_album_data";
    //mixtape album id
    private static final String mixtape_album_id = "mixtape_album_id";
    //row_id
    private static final String column_id = "_id";
    //created date
    private static final String created_date = "created_date";

    // Recent Tracks
    private static final String recent_tracks_table = "recent_tracks_table";

    /**
     * Data column of the recent tracks table; recent_tracks_id is its key column, the one
     * deleteRecentTrack matches.
     */
    private static final String recent_tracks_data = "recent_tracks_data";
    private static final String recent_tracks_id = "recent_tracks_id";

    // table name
    private static final String table_name = "favourite_albums";
    //favorites
    private static final String favourite = "favourite";
    //album id
    private static final String albumId = "albumId";
    //Album Artist
    private static final String albumArtist = "albumArtist";
    //Album title
    private static final String albumTitle = "albumTitle";
    //track title
    private static final String trackTitle = "trackTitle";
    //track number
    private static final String trackNumber = "trackNumber";
    //MP3 URL
    private static final String trackURL = "trackURL";
    ////Album thumbnail
    private static final String ThumbImg = "ThumbImg";
    //MP3 trackExtension
    private static final String trackExtension = "trackExtension";
    //MP3 trackSize
    private static final String trackSize = "trackSize";
    //MP3 KeyWords
    private static final String KeyWords = "KeyWords";
    //MP3 DjUser
    private static final String DjUser = "DjUser";

    // Playlist names
    private static final String play_list_table = "play_list_table";

    /**
     * Playlist table columns: play_list_id is the key that deletePlaylist matches, and
     * play_list_data holds the value taken from get_favorites.
     */
    private static final String play_list_data = "play_list_data";
    private static final String play_list_id = "play_list_id";
    // playlist songs
    private static final String play_list_songs_table = "play_list_songs_table";

    private static final String play_list_songs_data = "play_list_songs_data";
    /**
     * Key column of the playlist songs table, filled with the get_albumId value passed to
     * addPlaylistSongs; every song stored under one playlist key shares this value.
     */
    private static final String playlist_id = "playlist_id";

    //database version
    private static final int database_version = 1;



    /**
     * The name and version arguments are ignored: the helper always opens certified_mixtapes.db at
     * version 1, so changing either means changing the constants in this class, not the caller's
     * arguments.
     */
    public DBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, database_name, factory, database_version);
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every statement uses IF NOT EXISTS, so running this on a database that already has some
        // of the tables creates only the missing ones and leaves stored rows alone.
        String table_query = "CREATE TABLE IF NOT EXISTS "+fav_tracks+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+favourite_track+" TEXT, "+track_id+" TEXT );";
        database.execSQL(table_query);

        String query = "CREATE TABLE IF NOT EXISTS "+table_name+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+favourite+" TEXT, "+albumId+" TEXT );";
        database.execSQL(query);

        String track_query = "CREATE TABLE IF NOT EXISTS "+track_database_name+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+downloaded_track_id+" TEXT, "+track_details+" TEXT );";
        database.execSQL(track_query);

        String playlist_query = "CREATE TABLE IF NOT EXISTS "+play_list_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+play_list_id+" TEXT, "+play_list_data+" TEXT );";
        database.execSQL(playlist_query);

        String playlist_songs_query = "CREATE TABLE IF NOT EXISTS "+play_list_songs_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+playlist_id+" TEXT, "+play_list_songs_data+" TEXT );";
        database.execSQL(playlist_songs_query);

        // This is the only table with two value columns besides its key; created_date is filled
        // from DBModel.getCreatedDate by addRecentMixtapeAndAlbum.
        String recent_mixtapes_and_album_query = "CREATE TABLE IF NOT EXISTS "+recent_mixtapes_album_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+mixtape_album_id+" TEXT, "+created_date+" TEXT, "+recent_mixtapes_album_data+" TEXT );";
        database.execSQL(recent_mixtapes_and_album_query);

        String recent_tracks_query = "CREATE TABLE IF NOT EXISTS "+recent_tracks_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+recent_tracks_id+" TEXT, "+recent_tracks_data+" TEXT );";
        database.execSQL(recent_tracks_query);

        String fav_videos_query = "CREATE TABLE IF NOT EXISTS "+fav_videos_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+fav_videos_id+" TEXT, "+fav_videos_data+" TEXT );";
        database.execSQL(fav_videos_query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Runs when the stored version is lower than database_version. Tables that already exist
        // are left as they are, so a column added to one of these CREATE statements only reaches
        // tables that did not exist yet.
        String table_query = "CREATE TABLE IF NOT EXISTS "+fav_tracks+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+favourite_track+" TEXT, "+track_id+" TEXT );";
        database.execSQL(table_query);

        String query = "CREATE TABLE IF NOT EXISTS "+table_name+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+favourite+" TEXT, "+albumId+" TEXT );";
        database.execSQL(query);

        String track_query = "CREATE TABLE IF NOT EXISTS "+track_database_name+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+downloaded_track_id+" TEXT, "+track_details+" TEXT );";
        database.execSQL(track_query);

        String playlist_query = "CREATE TABLE IF NOT EXISTS "+play_list_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+play_list_id+" TEXT, "+play_list_data+" TEXT );";
        database.execSQL(playlist_query);

        String playlist_songs_query = "CREATE TABLE IF NOT EXISTS "+play_list_songs_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+playlist_id+" TEXT, "+play_list_songs_data+" TEXT );";
        database.execSQL(playlist_songs_query);

        String recent_mixtapes_and_album_query = "CREATE TABLE IF NOT EXISTS "+recent_mixtapes_album_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+mixtape_album_id+" TEXT, "+created_date+" TEXT, "+recent_mixtapes_album_data+" TEXT );";
        database.execSQL(recent_mixtapes_and_album_query);

        String recent_tracks_query = "CREATE TABLE IF NOT EXISTS "+recent_tracks_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+recent_tracks_id+" TEXT, "+recent_tracks_data+" TEXT );";
        database.execSQL(recent_tracks_query);

        String fav_videos_query = "CREATE TABLE IF NOT EXISTS "+fav_videos_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+fav_videos_id+" TEXT, "+fav_videos_data+" TEXT );";
        database.execSQL(fav_videos_query);

        // Calling onCreate afterwards repeats the same IF NOT EXISTS statements, which by then
        // find every table present and change nothing.
        onCreate(database);
    }
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's own onDowngrade throws, so this override lets a database written at a
        // higher version open at version 1. The recent mixtapes table is dropped first, which
        // loses its rows, and is recreated below; every other table keeps its data.
        database.execSQL("DROP TABLE IF EXISTS "+recent_mixtapes_album_table);
        String table_query = "CREATE TABLE IF NOT EXISTS "+fav_tracks+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+favourite_track+" TEXT, "+track_id+" TEXT );";
        database.execSQL(table_query);

        String query = "CREATE TABLE IF NOT EXISTS "+table_name+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+favourite+" TEXT, "+albumId+" TEXT );";
        database.execSQL(query);

        String track_query = "CREATE TABLE IF NOT EXISTS "+track_database_name+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+downloaded_track_id+" TEXT, "+track_details+" TEXT );";
        database.execSQL(track_query);

        String playlist_query = "CREATE TABLE IF NOT EXISTS "+play_list_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+play_list_id+" TEXT, "+play_list_data+" TEXT );";
        database.execSQL(playlist_query);

        String playlist_songs_query = "CREATE TABLE IF NOT EXISTS "+play_list_songs_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+playlist_id+" TEXT, "+play_list_songs_data+" TEXT );";
        database.execSQL(playlist_songs_query);

        String recent_mixtapes_and_album_query = "CREATE TABLE IF NOT EXISTS "+recent_mixtapes_album_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+mixtape_album_id+" TEXT, "+created_date+" TEXT, "+recent_mixtapes_album_data+" TEXT );";
        database.execSQL(recent_mixtapes_and_album_query);

        String recent_tracks_query = "CREATE TABLE IF NOT EXISTS "+recent_tracks_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+recent_tracks_id+" TEXT, "+recent_tracks_data+" TEXT );";
        database.execSQL(recent_tracks_query);

        String fav_videos_query = "CREATE TABLE IF NOT EXISTS "+fav_videos_table+" ("+column_id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+fav_videos_id+" TEXT, "+fav_videos_data+" TEXT );";
        database.execSQL(fav_videos_query);

        onCreate(database);
    }

    //save favorites
    public void addData(DBModel model){
        // Each add method opens the writable database, inserts one row and closes it; insert
        // signals failure by returning -1 instead of throwing, and that value is not passed back
        // to the caller.
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = getWritableDatabase();
        contentValues.put(favourite, model.get_favorites());
        contentValues.put(albumId, model.get_albumId());
        // No column is unique, so adding the same album id twice stores two rows, and a later
        // deleteProduct with that id removes both.
        database.insert(table_name, null, contentValues);
        database.close();
    }
    //save fav tracks
    public void addDataFavTrack(DBModel model){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = getWritableDatabase();
        // Here favourite_track gets get_favorites and track_id gets get_albumId, the key that
        // deleteFavTracks matches.
        contentValues.put(favourite_track, model.get_favorites());
        contentValues.put(track_id, model.get_albumId());
        database.insert(fav_tracks, null, contentValues);
        database.close();
    }
    //save download track
    public void addDataDownloadTrack(DBModel model){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = getWritableDatabase();
        // The puts come in the opposite order to addData, but the mapping is the same: get_albumId
        // goes to the key column, get_favorites to the details column.
        contentValues.put(downloaded_track_id, model.get_albumId());
        contentValues.put(track_details, model.get_favorites());
        database.insert(track_database_name, null, contentValues);
        database.close();
    }
    //save play list
    public void addPlaylist(DBModel model){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = getWritableDatabase();
        contentValues.put(play_list_id, model.get_albumId());
        contentValues.put(play_list_data, model.get_favorites());
        database.insert(play_list_table, null, contentValues);
        database.close();
    }
    //save play list Songs
    public void addPlaylistSongs(DBModel model){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = getWritableDatabase();
        contentValues.put(playlist_id, model.get_albumId());
        contentValues.put(play_list_songs_data, model.get_favorites());
        database.insert(play_list_songs_table, null, contentValues);
        database.close();
    }
    // recent viewed albums
    public void addRecentMixtapeAndAlbum(DBModel model){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = getWritableDatabase();
        contentValues.put(mixtape_album_id, model.get_albumId());
        contentValues.put(recent_mixtapes_album_data, model.get_favorites());
        contentValues.put(created_date, model.getCreatedDate());
        database.insert(recent_mixtapes_album_table, null, contentValues);
        database.close();
    }

    // recent viewed Tracks
    public void addRecentTracks(DBModel model){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = getWritableDatabase();
        contentValues.put(recent_tracks_id, model.get_albumId());
        // The recent tracks table has no date column, unlike the recent mixtapes table, so these
        // rows carry no creation time.
        contentValues.put(recent_tracks_data, model.get_favorites());
        database.insert(recent_tracks_table, null, contentValues);
        database.close();
    }
    // Fav videos
    public void addFavVideos(DBModel model){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = getWritableDatabase();
        // Key column fav_videos_id is the value deleteFavVideo later matches.
        contentValues.put(fav_videos_id, model.get_albumId());
        contentValues.put(fav_videos_data, model.get_favorites());
        database.insert(fav_videos_table, null, contentValues);
        database.close();
    }
    /**
     * Delete the favorite albums using album id
     */
    public void deleteProduct(String id) {
        SQLiteDatabase database = getWritableDatabase();
        // The id is bound to the ? placeholder, so it is compared as a value rather than spliced
        // into the SQL text; a null id matches no row, because equality with NULL is never true in
        // SQL.
        database.execSQL("DELETE FROM "+table_name+" WHERE "+albumId+" = ?;", new Object[]{id});
    }
    /**
     * Delete the favorite tracks using track id
     */
    public void deleteFavTracks(String id) {
        SQLiteDatabase database = getWritableDatabase();
        // Removes every favourite-track row with this track id, so duplicates added by repeated
        // addDataFavTrack calls go together.
        database.execSQL("DELETE FROM "+fav_tracks+" WHERE "+track_id+" = ?;", new Object[]{id});
    }
    /**
     * Delete the downloaded tracks using track id
     */
    public void deleteDownloadedTracks(String id) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM "+track_database_name+" WHERE "+downloaded_track_id+" = ?;", new Object[]{id});
    }
    /**
     * Delete the playlist using playlist id
     */
    public void deletePlaylist(String id) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM "+play_list_table+" WHERE "+play_list_id+" = ?;", new Object[]{id});
    }
    /**
     * Delete the playlist songs using playlist id
     */
    public void deletePlaylistSong(String id) {
        SQLiteDatabase database = getWritableDatabase();
        // Matches on the playlist key, so every song row stored under that key is removed, not a
        // single song.
        database.execSQL("DELETE FROM "+play_list_songs_table+" WHERE "+playlist_id+" = ?;", new Object[]{id});
    }
    /**
     * Delete the recent mixtapes and album details using id
     */
    public void deleteRecentMixtapesAndAlbums(String id) {
        SQLiteDatabase database = getWritableDatabase();
        // Removes all rows with this key whatever their created_date, so repeated views of one
        // mixtape saved as separate rows all go at once.
        database.execSQL("DELETE FROM "+recent_mixtapes_album_table+" WHERE "+mixtape_album_id+" = ?;", new Object[]{id});
    }
    /**
     * Delete the recent track details using id
     */
    public void deleteRecentTrack(String id) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM "+recent_tracks_table+" WHERE "+recent_tracks_id+" = ?;", new Object[]{id});
    }
    /**
     * Delete the fav videos using id
     */
    public void deleteFavVideo(String id) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM "+fav_videos_table+" WHERE "+fav_videos_id+" = ?;", new Object[]{id});
    }
    /**
     * Delete All the favorite albums
     */
    public void deleteAllProducts() {
        SQLiteDatabase database = getWritableDatabase();
        // A DELETE without WHERE empties the table, but AUTOINCREMENT keeps the table's sequence:
        // if rows with _id 1 to 3 were cleared, the next insert still gets _id 4.
        database.execSQL("DELETE FROM "+table_name+";");
    }
    /**
     * Delete All the fav tracks data
     */
    public void deleteAllFavTracks() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM "+fav_tracks+";");
    }
    /**
     * Delete All the downloaded tracks data
     */
    public void deleteAllDownloadedTracks() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM "+track_database_name+";");
    }
    /**
     * Delete All the playlists
     */
    public void deleteAllPlayList() {
        SQLiteDatabase database = getWritableDatabase();
        // Removes the playlists themselves; their rows in play_list_songs_table stay until
        // deletePlaylistSong or deleteAllPlayListSongs clears them, since no foreign key links the
        // two tables.
        database.execSQL("DELETE FROM "+play_list_table+";");
    }
    /**
     * Delete All the playlist songs
     */
    public void deleteAllPlayListSongs() {
        SQLiteDatabase database = getWritableDatabase();
        // Clears every playlist song row and leaves play_list_table untouched.
        database.execSQL("DELETE FROM "+play_list_songs_table+";");
    }
    /**
     * Delete All the Recent Mixtapes And Albums Details
     */
    public void deleteAllRecentMixtapesAndDetails() {
        SQLiteDatabase database = getWritableDatabase();
        // Empties the recent mixtapes and albums table, including every created_date, so the next
        // recent entry starts a fresh history.
        database.execSQL("DELETE FROM "+recent_mixtapes_album_table+";");
    }
    /**
     * Delete All the Fav Videos
     */
    public void deleteAllFavVideos() {
        SQLiteDatabase database = getWritableDatabase();
        // Empties the favourite videos table; as with the other delete-all methods, the _id
        // sequence keeps counting up afterwards.
        database.execSQL("DELETE FROM "+fav_videos_table+";");
    }
}
