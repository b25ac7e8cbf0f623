package com.dralatec.highway.events;

/**
 * Posted when a connect gives the client a new uid.
 */
public class HighwayUidChangedEvent {
    /**
     * The new uid that the connect gave the client.
     */
    public final String uid;

    public HighwayUidChangedEvent(String uid) {
        this.uid = uid;
    }
}
