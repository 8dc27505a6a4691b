/* Stand-in for the UMeng share SDK (a sign-in and share service, not rebuilt): plain, no network. */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
	public SocializeException(String message) {
		super(message);
	}
}
