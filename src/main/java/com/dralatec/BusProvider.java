package com.dralatec;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the one event bus of the Dralatec client; events are posted from any thread.
 */
public final class BusProvider {

    /**
     * ThreadEnforcer.ANY lets any thread post, and Otto delivers on the posting thread.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
