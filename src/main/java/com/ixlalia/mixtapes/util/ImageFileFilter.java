/*
 * Decides whether a file is an image by its name's extension, through two accept overloads that
 * follow different rules.
 */
package com.ixlalia.mixtapes.util;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFileFilter implements FilenameFilter {
    private final String[] okFileExtensions =  new String[] {"jpg", "png", "gif"};
    @Override
    public boolean accept(File dir, String name) {
        // Case-sensitive and limited to jpg and png, so "a.JPG" and "a.gif" fail here, though the
        // File overload accepts both.
        return (name.endsWith(JPEG) || name.endsWith(PNG));
    }
    public boolean accept(final File file) {
        for (final String extension : okFileExtensions) {
            if (file.getName().toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
    private final String JPEG = "jpg";
    private final String PNG = "png";
}
