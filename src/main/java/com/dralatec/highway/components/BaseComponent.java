package com.dralatec.highway.components;

import com.dralatec.highway.HighwayComponent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of the service that is active from its start to its shutdown, and names itself in the
 * hw_init event.
 */
abstract class BaseComponent implements HighwayComponent {

    private final String name;
    private boolean active;

    BaseComponent(String name) {
        this.name = name;
    }

    public void onStart() {
        active = true;
    }

    public void onShutdown() {
        active = false;
    }

    public void onNeededData(List<String> neededKeys) {
    }

    public void addExtraInfo(JSONObject extraInfo) throws JSONException {
        // All parts share one "components" object, so each adds its name without overwriting the
        // others.
        JSONObject components = extraInfo.optJSONObject("components");
        if (components == null) {
            components = new JSONObject();
            extraInfo.put("components", components);
        }
        // E.g. core and events give {"components": {"core": true, "events": true}}.
        components.put(name, true);
    }

    public boolean isPending() {
        // Never holds up events unless a subclass overrides this.
        return false;
    }

    public boolean isActive() {
        return active;
    }
}
