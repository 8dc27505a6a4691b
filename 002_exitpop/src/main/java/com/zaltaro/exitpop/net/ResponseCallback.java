package com.zaltaro.exitpop.net;

/**
 * Implementations check the runtime type of data. It arrives on whichever thread ran the request.
 */
public interface ResponseCallback {
	/** Gets an AdList, an AdConfig, the server's text, or an ErrorResponse. */
	void requestData(Object data);
}
