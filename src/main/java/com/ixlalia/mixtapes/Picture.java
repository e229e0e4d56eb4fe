/*
 * Holds a picture's URL and caption as two final public fields.
 */
package com.ixlalia.mixtapes;

public class Picture {
    public final String mUrl;
    public final String mCaption;

    public Picture(String url, String caption) {
        mUrl = url;
        mCaption = caption;
    }

}
