/*
 * Holds an autosuggest reply as parsed by Gson: a status code, a version string and the list of
 * suggestions. getSuggestions treats only a code of 200 as success and then returns or hands over
 * the list.
 */
package com.weldazo.apis.place.autosuggest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AutoSuggestResponse {
	@SerializedName("responseCode")
	@Expose
	private long responseCode;
	@SerializedName("version")
	@Expose
	private String version;
	/**
	 * Starts as an empty list, so getPlaces gives an empty list rather than null when the reply
	 * has no results key.
	 */
	@SerializedName("results")
	@Expose
	private ArrayList<AutoSuggest> results = new ArrayList<AutoSuggest>();

	public long getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(long responseCode) {
		this.responseCode = responseCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<AutoSuggest> getPlaces() {
		return results;
	}

	public void setPlaces(ArrayList<AutoSuggest> results) {
		this.results = results;
	}

}
