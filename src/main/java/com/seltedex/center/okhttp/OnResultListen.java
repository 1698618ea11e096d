/*
 * Receives a request's outcome: the response body text, or a bare error signal.
 */
package com.seltedex.center.okhttp;

public interface OnResultListen {
	public void successfull(String result);
	public void httpError();
}
