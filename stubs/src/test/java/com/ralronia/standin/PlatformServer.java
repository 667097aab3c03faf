// Stand-in for the video platform's servers (meta, language strings, telemetry, problem reports,
// usage sync, media files and the DRM licence server), which can't be had here. One HTTP server on
// 127.0.0.1 answers every endpoint that the SDK calls, from the clips under stubs/videos (made once
// with Debian's ffmpeg, as HLS and DASH, each with its metadata as JSON). The SDK reaches it
// through the setting "aegis.server" (see com.ralronia.aegis.core.http.ServerOverride). Every
// request is kept, so the start console and the tests can see what reached the servers.
package com.ralronia.standin;

import com.google.protobuf.ByteString;
import com.ralronia.Manifest;
import com.ralronia.PlaybackInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class PlatformServer {
    /** One request as it reached the server. */
    public static final class Call {
        public final String method, path, body;

        Call(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Telemetry sessions by id, each with the updates it received. */
    public final Map<String, List<String>> sessions = new ConcurrentHashMap<>();
    private final File videos;
    private final HttpServer server;

    public PlatformServer(File videos) throws IOException {
        this.videos = videos;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts the server and points the SDK at it; returns its base URL. */
    public static PlatformServer start() throws IOException {
        File dir = new File("stubs/videos");
        PlatformServer server = new PlatformServer(dir.isDirectory() ? dir : new File("../stubs/videos"));
        server.server.start();
        System.setProperty("aegis.server", server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The calls whose path starts with prefix, oldest first. */
    public List<Call> callsTo(String method, String prefix) {
        List<Call> found = new CopyOnWriteArrayList<>();
        for (Call call : calls) {
            if (call.method.equals(method) && call.path.startsWith(prefix)) found.add(call);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        calls.add(new Call(method, path, body));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.split("/");
        if (path.startsWith("/api/meta/language/") && method.equals("GET")) {
            File file = new File(videos, "languages/" + parts[4] + ".json");
            if (!file.isFile()) {
                json(exchange, 404, new JSONObject().put("code", 404).put("message", "No such language"));
            } else {
                send(exchange, 200, "application/json", Files.readAllBytes(file.toPath()));
            }
        } else if (path.startsWith("/api/meta/") && method.equals("GET")
                && ("".equals(query(exchange, "otp")) || "".equals(query(exchange, "token")))) {
            // An otp or token given empty is refused.
            json(exchange, 400, new JSONObject().put("code", 4010).put("message", "Missing otp or token"));
        } else if (path.startsWith("/api/meta/") && method.equals("GET")) {
            boolean offline = path.startsWith("/api/meta/o/");
            String videoId = videoIdOf(parts[offline ? 4 : 3]);
            File meta = new File(videos, videoId + "/meta.json");
            if (!meta.isFile()) {
                json(exchange, 404, new JSONObject().put("code", 5135).put("message", "Video not found"));
                return;
            }
            JSONObject json = metaJson(base, videoId, meta);
            if (offline) {
                send(exchange, 200, "text/plain", encodedMeta(json, videoId).getBytes(StandardCharsets.UTF_8));
            } else {
                json(exchange, 200, json);
            }
        } else if (path.equals("/a/") && "hls".equals(query(exchange, "p"))) {
            // The HLS source of the video that the otp names.
            String videoId = videoIdOf(String.valueOf(query(exchange, "o")));
            File meta = new File(videos, videoId + "/meta.json");
            if (!meta.isFile()) {
                json(exchange, 404, new JSONObject().put("code", 5135).put("message", "Video not found"));
                return;
            }
            JSONObject json = metaJson(base, videoId, meta);
            JSONObject source = new JSONObject().put("url", json.getJSONObject("h6").getString("manifest"))
                    .put("id", videoId).put("title", json.getString("title"))
                    .put("description", json.getString("description"))
                    .put("duration", String.valueOf(json.getInt("duration")));
            send(exchange, 200, "text/plain", Base64.getEncoder().encode(source.toString().getBytes(StandardCharsets.UTF_8)));
        } else if (path.equals("/api/crash/log") && method.equals("POST")) {
            json(exchange, 200, new JSONObject().put("entries", new JSONArray(body).length()));
        } else if (path.equals("/api/v2/") && method.equals("PUT")) {
            String session = UUID.randomUUID().toString();
            new JSONObject(body);
            sessions.put(session, new CopyOnWriteArrayList<>());
            json(exchange, 200, new JSONObject().put("session", session));
        } else if (path.startsWith("/api/v2/update/") && method.equals("PATCH")) {
            List<String> updates = sessions.get(parts[4]);
            if (updates == null) {
                json(exchange, 404, new JSONObject().put("message", "No such session"));
            } else {
                updates.add(new JSONArray(body).toString());
                json(exchange, 200, new JSONObject().put("updates", updates.size()));
            }
        } else if (path.equals("/api/playback/report") && method.equals("POST")) {
            JSONObject report = new JSONObject(body).getJSONObject("report");
            json(exchange, 200, new JSONObject().put("received", report.getString("category")));
        } else if (path.startsWith("/api/usage/log") && method.equals("POST")) {
            json(exchange, 200, new JSONObject().put("functions", new JSONObject(body).getJSONObject("fns").length()));
        } else if (path.startsWith("/api/license/")) {
            // The licence server always refuses.
            json(exchange, 403, new JSONObject().put("code", 403).put("message", "Licence refused"));
        } else if (path.startsWith("/media/") && !path.contains("..")) {
            File file = new File(videos, path.substring("/media/".length()));
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                String type = path.endsWith(".mpd") ? "application/dash+xml"
                        : path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                        : path.endsWith(".ts") ? "video/mp2t" : path.endsWith(".vtt") ? "text/vtt"
                        : path.endsWith(".png") ? "image/png" : "video/mp4";
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            }
        } else {
            json(exchange, 404, new JSONObject().put("message", "No such endpoint"));
        }
    }

    /** A clip id, or the id in a Base64 {"videoId": ...} (the form of a playbackInfo). */
    private static String videoIdOf(String idOrInfo) {
        try {
            return new JSONObject(new String(Base64.getMimeDecoder().decode(idOrInfo), StandardCharsets.UTF_8)).getString("videoId");
        } catch (Exception e) {
            return idOrInfo;
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    /** The clip's metadata, with the addresses of its manifests, licence server and language. */
    private JSONObject metaJson(String base, String videoId, File meta) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8));
        JSONObject dash = json.optJSONObject("dash");
        if (dash == null) json.put("dash", dash = new JSONObject());
        dash.put("manifest", base + "/media/" + videoId + "/dash/manifest.mpd");
        dash.put("licenseServers", new JSONObject().put("widevine", base + "/api/license/" + videoId));
        json.put("h6", new JSONObject().put("manifest", base + "/media/" + videoId + "/hls/index.m3u8"));
        json.put("hostnames", new JSONArray().put(base.substring("http://".length())));
        for (String files : new String[] {"captions", "posters"}) {
            JSONArray list = json.optJSONArray(files);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject file = list.getJSONObject(i);
                file.put("url", base + "/media/" + videoId + "/" + file.getString("url"));
            }
        }
        JSONObject language = json.optJSONObject("language");
        File strings = new File(videos, "languages/" + language.getString("id") + ".json");
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(strings.toPath()));
        StringBuilder hash = new StringBuilder();
        for (byte b : digest) hash.append(String.format("%02x", b));
        language.put("hash", hash.toString());
        return json;
    }

    /**
     * The encoded form: a Base64 MetadataTable with the clip's tech list, its H6 manifest, a DASH
     * part that carries the MPD as a table and the licence server, and the meta's chapters, player
     * config and branding flag as they are named in the table.
     */
    private String encodedMeta(JSONObject json, String videoId) throws Exception {
        JSONObject language = json.getJSONObject("language");
        PlaybackInfo.MetadataTable.Builder builder = PlaybackInfo.MetadataTable.newBuilder();
        JSONArray tech = json.optJSONArray("tech");
        for (int i = 0; tech != null && i < tech.length(); i++) {
            builder.addTech(PlaybackInfo.TechOptions.valueOf(tech.getString(i)));
        }
        merge(new JSONObject(json, new String[] {"chapters", "playerConfig", "ralroniaBranding"}), builder);
        PlaybackInfo.MetadataTable table = builder
                .setH6(PlaybackInfo.H6.newBuilder()
                        .setManifest(ByteString.copyFromUtf8(json.getJSONObject("h6").getString("manifest"))))
                .setTitle(json.getString("title"))
                .setDescription(json.getString("description"))
                .setDuration(json.getInt("duration"))
                .setAspectRatio((float) json.getDouble("aspectRatio"))
                .setDash(PlaybackInfo.DASH.newBuilder()
                        .setManifest(ByteString.copyFromUtf8(json.getJSONObject("dash").getString("manifest")))
                        .setLicenseServers(json.getJSONObject("dash").getJSONObject("licenseServers").getString("widevine"))
                        .setMpdString(ByteString.copyFromUtf8(mpdString(videoId, json.getJSONObject("dash").getString("manifest"),
                                json.getJSONObject("dash").optBoolean("widevine")))))
                .setLanguage(PlaybackInfo.ErrorMessageLanguage.newBuilder()
                        .setId(language.getString("id"))
                        .setHash(language.getString("hash")))
                .build();
        JSONArray captions = json.optJSONArray("captions");
        for (int i = 0; captions != null && i < captions.length(); i++) {
            JSONObject caption = captions.getJSONObject(i);
            table = table.toBuilder().addCaptions(PlaybackInfo.Captions.newBuilder().setUrl(caption.getString("url"))
                    .setLang(caption.getString("lang")).setLabel(caption.getString("label"))
                    .setIsDefault(caption.optBoolean("isDefault"))).build();
        }
        JSONArray posters = json.optJSONArray("posters");
        for (int i = 0; posters != null && i < posters.length(); i++) {
            JSONObject poster = posters.getJSONObject(i);
            table = table.toBuilder().addPosters(PlaybackInfo.Posters.newBuilder().setUrl(poster.getString("url"))
                    .setHeight(poster.getInt("height"))).build();
        }
        return Base64.getEncoder().encodeToString(table.toByteArray());
    }

    /**
     * Sets each field of a table builder that the JSON names, through the builder's own setters (a
     * list through its adders): bytes as UTF-8, enums by their names (in any case), a message from
     * an object or from its JSON text (as the meta's qualityTrackLabels).
     */
    private static void merge(JSONObject json, Object builder) throws Exception {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            String name = (value instanceof JSONArray ? "add" : "set") + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (Method method : builder.getClass().getMethods()) {
                Class<?> type = method.getParameterTypes().length == 1 ? method.getParameterTypes()[0] : null;
                if (method.getName().equals(name) && type != null && !type.getSimpleName().equals("Builder")) {
                    for (int i = 0; i < (value instanceof JSONArray ? ((JSONArray) value).length() : 1); i++) {
                        method.invoke(builder, protoValue(type, value instanceof JSONArray ? ((JSONArray) value).get(i) : value));
                    }
                }
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private static Object protoValue(Class<?> type, Object value) throws Exception {
        if (type == ByteString.class) {
            return ByteString.copyFromUtf8((String) value);
        } else if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum) constant).name().equalsIgnoreCase((String) value)) return constant;
            }
            throw new IllegalArgumentException(value + " is no " + type.getSimpleName());
        } else if (type == double.class) {
            return ((Number) value).doubleValue();
        } else if (type == float.class) {
            return ((Number) value).floatValue();
        } else if (type == int.class) {
            return ((Number) value).intValue();
        } else if (type == boolean.class || type == String.class) {
            return value;
        }
        Object builder = type.getMethod("newBuilder").invoke(null);
        merge(value instanceof String ? new JSONObject((String) value) : (JSONObject) value, builder);
        return builder.getClass().getMethod("build").invoke(builder);
    }

    /**
     * The clip's DASH manifest as an MPDTable, each representation a single file whose index and
     * initialization ranges come from its boxes (the file named by its full address, since the
     * SDK plays the MPD from a local copy); Base64 with the part before the padding reversed.
     */
    private String mpdString(String videoId, String manifestUrl, boolean widevine) throws Exception {
        File dir = new File(videos, videoId + "/dash");
        Element mpd = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(dir, "manifest.mpd")).getDocumentElement();
        Manifest.MPDTable.Builder table = Manifest.MPDTable.newBuilder()
                .setType(Manifest.MPDTable.MPDType.STATIC)
                .setProfiles("urn:mpeg:dash:profile:isoff-on-demand:2011")
                .setMediaPresentationDuration(seconds(mpd.getAttribute("mediaPresentationDuration")))
                .setMinBufferTime(seconds(mpd.getAttribute("minBufferTime")));
        Manifest.Period.Builder period = Manifest.Period.newBuilder().setId("0");
        NodeList sets = mpd.getElementsByTagName("AdaptationSet");
        for (int i = 0; i < sets.getLength(); i++) {
            Element set = (Element) sets.item(i);
            Element rep = (Element) set.getElementsByTagName("Representation").item(0);
            String file = rep.getElementsByTagName("BaseURL").item(0).getTextContent().trim();
            long[] boxes = boxes(new File(dir, file));
            Manifest.Representation.Builder representation = Manifest.Representation.newBuilder()
                    .setId(rep.getAttribute("id"))
                    .setBandwidth(Integer.parseInt(rep.getAttribute("bandwidth")))
                    .setCodecs(rep.getAttribute("codecs"))
                    .setMimeType(rep.getAttribute("mimeType"))
                    .setBaseUrl(ByteString.copyFromUtf8(manifestUrl.substring(0, manifestUrl.lastIndexOf('/') + 1) + file))
                    .addSegmentBase(Manifest.SegmentBase.newBuilder()
                            .setIndexRangeStart(boxes[1]).setIndexRangeEnd(boxes[2])
                            .setTimescale(1000)
                            .setInitialization(Manifest.Initialization.newBuilder().setStart(0).setEnd(boxes[0])));
            boolean video = set.getAttribute("contentType").equals("video");
            if (video) {
                representation.setWidth(Integer.parseInt(rep.getAttribute("width")))
                        .setHeight(Integer.parseInt(rep.getAttribute("height")));
            } else {
                representation.setAudioSamplingRate(Integer.parseInt(rep.getAttribute("audioSamplingRate")));
            }
            Manifest.AdaptationSet.Builder adaptationSet = Manifest.AdaptationSet.newBuilder();
            if (widevine) {
                adaptationSet.addContentProtection(Manifest.ContentProtection.newBuilder()
                        .setSchemeIdUri(Manifest.ContentProtection.SchemeIdUri.WIDEVINE)
                        .setPssh(ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(widevinePssh(videoId)))));
            }
            period.addAdaptationSet(adaptationSet
                    .setId(i)
                    .setContentType(video ? Manifest.AdaptationSet.ContentType.VIDEO : Manifest.AdaptationSet.ContentType.AUDIO)
                    .setSubsegmentAlignment(1)
                    .addRepresentation(representation));
        }
        String encoded = Base64.getEncoder().encodeToString(table.addPeriods(period).build().toByteArray());
        int cut = encoded.indexOf('=') < 0 ? encoded.length() : encoded.indexOf('=');
        return new StringBuilder(encoded.substring(0, cut)).reverse() + encoded.substring(cut);
    }

    /**
     * A Widevine pssh box (version 0) whose data names one key id, made from the video id: the
     * clip is marked as protected, though its files stay clear.
     */
    private static byte[] widevinePssh(String videoId) throws Exception {
        byte[] keyId = java.util.Arrays.copyOf(MessageDigest.getInstance("MD5").digest(videoId.getBytes(StandardCharsets.UTF_8)), 16);
        ByteBuffer data = ByteBuffer.allocate(18).put((byte) 0x12).put((byte) 16).put(keyId);
        UUID widevine = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
        ByteBuffer box = ByteBuffer.allocate(32 + 18).putInt(32 + 18).put("pssh".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .putLong(widevine.getMostSignificantBits()).putLong(widevine.getLeastSignificantBits())
                .putInt(18).put(data.array());
        return box.array();
    }

    /** The last byte of the moov box, and the first and last byte of the sidx box. */
    private static long[] boxes(File file) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
        long[] found = new long[3];
        for (int at = 0; at + 8 <= data.limit(); ) {
            int size = data.getInt(at);
            String type = new String(new byte[] {data.get(at + 4), data.get(at + 5), data.get(at + 6), data.get(at + 7)}, StandardCharsets.US_ASCII);
            if (type.equals("moov")) found[0] = at + size - 1;
            if (type.equals("sidx")) {
                found[1] = at;
                found[2] = at + size - 1;
            }
            at += size;
        }
        return found;
    }

    /** "PT2.0S" as milliseconds. */
    private static long seconds(String duration) {
        return Math.round(Double.parseDouble(duration.replace("PT", "").replace("S", "")) * 1000);
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
