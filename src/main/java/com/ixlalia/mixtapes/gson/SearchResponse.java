package com.ixlalia.mixtapes.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a reply's "d" object; its "ResponseObject" array holds the results.
 */
public class SearchResponse {
	@SerializedName("ResponseObject")
	List<Result> results;

	public List<Result> getResults() {
		return results;
	}
}
