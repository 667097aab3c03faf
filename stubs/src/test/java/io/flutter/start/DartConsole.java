// Stand-in for the Flutter engine's Dart side and for the system around the app: the start program.
// It launches MainActivity under Robolectric, reads lines from standard input and prints what the
// app answers and sends. README.md lists the lines it takes.
package io.flutter.start;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.pellenex.thememetv.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.platform.PlatformView;

import static org.robolectric.Shadows.shadowOf;

public class DartConsole {
    /** Encodes a JSON object with a "$type" (128 up) as that custom type followed by its "values". */
    static final class DartCodec extends StandardMessageCodec {
        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            // A map whose "$type" is an Integer is written as that type byte followed by its
            // "values", where StandardMessageCodec alone would write it as an ordinary map; for
            // example {"$type":129,"values":[1]} becomes byte 129, then the list [1]. stream.write
            // keeps only the low 8 bits, so a "$type" of 300 goes out as 44.
            if (value instanceof Map && ((Map<?, ?>) value).get("$type") instanceof Integer) {
                stream.write((Integer) ((Map<?, ?>) value).get("$type"));
                writeValue(stream, ((Map<?, ?>) value).get("values"));
            } else {
                super.writeValue(stream, value);
            }
        }

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // Type bytes from 128 up decode here to a map holding "$type" and the following value
            // under "values", which mirrors writeValue. StandardMessageCodec alone throws
            // IllegalArgumentException ("Message corrupted") for a type it does not know.
            if ((type & 0xff) < 128) {
                return super.readValueOfType(type, buffer);
            }
            Map<String, Object> custom = new HashMap<>();
            custom.put("$type", type & 0xff);
            custom.put("values", readValue(buffer));
            return custom;
        }
    }

    private static final DartCodec CODEC = new DartCodec();
    private static final StandardMethodCodec METHODS = new StandardMethodCodec(CODEC);

    private final ActivityController<? extends Activity> controller;
    private final FlutterEngine engine;
    private final Consumer<String> out;
    private final Set<String> streams = new HashSet<>();
    private boolean inPictureInPicture;
    private int nextViewId;
    private final Map<Integer, PlatformView> shownViews = new HashMap<>();
    private final Set<android.view.View> surfaces = new HashSet<>();

    public DartConsole(ActivityController<? extends Activity> controller, FlutterEngine engine, Consumer<String> out) {
        this.controller = controller;
        this.engine = engine;
        this.out = out;
        engine.getDartExecutor().setDartSide(this::fromPlatform);
        // The built app's manifest has Play services' version entry (merged from
        // play-services-basement), which the player's Cast check reads, and the Cast options
        // provider entry (as the tests give it, see the README's Casting section); Robolectric
        // merges no library manifests, so the package manager is given them here.
        android.content.pm.PackageInfo info = shadowOf(controller.get().getPackageManager())
                .getInternalMutablePackageInfo(controller.get().getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new android.os.Bundle();
        }
        info.applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
        info.applicationInfo.metaData.putString(com.google.android.gms.cast.framework.CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY,
                com.ralronia.aegis.cast.internal.VdoCastOptionsProvider.class.getName());
        // the device's own codecs, so the player selects tracks
        decoders();
    }

    /** The device's AVC and AAC decoders, which Robolectric's codec list lacks. */
    public static void decoders() {
        MediaCodecInfo.CodecProfileLevel avc = new MediaCodecInfo.CodecProfileLevel();
        avc.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        avc.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        MediaCodecInfo.CodecProfileLevel aac = new MediaCodecInfo.CodecProfileLevel();
        aac.profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {avc})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 1))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {aac}).build()).build());
        // what they decode: the frames as they come (bigger than the shadow's 512 bytes), and
        // for each AAC frame its 1024 samples of silence
        ShadowMediaCodec.addDecoder("device.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("device.aac.decoder", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    private int channels = 1;

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface surface,
                            android.media.MediaCrypto crypto, int flags) {
                        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        in.position(in.limit());
                        out.put(new byte[1024 * 2 * channels]);
                    }
                }));
        // media3 keeps the codec lists that earlier players read
        androidx.media3.exoplayer.mediacodec.MediaCodecUtil.clearDecoderInfoCache();
    }

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs the console inside Robolectric's sandbox, as JUnit runs a test there, on the tests'
     * device: its Widevine DRM and Google Play services.
     */
    @RunWith(RobolectricTestRunner.class)
    @org.robolectric.annotation.Config(shadows = {com.ralronia.standin.WidevineDevice.class,
            com.ralronia.standin.GooglePlayServicesShadow.class})
    public static class Start {
        @Test
        public void run() throws Exception {
            // The video platform's servers, on this machine.
            com.ralronia.standin.PlatformServer.start();
            // WorkManager, as the startup provider merged from work-runtime starts it in the built app.
            androidx.work.WorkManager.initialize(org.robolectric.RuntimeEnvironment.getApplication(),
                    new androidx.work.Configuration.Builder().build());
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            DartConsole console = new DartConsole(controller, controller.get().getFlutterEngine(), System.out::println);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
                console.handle(line);
                System.out.flush();
            }
            controller.pause().stop().destroy();
        }
    }

    /** Carries out one line, then lets the main looper run what it posted. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+", 4);
        try {
            switch (words[0]) {
                case "":
                case "#":
                    break;
                case "call":
                    call(words[1], words[2], words.length > 3 ? json(words[3]) : null);
                    break;
                case "send":
                    send(words[1], words.length > 2 ? json(line.trim().split("\\s+", 3)[2]) : null);
                    break;
                case "listen":
                    streams.add(words[1]);
                    call(words[1], "listen", words.length > 2 ? json(line.trim().split("\\s+", 3)[2]) : null);
                    break;
                case "view":
                    view(words[1], words.length > 2 ? json(line.trim().split("\\s+", 3)[2]) : null);
                    break;
                case "dispose":
                    dispose(Integer.parseInt(words[1]));
                    break;
                case "leave":
                    controller.userLeaving();
                    break;
                case "pip-close":
                    // Robolectric's moveTaskToBack does nothing once the task was moved back
                    ReflectionHelpers.setField(shadowOf(controller.get()), "isTaskMovedToBack", false);
                    controller.get().moveTaskToBack(true);
                    break;
                case "wait":
                    waitFor(Long.parseLong(words[1]));
                    break;
                default:
                    if (!words[0].startsWith("#")) {
                        out.accept("?? unknown line: " + line.trim());
                    }
            }
        } catch (RuntimeException | JSONException e) {
            out.accept("!! " + e);
        }
        settle();
    }

    private void call(String channel, String method, Object arguments) {
        engine.getDartExecutor().handleMessageFromDart(channel,
                METHODS.encodeMethodCall(new MethodCall(method, arguments)), reply -> {
                    if (reply == null) {
                        out.accept("-> not implemented");
                        return;
                    }
                    try {
                        out.accept("-> " + toJson(METHODS.decodeEnvelope(reply)));
                    } catch (FlutterException e) {
                        out.accept("-> error " + e.code + ": " + e.getMessage()
                                + (e.details == null ? "" : " " + toJson(e.details)));
                    }
                });
    }

    private void send(String channel, Object message) {
        engine.getDartExecutor().handleMessageFromDart(channel, CODEC.encodeMessage(message),
                reply -> out.accept("-> " + (reply == null ? "null" : toJson(CODEC.decodeMessage(reply)))));
    }

    private void view(String type, Object params) {
        int id = nextViewId++;
        PlatformView view = engine.getPlatformViewsController().createView(controller.get(), id, type,
                params == null ? null : CODEC.encodeMessage(params));
        if (view == null) {
            out.accept("-> no view type " + type);
            return;
        }
        android.view.ViewGroup container = controller.get().findViewById(
                io.flutter.embedding.android.FlutterFragmentActivity.FRAGMENT_CONTAINER_ID);
        container.addView(view.getView());
        shownViews.put(id, view);
        out.accept("-> view " + id);
    }

    /** Dart disposes platform view id: it leaves the screen, then is disposed. */
    private void dispose(int id) {
        PlatformView view = shownViews.remove(id);
        if (view != null) {
            ((android.view.ViewGroup) view.getView().getParent()).removeView(view.getView());
        }
        engine.getPlatformViewsController().disposeView(id);
        out.accept("-> null");
    }

    /**
     * Robolectric makes no surfaces, so the system part is played here: each SurfaceView on screen is
     * told once that its surface was created. Returns whether any was.
     */
    private boolean createSurfaces(android.view.View view) {
        boolean created = false;
        if (view instanceof android.view.SurfaceView) {
            if (surfaces.add(view)) {
                org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                        ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view))
                                .getFakeSurfaceHolder();
                for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
                created = true;
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                created |= createSurfaces(group.getChildAt(i));
            }
        }
        return created;
    }

    private void fromPlatform(String channel, ByteBuffer message, io.flutter.plugin.common.BinaryMessenger.BinaryReply reply) {
        if (streams.contains(channel)) {
            if (message == null) {
                out.accept("<- " + channel + " end of stream");
            } else {
                try {
                    out.accept("<- " + channel + " event " + toJson(METHODS.decodeEnvelope(message)));
                } catch (FlutterException e) {
                    out.accept("<- " + channel + " error " + e.code + ": " + e.getMessage());
                }
            }
        } else {
            MethodCall call = METHODS.decodeMethodCall(message);
            out.accept("<- " + channel + " " + call.method + " " + toJson(call.arguments));
        }
        // Every message from the app gets a null reply. For a method call the app made with a
        // result callback, Flutter's MethodChannel takes a null reply as notImplemented, so the
        // app never receives a success result or an error. A Dart side that has a handler for the
        // method would answer with that handler's result instead.
        reply.reply(null);
    }

    /** Plays the system: tells the activity when it has entered or left picture-in-picture. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        if (createSurfaces(activity.getWindow().getDecorView())) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (activity.isInPictureInPictureMode() != inPictureInPicture) {
            inPictureInPicture = !inPictureInPicture;
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchPictureInPictureModeChanged",
                    ClassParameter.from(boolean.class, inPictureInPicture),
                    ClassParameter.from(Configuration.class, activity.getResources().getConfiguration()));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // the app's clock moves on with the real one
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static Object json(String text) throws JSONException {
        return fromJson(new JSONTokener(text).nextValue());
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }
}
