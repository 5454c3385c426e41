/* Stand-in for the cloud speech SDK's SpeechError (the SDK is served by no registry). */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	/** The grammar is empty or names no word. */
	public static final int ERROR_GRAMMAR = 1001;
	/** startListening without a built grammar. */
	public static final int ERROR_NO_GRAMMAR = 1002;
	/** Nothing heard matches the grammar. */
	public static final int ERROR_NO_MATCH = 1003;

	private final int mErrorCode;

	public SpeechError(int errorCode) {
		super("speech error " + errorCode);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
