/*
 * Keeps a queue of events in a named shared-preferences file. createEvent takes the next id from a
 * counter kept in that same file, addEvent saves the event as a JSON string, getNextEvent finds
 * the smallest stored id, and removeEvent deletes an event once it has been handled. Every public
 * method is synchronized on the instance, so two callers cannot draw the same id or read an entry
 * while it is being removed.
 */
package com.dralatec.highway;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatec.DralatecApp;
import com.dralatec.DralatecUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events waiting to be sent, kept in shared preferences so they survive a restart. Each event is
 * {"id": n, "postData": {...}}, stored under the prefix and its id; ids grow, so the oldest comes
 * first.
 */
public class EventStorage {

    private static final String TAG = "DRALATEC EventStorage";
    private static final int MAX_EVENTS = 1000;
    private static final String NEXT_ID = "nextId";

    private final String name;
    private final String prefix;

    public EventStorage(String name, String prefix) {
        this.name = name;
        this.prefix = prefix;
    }

    private SharedPreferences prefs() {
        return DralatecApp.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public synchronized JSONObject createEvent(JSONObject postData) throws JSONException {
        SharedPreferences prefs = prefs();
        // Ids start at 1, and the counter is saved before the event is built, so an id is used up
        // even if that event is never added.
        long id = prefs.getLong(NEXT_ID, 1);
        prefs.edit().putLong(NEXT_ID, id + 1).commit();
        JSONObject event = new JSONObject();
        event.put("id", id);
        event.put("postData", postData);
        return event;
    }

    private int count() {
        int count = 0;
        // Scans every key in the file, so the cost of isEmpty and isFull grows with the number of
        // stored entries.
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isEmpty() {
        return count() == 0;
    }

    public synchronized boolean isFull() {
        // The store counts as full at 1000 stored events or more, but addEvent does not check this
        // itself.
        return count() >= MAX_EVENTS;
    }

    public synchronized void addEvent(JSONObject event) {
        prefs().edit().putString(prefix + event.optLong("id"), event.toString()).commit();
    }

    public synchronized JSONObject getNextEvent() {
        long first = Long.MAX_VALUE;
        String found = null;
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                // The id is the text after the prefix: with prefix "ev_", the key "ev_12" gives
                // 12, which is taken ahead of "ev_40".
                long id = Long.parseLong(entry.getKey().substring(prefix.length()));
                if (id < first) {
                    first = id;
                    found = (String) entry.getValue();
                }
            }
        }
        try {
            // Returns null when nothing is stored. An entry that is not valid JSON is deleted so
            // it cannot stay first in the queue, and this call also returns null.
            return found == null ? null : new JSONObject(found);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Dropping an unreadable event");
            prefs().edit().remove(prefix + first).commit();
            return null;
        }
    }

    public synchronized void removeEvent(JSONObject event) {
        prefs().edit().remove(prefix + event.optLong("id")).commit();
    }

    public synchronized void clear() {
        SharedPreferences.Editor editor = prefs().edit();
        // Only keys with the prefix are removed, so the id counter survives and ids keep growing
        // after a clear.
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
