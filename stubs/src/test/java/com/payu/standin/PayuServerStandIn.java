/*
 * Serves HTTPS with a certificate it makes itself, which it installs as the trusted default for
 * every HttpsURLConnection in the process. It routes form-encoded postservice calls by their
 * command field and other requests by path, reading their bodies as JSON.
 */
package com.payu.standin;

import java.net.InetAddress;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not PayU code: a plain stand-in for PayU's servers on 127.0.0.1 (HTTPS), set as the payu.server
 * setting while it runs. It checks the parameters each API needs, looks a card's network up from
 * its first digit, charges no convenience fee, finds Ola Money not available and every payment
 * unpaid ("failure"). It also serves a smart-card list and two logos (SVG and PNG).
 */
public final class PayuServerStandIn implements AutoCloseable {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC";
    private final MockWebServer server = new MockWebServer();

    public PayuServerStandIn() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        HandshakeCertificates serverSide = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates clientSide = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientSide.sslSocketFactory());
        server.useHttps(serverSide.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("payu.server", url(""));
    }

    /** The stand-in's address for a path. */
    public String url(String path) {
        return "https://127.0.0.1:" + server.getPort() + path;
    }

    /** The requests received so far. */
    public int requestCount() {
        return server.getRequestCount();
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static JSONObject missing(String name) throws Exception {
        return new JSONObject().put("status", 0).put("data", name + " is missing");
    }

    private MockResponse answer(RecordedRequest request) {
        try {
            String path = request.getRequestUrl().encodedPath();
            String body = request.getBody().readUtf8();
            if (path.equals("/smartcard_list.txt")) {
                return new MockResponse().setBody("# ATR list\n3B 8F 90 00\n\tVisa credit card (Example Bank)\n\tPayWave\n");
            }
            if (path.equals("/logo.svg")) {
                return new MockResponse().setBody("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\"><rect width=\"8\" height=\"8\" fill=\"#1b8a5a\"/></svg>");
            }
            if (path.equals("/logo.png")) {
                return new MockResponse().setBody(new Buffer().write(Base64.getDecoder().decode(PNG)));
            }
            if (path.equals("/merchant/postservice.php")) {
                String command = request.getRequestUrl().queryParameter("form") != null ? form(body, "command") : null;
                if ("get_eligible_payment_options".equals(command)) {
                    if (form(body, "key") == null) return json(missing("key"));
                    return json(new JSONObject().put("status", 1).put("result", new JSONObject().put("OLAM", false)));
                }
                if ("verify_payment".equals(command)) {
                    String txnId = form(body, "var1");
                    // Only var1 is checked here. The key and hash are never verified, whereas real
                    // PayU refuses a verify_payment whose hash does not match.
                    if (txnId == null || txnId.isEmpty()) return json(missing("var1"));
                    JSONObject txn = new JSONObject().put("txnid", txnId).put("status", "failure").put("unmappedstatus", "unpaid");
                    return json(new JSONObject().put("status", 1).put("message", "1 transaction fetched").put("result", new JSONArray().put(txn)));
                }
                return json(missing("command"));
            }
            JSONObject request1 = new JSONObject(body.isEmpty() ? "{}" : body);
            if (path.equals("/sdk/card/binDetails")) {
                String number = request1.optString("cardNumber");
                if (number.isEmpty()) return json(missing("cardNumber"));
                // Real PayU looks up the whole BIN. Here only the first digit decides, so "6…"
                // gives UNKNOWN, and every card comes back as a credit card (CC).
                String network = number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MAST" : number.startsWith("3") ? "AMEX" : "UNKNOWN";
                return json(new JSONObject().put("status", 1).put("data", new JSONObject().put("cardType", network).put("cardCategory", "CC")));
            }
            if (path.equals("/v2/checkoutx/fetchConvenienceFee")) {
                if (request1.optString("amount").isEmpty()) return json(missing("amount"));
                return json(new JSONObject().put("status", 1).put("data", new JSONObject()
                        .put("CC", new JSONObject().put("convenienceFee", "0.00"))
                        .put("NB", new JSONObject().put("convenienceFee", "0.00"))));
            }
            if (path.startsWith("/v2/")) {
                if (request1.optString("key").isEmpty()) return json(missing("key"));
                // Any other /v2/ path that carries a key is accepted here, unlike real PayU.
                return json(new JSONObject().put("status", 1).put("data", path.substring(4) + " accepted"));
            }
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private static String form(String body, String name) throws Exception {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        System.clearProperty("payu.server");
        server.shutdown();
    }
}
