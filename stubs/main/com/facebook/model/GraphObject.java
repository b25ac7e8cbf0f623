// Part of the Facebook stand-in: a Graph answer.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
