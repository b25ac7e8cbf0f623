package com.welletec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.welletec.android.agentdash.RunnerActivity;
import com.welletec.android.modules.c;
import com.welletec.android.trunk.LaunchTopActivity;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.UnityThread;
import com.welletec.fatapptrunk.a;

import engine.EngineCalls;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): Android's launcher intent to LaunchTopActivity, the activity it
 * chooses, then the game's scripts starting the plugin with a native lifecycle actor registered;
 * then the native-engine game, RunnerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Prints rather than asserts: it walks through the start order and shows what each step leaves
     * behind.
     */
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchTopActivity top = Robolectric.buildActivity(LaunchTopActivity.class, launcher).setup().get();
        Intent next = shadowOf(top).getNextStartedActivity();
        System.out.println("LaunchTopActivity finished: " + top.isFinishing());
        // The launcher picks the game activity at run time, so its class is taken from the started
        // intent.
        Class<? extends Activity> chosen =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity game = Robolectric.buildActivity(chosen, next).setup().get();
        System.out.println("running: " + game.getClass().getName());

        // The engine makes a native lifecycle actor and registers it; the scripts start the plugin
        // and the Play games module.
        Class<?> actorClass = Class.forName("com.welletec.fatapptrunk.lifecycle.SimpleNativeLifecycleActor");
        // The constructor and the register method "a" are not public, so both are reached by
        // reflection.
        Constructor<?> make = actorClass.getDeclaredConstructor(long.class);
        make.setAccessible(true);
        Method register = actorClass.getDeclaredMethod("a");
        register.setAccessible(true);
        register.invoke(make.newInstance(1L));
        // Run on UnityThread, as the game's scripts would.
        UnityThread.run(() -> a.p(UnityPlayer.class, game));
        UnityThread.run(() -> c.Awake(false));

        // Shows which activity the plugin and UnityPlayer hold after start.
        System.out.println("plugin activity: " + Lifecycle.gActivity.getClass().getName());
        System.out.println("UnityPlayer.currentActivity: " + UnityPlayer.currentActivity.getClass().getName());

        // The native-engine game, started by its explicit intent as Android starts it.
        Activity runner = Robolectric.buildActivity(RunnerActivity.class,
                new Intent(game, RunnerActivity.class)).setup().get();
        System.out.println("running: " + runner.getClass().getName());
        for (String call : EngineCalls.calls) {
            System.out.println("engine received: " + call);
        }
        for (String[] message : UnityPlayer.sent) {
            System.out.println("UnityPlayer received: " + String.join(" ", message));
        }
    }
}
