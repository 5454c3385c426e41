/* Stand-in for the cloud speech SDK's RecognizerResult (the SDK is served by no registry). */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String mResultString;

	public RecognizerResult(String resultString) {
		mResultString = resultString;
	}

	public String getResultString() {
		return mResultString;
	}
}
