/*
 * A callback that receives either a status code with a typed body, or a status code with text and
 * a cause.
 */
package com.priviro.services.network;

public interface VtResponseHandler<E> {

    void onSuccess(int statusCode, E response);

    void onFailure(int statusCode, String response, Throwable throwable);

}
