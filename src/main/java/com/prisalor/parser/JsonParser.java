package com.prisalor.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * The answer's "background", or null when it has none or cannot be read.
     */
    public static String getBackground(String data) {
        try {
            return data == null ? null : new JSONObject(data).optString("background", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
