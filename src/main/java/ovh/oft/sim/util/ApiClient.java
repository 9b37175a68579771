/*
 * Sends GET requests and URL-encoded form POSTs with 10-second timeouts and returns the reply's
 * body, turning every failure or non-200 reply into "". The status reads hand the GET to a shared
 * cached thread pool and block until it ends, then parse the body as JSON; an empty or unparsable
 * body becomes an empty object, so both status checks then answer false. Events are posted on the
 * same pool and the caller does not wait. Each status check fetches the status again.
 */
package ovh.oft.sim.util;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the app's web service: plain requests, the service's status and events.
 */
public class ApiClient {
    private static final String STATUS_URL = "https://service.example/status/sim";
    private static final String EVENT_URL = "https://service.example/event/sim";
    // Android refuses network calls on the main thread, so the status and events go through here.
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Returns the reply's body, or "" when the request fails
     */
    public String get(String url) {
        return request(url, null);
    }

    /**
     * Posts the form and returns the reply's body, or "" when the request fails
     */
    public String post(String url, HashMap<String, String> form) {
        // Fields are joined as key=value with "&", each side URL-encoded as UTF-8, in HashMap
        // order; for example {event=share-this-app} gives "event=share-this-app". An empty form
        // gives an empty body, which is still sent as a POST.
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            return "";
        }
        return request(url, body.toString());
    }

    /**
     * A null body means GET; any other body, even "", turns on output, which makes
     * HttpURLConnection send a POST.
     */
    private String request(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream output = connection.getOutputStream();
                output.write(body.getBytes(StandardCharsets.UTF_8));
                output.close();
            }
            // Any status but 200, other 2xx codes included, gives "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            FirebaseCrash.log("ApiClient request Exception : " + e.getMessage());
            return "";
        }
    }

    private JSONObject getStatus() {
        try {
            // Only the network call leaves the caller's thread: Future.get blocks until the
            // request ends or fails.
            return new JSONObject(executor.submit(new Callable<String>() {
                @Override
                public String call() {
                    return get(STATUS_URL);
                }
            }).get());
        } catch (Exception e) {
            // Catches the pool's errors and the JSONException from parsing "", which request
            // returns on any failure.
            FirebaseCrash.log("ApiClient status Exception : " + e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * Whether the service takes messages
     */
    public boolean isAvailable() {
        // optBoolean gives false when the key is missing or the status is empty.
        return getStatus().optBoolean("available");
    }

    /**
     * Whether the service has the page on, such as "our-apps"
     */
    public boolean isPageEnabled(String page) {
        // For example, pages ["our-apps"] with page "our-apps" gives true; a missing or non-array
        // "pages" gives null and so false.
        JSONArray pages = getStatus().optJSONArray("pages");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            if (page.equals(pages.optString(i)))
                return true;
        }
        return false;
    }

    /**
     * Posts the event's name without waiting for the reply
     */
    public void trackEvent(String event) {
        final HashMap<String, String> form = new HashMap<>();
        form.put("event", event);
        // Each event carries the app's package name, so the service can tell which app sent it.
        form.put("app", context.getPackageName());
        // The reply is dropped, and a failed post is only logged inside request.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(EVENT_URL, form);
            }
        });
    }
}
