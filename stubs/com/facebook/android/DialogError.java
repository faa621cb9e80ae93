// Stand-in for the old Facebook SDK: an error shown by a Facebook dialog.
package com.facebook.android;

public class DialogError extends Throwable {
	/**
	 * Takes only a message, unlike the SDK, which also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
