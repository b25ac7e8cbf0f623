/*
 * Sends one signed JSON POST per call and wraps the status, the message and the body in an Apache
 * BasicHttpResponse. The body is encoded to bytes once, and that same array is both signed and
 * written, so the signature covers exactly what is sent. The connection is disconnected in
 * finally, after the response body has been read into memory.
 */
package com.dralatec.highway.network;

import com.dralatec.highway.HighwayConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;

/**
 * Posts JSON to the Highway server. The body is signed with the game's secret (HMAC-SHA256, in
 * hex, in the X-Highway-Signature header), so the secret itself never travels.
 */
public final class HighwayHttpClient {

    /**
     * Ten seconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 10000;

    public static HttpResponse post(JSONObject body, String url) throws IOException {
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Highway-Signature", sign(data));
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            int code = connection.getResponseCode();
            // For status codes of 400 and above the body comes from the error stream. A null
            // stream becomes an empty body, so a response entity is set either way.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.getResponseMessage());
            response.setEntity(new StringEntity(in == null ? "" : read(in), ContentType.APPLICATION_JSON));
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reads until read returns 0 or -1, then decodes all the bytes at once as UTF-8, so a
        // multibyte character split across two chunks stays whole.
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String sign(byte[] data) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The HMAC key is the UTF-8 bytes of the secret, so HighwayConfig.initialize must run
            // before any post.
            mac.init(new SecretKeySpec(HighwayConfig.getInstance().getGameSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                // Each byte becomes two lowercase hex digits, so SHA-256's 32 bytes give 64
                // characters. The mask keeps a byte of -1 as "ff" rather than a sign-extended
                // value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Algorithm and key errors are rethrown as IOException, so callers handle one
            // exception type.
            throw new IOException(e);
        }
    }

    private HighwayHttpClient() {
    }
}
