/*
 * Declares Retrofit GET endpoints for albums, tracks, favourites and view counts, each sending an
 * access key plus its arguments as query-string parameters. The methods return void and take a
 * Callback, so each request runs asynchronously and the parsed DResponse or the failure is handed
 * to that callback. Every parameter is a String, so page numbers and ids must already be turned
 * into text by the caller.
 */
package com.ixlalia.mixtapes.api;

import com.ixlalia.mixtapes.gson.DResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface serverapi {
    @GET("/GetAlbums")
    void getAlbums(
            @Query("accesskey") String API_KEY,
            @Query("sort") String Sort,
            @Query("range") String Range,
            @Query("currentPage") String CurrentPage,
            Callback<DResponse> callback);

    /**
     * Same query as getAlbums with an extra itemsPerPage parameter, for example currentPage "2"
     * and itemsPerPage "30" for the second block of thirty.
     */
    @GET("/GetPagedAlbums")
    void getPagedAlbums(
            @Query("accesskey") String API_KEY,
            @Query("sort") String Sort,
            @Query("range") String Range,
            @Query("currentPage") String CurrentPage,
            @Query("itemsPerPage") String ItemsPerPage,
            Callback<DResponse> callback);
    @GET("/GetTracks")
    void getTracks(
            @Query("accesskey") String API_KEY,
            @Query("albumId") String AlbumId,
            Callback<DResponse> callback);
    @GET("/GetFavoriteMixtapesForUser")
    void getFavoriteMixtapesForUser(
            @Query("accesskey") String API_KEY,
            @Query("userId") String UserId,

            Callback<DResponse> callback);
    /**
     * The MixtapeID argument is sent under the query name albumId.
     */
    @GET("/UpdateMixtapeViews")
    void updateMixtapeViews(
            @Query("accesskey") String API_KEY,
            @Query("albumId") String MixtapeID,
            Callback<DResponse> callback);


}
