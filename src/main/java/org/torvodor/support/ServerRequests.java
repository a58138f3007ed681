package org.torvodor.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Blocking HTTP calls to the app's servers. Run them off the main thread.
 */
public class ServerRequests {

    /**
     * Returns the body of a 2xx answer, or null when the request fails or is refused.
     */
    public String getRequest(String url, int timeout) {
        HashMap<String, Object> response = request(url, timeout, null);
        if (response.get("ResponseCode") != null && (Integer) response.get("ResponseCode") / 100 == 2) {
            return (String) response.get("Response");
        }
        return null;
    }

    /**
     * Posts the JSON object. Returns the body of a 2xx answer ("OK" when it is empty), "404" for a
     * 404, and null otherwise.
     */
    public String postJsonRequestWithResponse(String url, int timeout, JSONObject json) {
        HashMap<String, Object> response = postJsonRequest(url, timeout, json);
        Integer responseCode = (Integer) response.get("ResponseCode");
        if (responseCode == null) {
            return null;
        } else if (responseCode == 404) {
            return "404";
        } else if (responseCode / 100 == 2) {
            String body = (String) response.get("Response");
            return body == null || body.isEmpty() ? "OK" : body;
        }
        return null;
    }

    /**
     * Posts the JSON object and gives back "ResponseCode" and "Response" (the body), both missing
     * when no answer came.
     */
    public HashMap<String, Object> postJsonRequest(String url, int timeout, JSONObject json) {
        return request(url, timeout, json == null ? new JSONObject() : json);
    }

    private HashMap<String, Object> request(String url, int timeout, JSONObject json) {
        HashMap<String, Object> result = new HashMap<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (json != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int responseCode = connection.getResponseCode();
            result.put("ResponseCode", responseCode);
            InputStream inputStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            result.put("Response", inputStream == null ? "" : readAll(inputStream));
        } catch (IOException e) {
            CrashlyticsHelper.CrashlyticsLog("ServerRequests - " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public String readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, n);
        }
        inputStream.close();
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }
}
