/*
 * Holds one item's title, description and image URL as public fields.
 */
package com.ixlalia.mixtapes;

public class Data {

    public String title;
    public String description;
    public String imageUrl;

}
