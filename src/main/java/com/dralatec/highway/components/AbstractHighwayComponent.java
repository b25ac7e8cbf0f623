package com.dralatec.highway.components;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayComponent;
import com.dralatec.highway.DralatecHighway;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractHighwayComponent implements HighwayComponent {

    private static final String TAG = "DRALATEC AbstractHighwayComponent";

    private boolean mReadyToRoll = false;

    /**
     * if we have certain needs that have to be met before we continue
     * sending data.
     */
    protected boolean mIHaveNeeds = false;

    /**
     * Whether events should be held back while this component still
     * has needs to send.
     */
    @Override
    public boolean shouldPreventEvents() {
        return mIHaveNeeds;
    }

    /**
     * Lets the component add what it needs from the server to the given list.
     */
    @Override
    public void checkNeeded(List<String> needed) {
    }

    /**
     * Lets the component add its own entries to the Highway JSON.
     */
    @Override
    public void addExtraInfoToHWJSON(JSONObject extraInfoJSON) { }

    /**
     * A hook that retrieves a component's static metadata,
     * used by trySendNeededMeta().
     *
     * if you return null, no meta is sent.
     */
    protected JSONObject retrieveComponentMeta() {
        return null;
    }

    /**
     * Registers this component on the event bus, once.
     */
    @Override
    public void onStart() {
        // The mStarted check makes repeated onStart or shutdown calls do nothing, so the bus sees
        // one register and one unregister.
        if (!mStarted) {
            mStarted = true;
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Unregisters this component from the event bus.
     */
    @Override
    public void shutdown() {
        if (mStarted) {
            mStarted = false;
            BusProvider.getInstance().unregister(this);
        }
    }

    protected boolean mStarted = false;

    /**
     * module tells AH we have some meta, and a callback that tells us whether meta was sent
     * successfully.
     * @return true if a meta request was sent
     */
    @Override
    public boolean trySendNeededMeta() {
        if (mIHaveNeeds) {
            JSONObject meta = retrieveComponentMeta();
            if (meta != null) {
                DralatecHighway.getInstance().sendMetaData(meta, new DralatecHighway.ISendMetaResponseHandler() {
                    @Override
                    public void success() {
                        // Clearing needs here also makes shouldPreventEvents() return false.
                        mIHaveNeeds = false;
                    }

                    // An error leaves mIHaveNeeds set, so the next sendEvent tries again rather
                    // than a failing server being asked again at once.
                    @Override
                    public void error() {
                    }
                });
                // True only means a request went out. mIHaveNeeds stays set until success() runs.
                return true;
            }
        }

        return false;
    }

    protected void sendEvent(String hookName, JSONObject extraDataForHW) {
        if (mReadyToRoll) {}

        // if this component needs meta info right now. try sending it.
        if (mIHaveNeeds) {
            // The event is sent below whether or not the meta send has succeeded yet.
            trySendNeededMeta();
        }

        DralatecHighway.getInstance().sendEvent(hookName, extraDataForHW, false);
    }

    protected JSONObject getCurrentComponentState() {
        return null;
    }

    // collect the current state of every highway component into one JSONObject.
    protected JSONObject generateConversionStats() {
        JSONObject extra = new JSONObject();

        List<HighwayComponent> components = DralatecHighway.getInstance()
                .getHighwayComponents();
        for (HighwayComponent component : components) {
            // This cast expects every registered component to extend this class. Any other
            // component throws ClassCastException here.
            JSONObject otherJson = ((AbstractHighwayComponent) component)
                    .getCurrentComponentState();
            if (otherJson != null) {
                Iterator<String> keys = otherJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        // A key already set by an earlier component is overwritten by a later one.
                        extra.put(key, otherJson.get(key));
                    } catch (JSONException e) {
                        DralatecUtils.LogError(TAG,
                                "Couldn't get or set state value for key: " + key);
                    }
                }
            }
        }

        // add 'when' to the data.
        try {
            // convertedAt is put last, so it replaces any component state key with the same name.
            extra.put("convertedAt", Calendar.getInstance().getTimeInMillis());
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't set convertedAt value.");
        }

        return extra;
    }
}
