package com.dralatec.highway;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One part of the Highway service inside the client.
 */
public interface HighwayComponent {
    /**
     * Called when the service starts this part; BaseComponent marks itself active here and
     * inactive on shutdown.
     */
    void onStart();

    void onShutdown();

    /**
     * Told which data the server asked for when it connected.
     */
    void onNeededData(List<String> neededKeys);

    /**
     * Adds this part's details to the hw_init event.
     */
    void addExtraInfo(JSONObject extraInfo) throws JSONException;

    /**
     * True while events must wait for this part.
     */
    boolean isPending();

    boolean isActive();
}
