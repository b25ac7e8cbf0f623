package com.welletec.fatapptrunk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Runs a call as the game's scripts do, on a thread of their own, while the UI thread works. */
public final class UnityThread {
    /**
     * The call may post work to the UI thread and wait on it. The main looper is therefore idled
     * between short joins, or the run would hang.
     */
    public static void run(Runnable call) {
        Thread thread = new Thread(call);
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                thread.join(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs anything posted in the call's final moments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UnityThread() {
    }
}
