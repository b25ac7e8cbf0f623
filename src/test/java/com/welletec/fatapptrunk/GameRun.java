package com.welletec.fatapptrunk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.welletec.FFPlayerActivityStub;
import com.welletec.android.trunk.lifecycle.LifecycleActor;
import com.welletec.fatapptrunk.lifecycle.RegisteredActors;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * The Unity game running with its plugin started, as the modules' tests need it; stopping it
 * unregisters the actors that the modules registered meanwhile.
 */
public final class GameRun {
    /**
     * Taken before the game starts, so stop removes only actors registered since.
     */
    private final List<LifecycleActor> registered = RegisteredActors.now();
    public final Activity game;

    public GameRun() {
        // The activity must be set up before a.p receives it.
        game = Robolectric.buildActivity(FFPlayerActivityStub.class).setup().get();
        UnityThread.run(() -> a.p(UnityPlayer.class, game));
    }

    public void stop() {
        RegisteredActors.removeAllBut(registered);
        a.q(true);
        UnityThread.run(a::r);
    }
}
