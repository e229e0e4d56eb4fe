package com.ixlalia.mixtapes;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixlalia.mixtapes.gson.DResponse;
import com.ixlalia.mixtapes.gson.Items;
import com.ixlalia.mixtapes.gson.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking HTTP helper for the web service: GETs and JSON POSTs whose replies are returned as
 * org.json objects or, for {"d": {"ResponseObject": [...]}} replies, as Gson models. It must be
 * called off the main thread. A failed request or an unreadable reply gives null (an empty list
 * for getAlbums).
 */
public class JSONParser {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public JSONParser() {
    }

    /**
     * GETs the url and returns d.ResponseObject, or null on failure.
     */
    public List<Result> get(String url) {
        String body = request(url, null);
        if (body == null) {
            return null;
        }
        try {
            DResponse response = new Gson().fromJson(body, DResponse.class);
            if (response == null || response.getDResults() == null) {
                return null;
            }
            return response.getDResults().getResults();
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GETs a paged list and returns the Items of its first page object (d.ResponseObject[0]);
     * empty when the request fails or the page has no items.
     */
    public List<Items> getAlbums(String url) {
        List<Result> results = get(url);
        if (results == null || results.isEmpty() || results.get(0) == null
                || results.get(0).Items == null) {
            return new ArrayList<Items>();
        }
        return results.get(0).Items;
    }

    /**
     * GETs the url and returns the whole reply, or null on failure.
     */
    public JSONObject getJSONFromUrl(String url) {
        return toJSONObject(request(url, null));
    }

    /**
     * POSTs the object as a JSON body and returns the whole reply, or null on failure.
     */
    public JSONObject getJSONPost(String url, JSONObject body) {
        return toJSONObject(request(url, body.toString()));
    }

    private JSONObject toJSONObject(String body) {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a GET (postBody null) or a JSON POST and returns the reply text, or null when the
     * request fails or the status is not 2xx.
     */
    private String request(String url, String postBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            if (postBody != null) {
                byte[] bytes = postBody.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = connection.getOutputStream();
                try {
                    os.write(bytes);
                } finally {
                    os.close();
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream is = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
                while ((read = is.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
