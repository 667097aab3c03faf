package com.payu.india.Payu;

import com.payu.india.Model.PayuConfig;
import com.payu.standin.PayuServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/** Stand-in for PayU's network helpers: the base URL, the HTTPS connection and its answer. */
public class PayuUtils {

    public static URL getBaseUrl(PayuConfig config) throws java.net.MalformedURLException {
        return new URL(config.environment == 2 ? "https://sandbox.payments.example/" : "https://api.payments.example/");
    }

    /** Sends the request (to the stand-in server when the payu.server setting names one). */
    public static HttpsURLConnection getConnection(HttpRequest request) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(PayuServer.address(request.url)).openConnection();
        connection.setRequestMethod(request.method.name());
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        if (request.contentType != null) connection.setRequestProperty("Content-Type", request.contentType);
        if (request.headers != null) {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (request.postData != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.postData.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** The answer's body, the error body included when errorStream is true. */
    public static StringBuilder readResponse(HttpsURLConnection connection, Boolean errorStream) throws IOException {
        InputStream in = connection.getResponseCode() >= 400 && Boolean.TRUE.equals(errorStream)
                ? connection.getErrorStream() : connection.getInputStream();
        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) response.append(line);
        }
        return response;
    }
}
