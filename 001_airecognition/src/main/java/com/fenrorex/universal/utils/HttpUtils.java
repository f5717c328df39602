/*
 * Posts a byte body over HttpURLConnection and reads the whole reply as UTF-8 text; readAll also
 * loads image files for the OCR scenes.
 */
package com.fenrorex.universal.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The HTTP calls of the module's service clients. */
public final class HttpUtils {

    private HttpUtils() {
    }

    /** Posts body to address and returns the reply's text; a reply other than 200 throws. */
    public static String post(String address, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Allows 5000 ms to connect and 60000 ms between reads.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // The output stream is closed before the response is read, which finishes sending the
            // body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Reading the code completes the request and waits for the reply.
            int code = connection.getResponseCode();
            // Any code but 200, including other 2xx codes, throws, and the reply body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(address + " answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including the throws above.
            connection.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until end of stream, 8192 bytes at most per read; for example, 20000 bytes arrive
        // as 8192, 8192 and 3616.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
