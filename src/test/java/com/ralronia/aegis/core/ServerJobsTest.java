/*
 * Runs the SDK core's network jobs against a PlatformServer that is started fresh for each test.
 * The jobs cover metadata fetching with retry and host fallback, metadata parsing into player
 * options, language strings, telemetry sessions, problem reports, DASH manifest writing and HTTP
 * media loading. setUp also clears two static singletons so cached strings do not carry between
 * tests. The static await, get and META are shared with SdkViewJobsTest.
 */
package com.ralronia.aegis.core;

import android.content.Context;
import android.net.Uri;
import android.widget.EditText;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.exoplayer.dash.manifest.Representation;
import org.robolectric.RuntimeEnvironment;

import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.LanguageFetcher;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.config.MetaFetcher;
import com.ralronia.aegis.core.config.MetaParseException;
import com.ralronia.aegis.core.config.PlayerOptions;
import com.ralronia.aegis.core.http.ApiClient;
import com.ralronia.aegis.core.http.HttpMethod;
import com.ralronia.aegis.core.net.CronetEngineProvider;
import com.ralronia.aegis.core.net.FallbackDataSource;
import com.ralronia.aegis.core.net.LocalizationManager;
import com.ralronia.aegis.core.net.ReportClickListener;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.session.SessionUtils;
import com.ralronia.aegis.core.util.ErrorMessageStore;
import com.ralronia.aegis.core.util.ManifestUtils;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.standin.PlatformServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.jvm.internal.Ref;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The SDK core's server jobs, against the platform stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Requests here are answered by the local server, since get and the fallback tests rely on it
     * while the server runs.
     */
    static final String META = "https://meta.player-service.example/api/meta/";

    private final Context context = RuntimeEnvironment.getApplication();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // Both are static singletons. Nulling them keeps language strings cached by an earlier
        // test from answering this one.
        ErrorMessageStore.instance = null;
        LocalizationManager.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Listener callbacks are posted to the main looper, so each pass idles it, then sleeps 20
        // ms. The test fails once 20 s pass without the condition.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(getMainLooper()).idle();
        }
    }

    static String get(String url) throws Exception {
        // Only the body is returned, so an error status is not visible to callers.
        return ApiClient.Companion.executeWithDefaults(new ApiClient(), new URL(url), HttpMethod.GET, null).getBody();
    }

    /**
     * Each onResult call is recorded as a failed attempt on its URL. Errors keep status and body,
     * and onTimed keeps the metadata JSON. The wait ends at the first entry that is not a failed
     * attempt.
     */
    private List<String> fetchMeta(String url) throws InterruptedException {
        List<String> results = new ArrayList<>();
        new MetaFetcher(context).start(url, "en", null, new MetaFetcher.FetchListener() {
            public void onResult(String url0, String json) { results.add("failed " + url0); }
            public void onError(String body, int status, String url0, Throwable e) { results.add("error " + status + " " + body); }
            public void onTimed(String json, long rtt, String url0, String language) { results.add("meta " + json); }
        });
        await(() -> results.stream().anyMatch(r -> !r.startsWith("failed")));
        return results;
    }

    @Test
    public void metaFetchGivesTheVideosMetaOrTheErrorForAnUnknownId() throws Exception {
        List<String> found = fetchMeta(META + "clip1");
        assertEquals(1, found.size());
        // substring(5) drops the "meta " prefix.
        assertEquals("Test pattern", new JSONObject(found.get(0).substring(5)).getString("title"));

        found = fetchMeta(META + "nosuchvideo");
        assertEquals(1, found.size());
        // An unknown id gives a single error entry with status 404 and code 5135 in its body.
        assertTrue(found.get(0), found.get(0).startsWith("error 404 {\"code\":5135"));
    }

    @Test
    public void metaFetchRetriesThenFallsBackToTheMetaHost() throws Exception {
        // An unresolvable host gives one failed attempt, then the metadata from the META host, for
        // two entries in all.
        List<String> found = fetchMeta("https://no-such-host.invalid/api/meta/clip2");
        assertEquals("failed https://no-such-host.invalid/api/meta/clip2", found.get(0));
        assertEquals("Colour bars", new JSONObject(found.get(1).substring(5)).getString("title"));
        assertEquals(2, found.size());
    }

    @Test
    public void metaFetchTriesABusyHostThreeTimesThenTheMetaHost() throws Exception {
        // Port 0 picks a free loopback port. Every request is answered 503 with no body, since -1
        // means no response body.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        int[] tries = {0};
        busy.createContext("/", exchange -> {
            tries[0]++;
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        List<String> found = fetchMeta("http://127.0.0.1:" + busy.getAddress().getPort() + "/api/meta/clip1");
        busy.stop(0);
        // Three tries go to the busy host before the fetcher falls back. The last entry is the
        // metadata.
        assertEquals(3, tries[0]);
        assertEquals("Test pattern", new JSONObject(found.get(found.size() - 1).substring(5)).getString("title"));
    }

    @Test(expected = MetaParseException.class)
    public void metaThatIsNeitherJsonNorEncodedIsRefused() {
        new MediaMetadata2("no meta here!");
    }

    @Test
    public void languageStringsAreStoredAndGiveTheLocalizedErrorText() throws Exception {
        MediaMetadata2 meta = new MediaMetadata2(get(META + "clip1"));
        // The language is stored under its hash, which is how the store is looked up below.
        String hash = meta.metadataTable.getLanguage().getHash();
        new LanguageFetcher(context).fetch(meta.metadataTable.getLanguage());
        ErrorMessageStore store = ErrorMessageStore.getInstance(context);
        // The fetch is asynchronous, so the test waits until the store holds the language.
        await(() -> store.getErrorMessageLanguage(hash) != null);
        assertEquals("en", store.getErrorMessageLanguage(hash).getId());
        assertEquals("This video is not available", ErrorMessages.getMessage(5135));
        // The fetched strings override the default passed as the second argument.
        assertEquals("Subtitles", LocalizationManager.getInstance(context).getString("CAPTIONS", "Captions"));
    }

    @Test
    public void telemetrySessionIsCreatedUpdatedAndEnded() throws Exception {
        AnalyticsSession session = SessionUtils.createSession(context, "clip1", "{}", "otp1", "viewer1", true, false, "1.29.6");
        // server.sessions maps each created session to the list of its later updates.
        await(() -> server.sessions.size() == 1);
        List<String> updates = server.sessions.values().iterator().next();
        session.onRequest("manifest");
        // The reporter sends what it gathered every 5 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> updates.size() == 1);
        // The completion and end together produce the second update.
        session.onComplete("{\"state\":\"played\"}");
        session.end();
        await(() -> updates.size() == 2);
        assertTrue(server.callsTo("PUT", "/api/v2/").get(0).body.contains("\"viewer\":\"viewer1\""));
    }

    @Test
    public void reportAProblemPostsTheChosenCategoryAndProblem() throws Exception {
        EditText input = new EditText(context);
        input.setText("The picture freezes");
        Ref.IntRef selected = new Ref.IntRef();
        // Index 2 is the category "Video frames are dropping" in the posted report.
        selected.element = 2;
        boolean[] dismissed = {false};
        // A minimal DialogInterface records that the listener dismisses the dialog after posting.
        new ReportClickListener(context, selected, input, "otp1", "info1").onClick(new android.content.DialogInterface() {
            public void cancel() {}
            public void dismiss() { dismissed[0] = true; }
        }, 0);
        await(() -> server.callsTo("POST", "/api/playback/report").size() == 1);
        JSONObject report = new JSONObject(server.callsTo("POST", "/api/playback/report").get(0).body).getJSONObject("report");
        assertEquals("Video frames are dropping", report.getString("category"));
        assertEquals("The picture freezes", report.getString("problem"));
        assertTrue(dismissed[0]);
    }

    @Test
    public void offlineMetaBecomesADashFileThatMedia3Reads() throws Exception {
        // The offline metadata is written as a DASH file, and its Uri is then parsed by Media3's
        // own parser.
        Uri uri = ManifestUtils.writeManifestFile(context, "clip1", get(META + "o/clip1"));
        DashManifest manifest = new DashManifestParser().parse(uri, new FileInputStream(new File(uri.getPath())));
        assertEquals(2000, manifest.durationMs);
        List<AdaptationSet> sets = manifest.getPeriod(0).adaptationSets;
        Representation video = sets.get(0).representations.get(0);
        assertEquals(160, video.format.width);
        assertTrue(video.baseUrls.get(0).url.endsWith("/media/clip1/dash/stream0.mp4"));
        assertEquals(832, video.getIndexUri().start);
        // The initialization range's length equals the index range's start, both 832.
        assertEquals(832, video.getInitializationUri().length);
        assertEquals(22050, sets.get(1).representations.get(0).format.sampleRate);
    }

    @Test
    public void manifestDurationsKeepTheirDecimalSeconds() {
        // 1100 ms must keep its fraction as PT1.1S, not be cut to PT1S.
        assertEquals("PT1.1S", ManifestUtils.formatDuration(1100));
    }

    @Test
    public void mediaFilesComeOverHttpWithoutCronet() throws Exception {
        String hls = new JSONObject(get(META + "clip2")).getJSONObject("h6").getString("manifest");
        // The factory is given whatever engine CronetEngineProvider yields. The playlist must
        // still arrive under Robolectric.
        DataSource source = new FallbackDataSource.FallbackDataSourceFactory(
                new CronetEngineProvider(context).engine).createDataSource();
        source.open(new DataSpec(Uri.parse(hls)));
        String playlist = new String(DataSourceUtil.readToEnd(source), "UTF-8");
        source.close();
        assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains("seg1.ts"));
    }

    @Test
    public void metaBecomesPlayerOptionsFromJsonAndFromTheEncodedForm() throws Exception {
        HashMap<String, Object> overrides = new HashMap<>();
        // skipDuration is given in seconds and comes back as 15000 ms.
        overrides.put("skipDuration", 15);
        overrides.put("conserveQualityAcrossSession", true);
        PlayerOption option = new MediaMetadata2(get(META + "clip1")).toPlayerOption("clip1", overrides, null, null);
        PlayerOptions options = option.getPlayerConfig().getOptions();
        assertEquals("#2196F3", options.getPrimaryColor());
        assertEquals("dark", option.getPlayerConfig().getTheme());
        assertEquals(Integer.valueOf(15000), options.getSkipDuration());
        assertEquals(Boolean.TRUE, options.getConserveQualityAcrossSession());
        assertEquals(Arrays.asList(0.5, 1.0, 1.5), options.getPlaybackSpeedOptions());
        assertEquals(Arrays.asList("captions", "speed", "saveOffline", "clearOfflineVideos", "feedback", "aboutPlayer"),
                options.getCollapseInSettings());
        assertEquals(2, option.getChapters().size());
        assertEquals(Long.valueOf(2000), option.getDuration());

        // The offline metadata carries the title too. The third argument becomes the scrubbing
        // preview URL.
        option = new MediaMetadata2(get(META + "o/clip1")).toPlayerOption("clip1", null, "https://example/preview", null);
        assertEquals("Test pattern", option.getTitle());
        assertEquals("https://example/preview", option.getScrubbingPreviewUrl());

        // a player config without options keeps its theme
        option = new MediaMetadata2("{\"playerConfig\": {\"id\": \"p1\", \"theme\": \"light\"}}").toPlayerOption("clip1", null, null, null);
        assertEquals("light", option.getPlayerConfig().getTheme());
    }
}
