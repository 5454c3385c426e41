/*
 * Stand-in for the cloud speech SDK's SpeechRecognizer (the SDK is served by no registry). The
 * speech cloud and the microphone are not rebuilt: a grammar is read for the words its rules
 * allow, and hear(...) stands in for the microphone, matching the heard words against the
 * grammar named by the "cloud_grammar" parameter.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SpeechRecognizer {
	private static SpeechRecognizer mRecognizer;

	private final Map<String, String> mParams = new HashMap<String, String>();
	private final Map<String, Set<String>> mGrammars = new HashMap<String, Set<String>>();
	private RecognizerListener mListener;

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		mRecognizer = new SpeechRecognizer();
		listener.onInit(0);
		return mRecognizer;
	}

	public static SpeechRecognizer getRecognizer() {
		return mRecognizer;
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	/** Reads the words of each "$rule = ...;" of an ABNF grammar and answers at once. */
	public int buildGrammar(String type, String grammar, GrammarListener listener) {
		Set<String> words = new HashSet<String>();
		if (grammar != null) {
			for (String statement : grammar.split(";")) {
				statement = statement.trim();
				int eq = statement.indexOf('=');
				if (!statement.startsWith("$") || eq < 0) {
					continue;
				}
				for (String word : statement.substring(eq + 1).split("[|()\\[\\]\\s]+")) {
					if (word.length() > 0 && !word.startsWith("$")) {
						words.add(word);
					}
				}
			}
		}
		if (words.isEmpty()) {
			listener.onBuildFinish(null, new SpeechError(SpeechError.ERROR_GRAMMAR));
		} else {
			String grammarId = type + Integer.toHexString(grammar.hashCode());
			mGrammars.put(grammarId, words);
			listener.onBuildFinish(grammarId, null);
		}
		return 0;
	}

	public int startListening(RecognizerListener listener) {
		if (!mGrammars.containsKey(mParams.get("cloud_grammar"))) {
			return SpeechError.ERROR_NO_GRAMMAR;
		}
		mListener = listener;
		return 0;
	}

	public void stopListening() {
		mListener = null;
	}

	public void cancel() {
		mListener = null;
	}

	/**
	 * The microphone's part: the words heard while listening. The volume grows with what was
	 * heard; the result holds one word slot for each heard word that the grammar allows.
	 */
	public void hear(String... heard) throws JSONException {
		RecognizerListener listener = mListener;
		if (listener == null) {
			return;
		}
		mListener = null;
		Set<String> allowed = mGrammars.get(mParams.get("cloud_grammar"));
		JSONArray ws = new JSONArray();
		int length = 0;
		for (String word : heard) {
			length += word.length();
			if (allowed.contains(word)) {
				JSONObject candidate = new JSONObject().put("w", word).put("sc", 100);
				ws.put(new JSONObject().put("cw", new JSONArray().put(candidate)));
			}
		}
		listener.onBeginOfSpeech();
		listener.onVolumeChanged(Math.min(30, length));
		listener.onEndOfSpeech();
		if (ws.length() == 0) {
			listener.onError(new SpeechError(SpeechError.ERROR_NO_MATCH));
		} else {
			listener.onResult(new RecognizerResult(new JSONObject().put("ws", ws).toString()), true);
		}
	}
}
