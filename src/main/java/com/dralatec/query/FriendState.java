/*
 * Parses one friend's state from a server JSON object into public fields, and writes it back out
 * as JSON. Parsing uses the opt accessors, so missing fields give default values instead of
 * exceptions. toJSONObject returns null if writing fails.
 */
package com.dralatec.query;

import com.dralatec.DralatecUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendState {

    public String ProfileId;
    public Map<String,String> LastCompletedWorlds = new HashMap<String, String>();
    public Map<String,Double> Records = new HashMap<String, Double>();

    public FriendState(JSONObject jsonObject) {
        // A missing profileId gives an empty string rather than null.
        this.ProfileId = jsonObject.optString("profileId");

        JSONObject lastCompletedWorldsJSON = jsonObject.optJSONObject("lastCompletedWorlds");
        if (lastCompletedWorldsJSON != null) {
            for (Iterator<String> iterator = lastCompletedWorldsJSON.keys(); iterator.hasNext();) {
                String key = iterator.next();
                // optString turns non-string values into their text form; for example, 3 becomes
                // "3".
                String val = lastCompletedWorldsJSON.optString(key);
                this.LastCompletedWorlds.put(key, val);
            }
        }

        JSONObject recordsJSON = jsonObject.optJSONObject("records");
        if (recordsJSON != null) {
            for (Iterator<String> iterator = recordsJSON.keys(); iterator.hasNext();) {
                String key = iterator.next();
                // A value that cannot be read as a number becomes 0.0, while a numeric string such
                // as "12.5" becomes 12.5.
                Double val = recordsJSON.optDouble(key, 0d);
                this.Records.put(key, val);
            }
        }
    }

    public JSONObject toJSONObject() {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("profileId", this.ProfileId);
            // Each map is wrapped in a new JSONObject, so the output reflects the maps' contents
            // at the time of the call.
            retVal.put("lastCompletedWorlds", new JSONObject(this.LastCompletedWorlds));
            retVal.put("records", new JSONObject(this.Records));
        } catch (JSONException e) {
            DralatecUtils.LogError("DRALATEC FriendState", "Unable to generate JSON from user's state: " + e.getLocalizedMessage());
            // Callers must check for null, which means that serialization failed.
            retVal = null;
        }
        return retVal;
    }
}
