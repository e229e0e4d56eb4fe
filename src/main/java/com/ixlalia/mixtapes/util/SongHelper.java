/*
 * Loads one track's title, mixtape and cover path from a static track list and fetches the cover
 * with Picasso. The static setters build that list from one of three server result shapes. The
 * list, current index, cover path and cover bitmap are static, so every instance shares them. A
 * caller sets the listener and then calls populateSongData. The Picasso target stores the bitmap
 * and calls the listener. If the track is the service's current one, the target also pushes
 * notification and metadata updates.
 */
package com.ixlalia.mixtapes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.ixlalia.mixtapes.Mixtape;
import com.ixlalia.mixtapes.gson.Items;
import com.ixlalia.mixtapes.gson.Result;
import com.ixlalia.mixtapes.types.Tracks;

import java.util.ArrayList;
import java.util.List;

public class SongHelper {


    private static Mixtape mixtape;
    private Common mApp;
    /**
     * Static, so each load overwrites the bitmap seen by all instances and by getAlbumArt.
     */
    private static Bitmap mAlbumArt;
    private static String mAlbumArtPath;
    private Picasso mPicasso;
    private String  mTitle,
                    mArtist,
                    mAlbum,
                    mAlbumArtist,
                    mDuration,
                    mFilePath,
                    mGenre,
                    mId,
                    mSource,
                    mLocalCopyPath;

    /**
     * Static and written by every populate call, so the last populated track becomes what
     * getSongIndex reports.
     */
    private static int mIndex;
    private long mSavedPosition;
    /**
     * Together with mIsAlbumArtLoaded this decides when the service update fires: whichever of
     * setIsCurrentSong and onBitmapLoaded runs second triggers it.
     */
    private boolean mIsCurrentSong = false;
    private boolean mIsAlbumArtLoaded = false;
    /**
     * Points back at this instance so the anonymous target can pass it to the service.
     */
    private SongHelper mSongHelper;
    private AlbumArtLoadedListener mAlbumArtLoadedListener;

    public interface AlbumArtLoadedListener{
        void albumArtLoaded();
    }
    private static List<Tracks> tracksList;

    /**
     * Applies the given Picasso transformation and skips the service-running check; tracksList
     * must be set and index must lie within it.
     */
    public void populateSongData(Context context, int index, Transformation mTransformation){
        mSongHelper = this;
        mApp = (Common)context.getApplicationContext();
        mIndex = index;
        mPicasso = mApp.getPicasso();
        Tracks tracks = tracksList.get(mIndex);
        setTitle(tracks.titleText);
        setAlbum(tracks.mixtapeTitle);
        setAlbumArtPath(tracks.trackCover);
        // Compares with the service's own index to decide whether this track drives the
        // notification.
        if(index == mApp.getService().getIndex()){
            setIsCurrentSong();
        }
        // With a null cover path no load starts, so neither the listener nor the service update
        // fires.
        if(getAlbumArtPath() != null)
        mPicasso.load(getAlbumArtPath()).transform(mTransformation).into(imageLoadingTarget);
    }

    /**
     * When the service is not running, only this instance, the application and the index are
     * stored.
     */
    public void populateSongData(Context context, int index){
        mSongHelper = this;
        mApp = (Common)context.getApplicationContext();
        mIndex = index;
        if(Common.isServiceRunning()) {
            Tracks tracks = tracksList.get(mIndex);
            setTitle(tracks.titleText);
            setAlbum(tracks.mixtapeTitle);
            setAlbumArtPath(tracks.trackCover);
            if(index == mApp.getService().getIndex()){
                setIsCurrentSong();
            }
            if(getAlbumArtPath() != null)
                mApp.getPicasso().load(getAlbumArtPath()).into(imageLoadingTarget);
        }
    }

    /**
     * Stores only the application and index; with no track data or cover load, the listener is
     * never called from here.
     */
    public void populateBasicSongData(Context context, int index){
        mSongHelper = this;
        mApp = (Common)context.getApplicationContext();
        mIndex = index;
    }

    /**
     * If the cover has already loaded, the update happens now; otherwise the target sends it when
     * the bitmap arrives.
     */
    public void setIsCurrentSong(){
        mIsCurrentSong = true;
        if(mIsAlbumArtLoaded) {
            mApp.getService().updateNotification(this);
            mApp.getService().UpdateMetadata(this);
        }
    }

    public static void setSongIndex(int index){
        mIndex = index;
    }

    public static int getSongIndex(){
        return mIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        this.mArtist = artist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        this.mAlbum = album;
    }

    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.mAlbumArtist = albumArtist;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getLocalCopyPath() {return mLocalCopyPath; }

    public static Bitmap getAlbumArt() {return mAlbumArt; }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        this.mGenre = genre;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public static String getAlbumArtPath() {
        return mAlbumArtPath;
    }

    /**
     * Instance setter writing a static field, so it changes the path for every instance.
     */
    public void setAlbumArtPath(String albumArtPath) {
        SongHelper.mAlbumArtPath = albumArtPath;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public void setLocalCopyPath(String localCopyPath){ this.mLocalCopyPath = localCopyPath; }

    public void setAlbumArt(Bitmap bitmap){mAlbumArt = bitmap; }

    public void setSavedPosition(long savedPosition){this.mSavedPosition = savedPosition; }

    public long getSavedPosition(){return mSavedPosition; }

    public void setAlbumArtLoadedListener(AlbumArtLoadedListener listener){
        mAlbumArtLoadedListener = listener;
    }

    public AlbumArtLoadedListener getAlbumArtLoadedListener(){
        return mAlbumArtLoadedListener;
    }

    public static void setTracksList(List<Tracks> tracksList){
        SongHelper.tracksList = tracksList;
    }

    /**
     * Builds a new list and swaps it in only after the loop, so a throw mid-loop keeps the
     * previous list. Spaces in cover and track URLs become %20, e.g. "my cover.jpg" becomes
     * "my%20cover.jpg"; both must be non-null since replace is called on them.
     */
    public static void setTracksItems(List<Items> itemsList){
        List<Tracks> tracksList = new ArrayList<>();
        for(Items items : itemsList){
            Tracks tracks = new Tracks();
            tracks.titleText       = items.TrackTitle;
            tracks.mixtapeTitle     = items.Title;
            tracks.trackCover      = items.Album.cover.replace(" ", "%20");
            tracks.id              = items.Id;
            tracks.url             = items.TrackURL.replace(" ", "%20");
            tracks.trackNumber     = items.Order;

            tracksList.add(tracks);
        }
        SongHelper.tracksList = tracksList;
    }

    /**
     * Same conversion for Result objects whose cover name sits on the result itself.
     */
    public static void setTracksResults(List<Result> itemsList){
        List<Tracks> tracksList = new ArrayList<>();
        for(Result items : itemsList){
            Tracks tracks = new Tracks();
            tracks.titleText       = items.TrackTitle;
            tracks.mixtapeTitle     = items.Title;
            tracks.trackCover      = items.CoverImageName.replace(" ", "%20");
            tracks.id              = items.Id;
            tracks.url             = items.TrackURL.replace(" ", "%20");
            tracks.trackNumber     = items.Order;

            tracksList.add(tracks);
        }
        SongHelper.tracksList = tracksList;
    }

    /**
     * Same conversion for Result objects that hold their data in a nested Track, taking the
     * mixtape title from that Track's Album.
     */
    public static void setTrackResults(List<Result> itemsList){
        List<Tracks> tracksList = new ArrayList<>();
        for(Result items : itemsList){
            Tracks tracks = new Tracks();
            tracks.titleText       = items.Track.TrackTitle;
            tracks.mixtapeTitle     = items.Track.Album.Title;
            tracks.trackCover      = items.Track.CoverImageName.replace(" ", "%20");
            tracks.id              = items.Track.Id;
            tracks.url             = items.Track.TrackURL.replace(" ", "%20");
            tracks.trackNumber     = items.Track.Order;

            tracksList.add(tracks);
        }
        SongHelper.tracksList = tracksList;
    }

    public static List<Tracks> getTracksList(){
        return tracksList;
    }

    public static void setMixtape(Mixtape mixtape){
        SongHelper.mixtape = mixtape;
    }

    public static Mixtape getMixtape(){
        return mixtape;
    }



    Target imageLoadingTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mIsAlbumArtLoaded = true;
            setAlbumArt(bitmap);
            if(getAlbumArtLoadedListener() != null) {
                getAlbumArtLoadedListener().albumArtLoaded();
            }
            // mIsAlbumArtLoaded is always true here, so mIsCurrentSong decides; clearing it keeps
            // the service from being updated again until the next setIsCurrentSong.
            if(mIsAlbumArtLoaded && mIsCurrentSong) {
                mApp.getService().updateNotification(mSongHelper);
                mApp.getService().UpdateMetadata(mSongHelper);
                mIsCurrentSong = false;
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load goes through onBitmapLoaded with a null bitmap, so the listener and
            // service are still called and the previous cover is cleared.
            setAlbumArt(null);
            onBitmapLoaded(mAlbumArt, null);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Reset so that a setIsCurrentSong call during the load leaves the service update to
            // onBitmapLoaded.
            mIsAlbumArtLoaded = false;
        }
    };

}
