package com.ixlalia.mixtapes.Helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts in assets/fonts/<name>.ttf once and hands out the cached Typeface afterwards.
 */
public class TypefaceHelper {

    private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String name) {
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
                } catch (RuntimeException e) {
                    // A missing or broken font file falls back to the system font.
                    e.printStackTrace();
                    return Typeface.DEFAULT;
                }
                sTypefaces.put(name, typeface);
            }
            return typeface;
        }
    }
}
