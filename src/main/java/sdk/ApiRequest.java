/*
 * Makes JSON-over-HTTP calls. The URL is SdkContext.serverAddress followed by the path, an
 * optional bearer token and JSON body are sent, and the response body is parsed into a JSONObject.
 * executeAsync runs execute on the SDK's single background executor and reports the response or
 * the error to the callback.
 */
package sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** An HTTP request to the settings server's address followed by the path. */
public final class ApiRequest {
    /** Gets the response's JSON, or the error when the request failed. */
    public interface Callback {
        void onCompleted(JSONObject response, Exception error);
    }

    private final String accessToken;
    private final String path;
    private final JSONObject parameters;
    private final HttpMethod method;
    private final Callback callback;

    public ApiRequest(String accessToken, String path, JSONObject parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    /** Sends the request (parameters as a JSON body) and returns the response's JSON. */
    public JSONObject execute() throws IOException, JSONException {
        // No separator is added here, so the address itself has to end in the slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkContext.serverAddress + path).openConnection();
        try {
            connection.setRequestMethod(method.name());
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (parameters != null) {
                // setDoOutput must come before getOutputStream, and a body is written only when
                // parameters exist.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(parameters.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any status of 400 or more becomes an IOException naming the method and path, so
            // error bodies are never parsed.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + this);
            }
            try (InputStream in = connection.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // An empty body yields an empty object instead of a JSONException.
                return body.isEmpty() ? new JSONObject() : new JSONObject(body);
            }
        } finally {
            // The connection is disconnected on every path, including when an exception is thrown.
            connection.disconnect();
        }
    }

    /** Runs the request on the SDK's executor and hands the response or the error to the callback. */
    public void executeAsync() {
        SdkContext.getExecutor().execute(() -> {
            JSONObject response = null;
            Exception error = null;
            try {
                response = execute();
            } catch (Exception e) {
                error = e;
            }
            // Without a callback, the response and any error are dropped.
            if (callback != null) {
                callback.onCompleted(response, error);
            }
        });
    }

    @Override
    public String toString() {
        return "ApiRequest{method=" + method + ", path=" + path + "}";
    }
}
