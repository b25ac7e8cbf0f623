/*
 * Wraps a CountlyStore as an event queue: recordEvent appends a timestamped event, and events()
 * drains every stored event into one URL-encoded JSON array string.
 */
package ly.count.android.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class EventQueue {
    private final CountlyStore countlyStore_;

    EventQueue(final CountlyStore countlyStore){
        countlyStore_ = countlyStore;
    }

    int size(){
        return countlyStore_.events().length;
    }

    String events(){
        final List<Event> eventsList = countlyStore_.eventsList();
        final JSONArray eventsArray = new JSONArray();
        for (final Event e : eventsList){
            eventsArray.put(e.toJSON());
        }
        String eventsJSON = eventsArray.toString();

        // remove from queue
        countlyStore_.removeEvents(eventsList);
        try {
            eventsJSON = URLEncoder.encode(eventsJSON, "UTF-8");
        }catch (UnsupportedEncodingException e){
            // the unencoded JSON is returned
        }

        return eventsJSON;
    }

    void recordEvent(final String key, final Map<String, String> segmentation, final int count, final double sum){
        // The timestamp is taken when the event is recorded, not when the queue is drained.
        final int timestamp = Countly.currentTimestamp();

        countlyStore_.addEvent(key, segmentation, timestamp, count, sum);

    }

    CountlyStore getCountlyStore()
    {
        return countlyStore_;
    }
}
