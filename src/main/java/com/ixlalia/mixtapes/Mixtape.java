/*
 * Plain data holder for one item with id, title, image URL and dj fields.
 */
package com.ixlalia.mixtapes;

public class Results {
	
	public String id;
	public String title;
	public String imageUrl;
	public String dj;

}
