package com.elrazo.app.net;

/**
 * Thrown for a reply whose HTTP status is not 200.
 */
public class HttpResponseException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpResponseException(int statusCode) {
		super("HTTP status " + statusCode);
	}
}
