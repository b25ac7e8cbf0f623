package com.dralatec.highway;

import android.os.AsyncTask;
import android.os.Build;

import com.dralatec.DralatecUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the client has of the Highway service, and the helpers its tasks share.
 */
public final class DependencyChecker {

    private static final String TAG = "DRALATEC DependencyChecker";

    /**
     * Fastlane (events), meta-data and events are all built into this client.
     */
    public static boolean isFastlaneSupported() {
        return true;
    }

    public static boolean isMetaDataSupported() {
        return true;
    }

    public static boolean isEventsSupported() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public static void executeAsync(AsyncTask task, Object... params) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel, not one after another on the default serial
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * The fields every request carries: the game's key, the current uid, the service version,
     * the device and the time.
     */
    public static JSONObject buildPostData() {
        // Answers null when the JSON can't be built, so callers must check before sending.
        try {
            JSONObject postData = new JSONObject();
            postData.put("gameKey", HighwayConfig.getInstance().getGameKey());
            postData.put("uid", DralatecHighway.getInstance().getDralatecUID());
            postData.put("sv", DralatecHighway.ServiceVersion);
            postData.put("device", Build.MODEL);
            postData.put("os", "android " + Build.VERSION.RELEASE);
            // Milliseconds since the epoch, from the device clock.
            postData.put("ts", System.currentTimeMillis());
            return postData;
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't build post data: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * A stored event goes out under the uid of the current connection, marked as sent late.
     */
    public static void prepareCachedEvent(JSONObject event) {
        try {
            // getJSONObject throws when postData is missing; such an event is then only logged and
            // left unchanged.
            JSONObject postData = event.getJSONObject("postData");
            // Replaces the uid the event was stored with.
            postData.put("uid", DralatecHighway.getInstance().getDralatecUID());
            postData.put("cached", true);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't prepare cached event: " + e.getLocalizedMessage());
        }
    }

    private DependencyChecker() {
    }
}
