/*
 * Stand-in for org.cmc.music.common.ID3WriteException from the MyID3 library, which no
 * repository serves. It is not the library: only what the app catches is here.
 */
package org.cmc.music.common;

/**
 * Thrown when MyID3 cannot write the tags into the output file.
 */
public class ID3WriteException extends Exception {

    public ID3WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
