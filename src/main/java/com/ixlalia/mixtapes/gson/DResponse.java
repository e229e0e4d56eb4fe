package com.ixlalia.mixtapes.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper around the "d" object of a response, for parsing with Gson.
 * 
 */
public class DResponse {
	/**
	 * Gson reads the response's top-level "d" key into this field.
	 */
	@SerializedName("d")
	SearchResponse dresults;

	public void setDResults(SearchResponse list) {
		dresults = list;
	}
	
	public SearchResponse getDResults() {
		return dresults;
	}

}
