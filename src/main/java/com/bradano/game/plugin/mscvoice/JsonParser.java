package com.bradano.game.plugin.mscvoice;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the speech cloud's grammar result: one "ws" entry per word slot, each with its "cw"
 * candidates; the first candidate's word "w" of each slot is taken, in order.
 */
public class JsonParser {
	public static String parseGrammarResult(String json) {
		StringBuffer sb = new StringBuffer();
		try{
			JSONObject joResult = new JSONObject(json);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				sb.append(items.getJSONObject(0).getString("w"));
			}
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}
}
