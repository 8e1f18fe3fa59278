/*
 * A plain holder with public fields that callers fill and read directly.
 */
package com.s1.lib.internal;

/**
 * A failed request: the HTTP status (or ResponseWrapper's own code) and the server's detail text.
 */
public class ServerError {
	public int err_code;
	public String err_detail;
}
