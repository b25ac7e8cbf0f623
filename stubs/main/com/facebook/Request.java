// Stand-in for a Facebook Graph request (Facebook's Graph server is not rebuilt): it is answered
// from the data a run gives by path (`graph`), which a DELETE removes; an open session is needed,
// and a path a run lists in `failing` answers with an error. Each request run is kept.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public static final Map<String, JSONObject> graph = new HashMap<>();
    public static final Set<String> failing = new HashSet<>();
    public static final List<Request> executed = new ArrayList<>();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    Response run() {
        executed.add(this);
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(104, "An access token is required", FacebookRequestError.Category.CLIENT));
        }
        if (failing.contains(graphPath)) {
            return new Response(null, new FacebookRequestError(1, "An unknown error occurred", FacebookRequestError.Category.SERVER));
        }
        JSONObject found = httpMethod == HttpMethod.DELETE ? graph.remove(graphPath) : graph.get(graphPath);
        if (found == null) {
            return new Response(null, new FacebookRequestError(803, "Unknown path " + graphPath, FacebookRequestError.Category.CLIENT));
        }
        return new Response(new GraphObject(found), null);
    }

    void complete(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
