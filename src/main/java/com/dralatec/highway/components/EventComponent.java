package com.dralatec.highway.components;

/**
 * The events part of the Highway service.
 */
public class EventComponent extends BaseComponent {
    public EventComponent() {
        // "events" is the key this part adds under components.
        super("events");
    }
}
