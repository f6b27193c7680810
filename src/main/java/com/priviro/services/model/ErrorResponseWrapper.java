/*
 * Parsed error body holding a short error, a description from "error_description", a message, and
 * a map from string keys to lists of messages.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class ErrorResponseWrapper {

	public String error;

	@JsonProperty("error_description")
	public String errorDescription;

	public String message;

    public Map<String, List<String>> errors;
}
