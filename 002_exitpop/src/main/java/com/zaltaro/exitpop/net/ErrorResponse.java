package com.zaltaro.exitpop.net;

/**
 * A failure message, sent to a ResponseCallback in place of the data it expects.
 */
public class ErrorResponse {
	public final String message;

	public ErrorResponse(String message) {
		this.message = message;
	}
}
