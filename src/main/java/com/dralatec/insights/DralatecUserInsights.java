/*
 * Holds the user's insights, currently only pay insights, and converts them to and from JSON
 * shaped like {"pay":{"payRankByGenre":{...}}}. Parsing is lenient: a missing "pay" object, a
 * missing rank map or bad entries are logged and skipped rather than thrown. toJSONObject writes
 * the same shape that the JSON constructor reads, and the storage cache relies on this round trip.
 */
package com.dralatec.insights;

import com.dralatec.DralatecUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DralatecUserInsights {

    /** Insights */

    final public PayInsights PayInsights;

    public DralatecUserInsights() {
        super();
        this.PayInsights = new DralatecUserInsights.PayInsights();
    }

    public DralatecUserInsights(JSONObject jsonObject) {
        super();

        // Stays null when "pay" is missing or not an object; PayInsights then starts with an empty
        // map.
        JSONObject payInsightsJSON = null;
        try {
            payInsightsJSON = jsonObject.getJSONObject("pay");
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "An error occurred while trying to fetch user pay insights when generating. error: " + e.getLocalizedMessage());
        }

        this.PayInsights = new DralatecUserInsights.PayInsights(payInsightsJSON);
    }

    private static final String TAG = "DRALATEC DralatecUserInsights";

    public JSONObject toJSONObject() {
        JSONObject retVal = new JSONObject();

        try {
            retVal.put("pay", this.PayInsights.toJSONObject());
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "An error occurred when trying to convert user insights to JSON. error: " + e.getLocalizedMessage());
        }
        return retVal;
    }

    /**
     * Non-static, so each instance belongs to an enclosing DralatecUserInsights.
     */
    public class PayInsights {

        /**
         * Ranks keyed by genre. JSON stores each genre as its ordinal, so reordering the
         * DralatecGenre constants changes which genre a stored key refers to.
         */
        public HashMap<DralatecGenre, Integer> PayRankByGenre = new HashMap<DralatecGenre, Integer>();

        public PayInsights() {
            super();
        }

        /**
         * Keys are genre ordinals written as strings, for example {"payRankByGenre":{"2":5}} maps
         * DralatecGenre.values()[2] to 5.
         */
        public PayInsights(JSONObject jsonObject) {
            super();

            if (jsonObject != null) {
                try {
                    // A missing or non-object payRankByGenre is caught by the outer handler and
                    // leaves the map empty.
                    JSONObject payRankByGenreJSON = jsonObject.getJSONObject("payRankByGenre");
                    for (Iterator<String> iterator = payRankByGenreJSON.keys(); iterator.hasNext();) {
                        final String key = iterator.next();

                        try {
                            // A key that is not a number or not a genre's ordinal skips that key
                            // only, like a value that is not an int.
                            this.PayRankByGenre.put(DralatecGenre.values()[Integer.parseInt(key)],
                                    payRankByGenreJSON.getInt(key));
                        } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            DralatecUtils.LogError(TAG, "An error occurred when trying to generate PayInsights for key: " + key);
                        }
                    }
                } catch (JSONException e) {
                    DralatecUtils.LogError(TAG, "An error occurred when trying to generate PayInsights. couldn't get payRankByGenre.");
                }
            }
        }

        public JSONObject toJSONObject() {
            JSONObject retVal = new JSONObject();

            JSONObject payRankByGenreJSON = new JSONObject();
            // Entries come out in HashMap order, which has no link to the genres' ordinal order.
            for (DralatecGenre dralatecGenre : PayRankByGenre.keySet()) {
                try {
                    // Writes the ordinal as a string key; for example, the genre at ordinal 0 with
                    // rank 1 becomes "0":1.
                    payRankByGenreJSON.put("" + dralatecGenre.ordinal(), PayRankByGenre.get(dralatecGenre));
                } catch (JSONException e) {
                    DralatecUtils.LogError(TAG, "An error occurred when trying to prepare one of the PayRankByGenre vals. error: " + e.getLocalizedMessage());
                }
            }

            try {
                retVal.put("payRankByGenre", payRankByGenreJSON);
            } catch (JSONException e) {
                DralatecUtils.LogError(TAG, "An error occurred when trying to add payRankByGenre. error: " + e.getLocalizedMessage());
            }

            return retVal;
        }
    }
}
