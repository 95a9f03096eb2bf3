package com.prisalor.utils;

import android.util.Patterns;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
    /**
     * True for a server answer that carries data: a JSON object whose "error" is 0.
     */
    public static boolean isNotEmptyResponse(String response) {
        try {
            return response != null && new JSONObject(response).getInt("error") == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isCorrectEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
