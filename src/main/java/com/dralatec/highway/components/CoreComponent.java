package com.dralatec.highway.components;

/**
 * The core part of the Highway service.
 */
public class CoreComponent extends BaseComponent {
    public CoreComponent() {
        // "core" is the key this part adds under components.
        super("core");
    }
}
