/*
 * Gson model holding only the DJ's name, read from the JSON key DJName.
 */
package com.ixlalia.mixtapes.gson;

import com.google.gson.annotations.SerializedName;

public class DjUser {
	@SerializedName("DJName")
	public String dj;
	
	public void setDjName(String djName) {
		dj = djName;
	}
	
	public String getDjName() {
		return dj;
	}
}
