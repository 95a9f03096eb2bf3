/*
 * Turns the server's JSON answer into Consent objects, all or nothing, through one shared parser.
 */
package com.prisalor.consent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ConsentJsonParser {
    private static final ConsentJsonParser sInstance = new ConsentJsonParser();

    public static ConsentJsonParser getInstance() {
        return sInstance;
    }

    /**
     * The answer's "consents" array; an empty list when the text is null, empty or cannot be read.
     */
    public List<Consent> parseConsents(String data) {
        List<Consent> consents = new ArrayList<>();
        if (data == null) {
            return consents;
        }
        try {
            // A missing or non-array "consents" field throws, which gives the empty list.
            JSONArray array = new JSONObject(data).getJSONArray("consents");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Consent consent = new Consent();
                // id and type are required. One item lacking either throws and clears the whole
                // list, so a partial list is never returned.
                consent.id = json.getInt("id");
                consent.type = json.getString("type");
                // optString gives "" for a missing field.
                consent.text = json.optString("text");
                consent.url = json.optString("url");
                // Only the number 1 means agreed. A value of 0 or 2, or a missing field, gives
                // false.
                consent.agreed = json.optInt("agreed") == 1;
                consents.add(consent);
            }
        } catch (JSONException e) {
            consents.clear();
        }
        return consents;
    }
}
