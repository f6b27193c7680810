/*
 * Holds two URLs read from the "url_beauty_trends" and "url_events" keys.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FormUrl {
	
	@JsonProperty("url_beauty_trends")
	public String urlBeautyTrends;
	
	@JsonProperty("url_events")
	public String urlEvents;

}
