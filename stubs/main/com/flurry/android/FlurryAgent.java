// Small working replacement for the Flurry analytics SDK (the served versions lack these calls):
// it keeps the sessions it is opened and closed with, and the events it is given, in memory.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One logged event: its parameters, whether it is timed, and whether it has ended. */
    public static final class Event {
        public final String name;
        public final Map<String, String> parameters;
        public final boolean timed;
        public boolean ended;
        public Map<String, String> endParameters;

        Event(String name, Map<String, String> parameters, boolean timed) {
            this.name = name;
            this.parameters = new HashMap<>(parameters);
            this.timed = timed;
        }
    }

    static String apiKey;
    static int logLevel;
    static boolean logEnabled;
    static boolean logEvents;
    /** Sessions opened and not yet closed. */
    public static int openSessions;
    public static final List<Context> sessions = new ArrayList<>();
    public static final List<Event> events = new ArrayList<>();
    /** Page views reported in the open session. */
    public static int pageViews;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void onStartSession(Context context) {
        sessions.add(context);
        openSessions++;
    }

    /** Opens a session with the given key. */
    public static void onStartSession(Context context, String key) {
        init(context, key);
        onStartSession(context);
    }

    /** Reports a page view. */
    public static void onPageView() {
        pageViews++;
    }

    public static void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    /** Events are kept while logging of events is on and a key has been given. */
    public static synchronized FlurryEventRecordStatus logEvent(String name, Map<String, String> parameters,
            boolean timed) {
        if (apiKey == null || !logEvents) {
            return FlurryEventRecordStatus.FAILED;
        }
        events.add(new Event(name, parameters, timed));
        return FlurryEventRecordStatus.RECORDED;
    }

    /** Ends the latest open timed event of that name. */
    public static synchronized void endTimedEvent(String name, Map<String, String> parameters) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event event = events.get(i);
            if (event.timed && !event.ended && event.name.equals(name)) {
                event.ended = true;
                event.endParameters = new HashMap<>(parameters);
                return;
            }
        }
    }

    private FlurryAgent() {
    }
}
