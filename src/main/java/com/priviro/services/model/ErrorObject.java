/*
 * Carries an error as a parsed ErrorResponseWrapper, a plain string, or both; neither field has to
 * be set.
 */
package com.priviro.services.model;

public class ErrorObject {

    public ErrorResponseWrapper errorResponseWrapper;
    public String errorString;

}
