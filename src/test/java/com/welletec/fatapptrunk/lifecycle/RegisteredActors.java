package com.welletec.fatapptrunk.lifecycle;

import com.welletec.android.trunk.lifecycle.LifecycleActor;
import com.welletec.fatapptrunk.Lifecycle;

import java.util.ArrayList;
import java.util.List;

/** Lets a test unregister the actors that the code under test registered with the shared relay. */
public final class RegisteredActors {
    public static List<LifecycleActor> now() {
        // A copy, so that removing actors while walking it leaves the list being walked untouched.
        return new ArrayList<>(Lifecycle.gActors.mMembers);
    }

    public static void removeAllBut(List<LifecycleActor> kept) {
        for (LifecycleActor actor : now()) {
            // Matched with equals, as List.contains does.
            if (!kept.contains(actor)) {
                Lifecycle.gActors.removeActor(actor);
            }
        }
    }

    private RegisteredActors() {
    }
}
