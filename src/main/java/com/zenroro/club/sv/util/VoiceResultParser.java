package com.zenroro.club.sv.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text of a speech recognizer result: {"ws":[{"cw":[{"w":"..."}]}, ...]}, the first candidate
 * of each word joined.
 */
public class VoiceResultParser {

    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // a result that is not recognizer JSON gives the words read so far
        }
        return text.toString();
    }
}
