/*
 * Opens a connection with a 10 s connect timeout and a 20 s read timeout, reads the whole body as
 * UTF-8 and disconnects in every case. A status of 400 or more becomes an HttpException with the
 * code and the error body. Callers can therefore treat network failures and server errors alike by
 * catching exceptions.
 */
package com.privotro.world;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET of a URL, returning the body as a String.
 */
public class HttpFetcher {

    public static String fetch(String address) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                // getErrorStream can be null when the server sent no body; read then returns an
                // empty string.
                throw new HttpException(code, read(connection.getErrorStream()));
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream input) throws IOException {
        // The raw bytes are buffered and decoded once at the end, so a multi-byte UTF-8 character
        // split across two 4096-byte reads still decodes correctly.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (input != null) {
            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            input.close();
        }
        return output.toString("UTF-8");
    }

    /** An HTTP error status, with the body the server sent along. */
    public static class HttpException extends Exception {
        public final int code;
        public final String body;

        HttpException(int code, String body) {
            // For example, code 404 with body "missing" gives the message "404 missing".
            super(code + " " + body);
            this.code = code;
            this.body = body;
        }
    }
}
