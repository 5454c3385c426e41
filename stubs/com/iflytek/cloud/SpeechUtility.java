/*
 * Stand-in for the cloud speech SDK's SpeechUtility (the SDK is served by no registry): keeps
 * the settings it is created with.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility mUtility;
	private final String mParams;

	private SpeechUtility(String params) {
		mParams = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		mUtility = new SpeechUtility(params);
		return mUtility;
	}
}
