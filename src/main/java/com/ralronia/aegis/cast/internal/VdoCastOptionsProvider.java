/*
 * Supplies the Cast framework's CastOptions. The notification offers skip-next, play/pause toggle
 * and stop casting, with the second and third in compact view. CustomExpandedControlsActivity
 * serves as both the notification target and the expanded controller. It also sets a custom image
 * picker, disables the media session, and uses launch options that relaunch the receiver app if it
 * is running. No extra session providers are added.
 */
package com.ralronia.aegis.cast.internal;

import android.content.Context;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VdoCastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions.Builder notificationBuilder = new NotificationOptions.Builder();
        List actions = Arrays.asList(new String[]{"com.google.android.gms.cast.framework.action.SKIP_NEXT",
                "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                "com.google.android.gms.cast.framework.action.STOP_CASTING"});
        int[] compatActionIndices = {1, 2};
        if (actions == null) {
            throw new IllegalArgumentException("When setting actions to null, you must also set compatActionIndices to null.");
        }
        // These checks reject fewer actions than compact indices, and any index outside [0,
        // size-1]. With three actions, indices {1, 2} pass, while index 3 would be reported as out
        // of range [0, 2].
        int size = actions.size();
        if (2 > size) {
            Locale locale = Locale.ROOT;
            String message = "Invalid number of compat actions: 2 > " + size + ".";
            throw new IllegalArgumentException(message);
        }
        for (int i = 0; i < 2; i++) {
            int index = compatActionIndices[i];
            if (index < 0 || index >= size) {
                Locale locale = Locale.ROOT;
                // size is decremented only so the message shows the last valid index.
                size--;
                String message = "Index " + index + " in compatActionIndices out of range: [0, " + size + "]";
                throw new IllegalArgumentException(message);
            }
        }
        notificationBuilder.setActions(new ArrayList<>(actions), compatActionIndices);
        notificationBuilder.setTargetActivityClassName(CustomExpandedControlsActivity.class.getName());
        NotificationOptions notificationOptions = notificationBuilder.build();

        CastMediaOptions.Builder mediaBuilder = new CastMediaOptions.Builder();
        mediaBuilder.setImagePicker(new CastImagePicker());
        mediaBuilder.setNotificationOptions(notificationOptions);
        mediaBuilder.setExpandedControllerActivityClassName(CustomExpandedControlsActivity.class.getName());
        // With the media session disabled, the framework does not create its own media session for
        // casting.
        mediaBuilder.setMediaSessionEnabled(false);
        CastMediaOptions castMediaOptions = mediaBuilder.build();

        // Relaunch-if-running restarts the receiver app even when it is already running on the
        // device.
        LaunchOptions launchOptions = new LaunchOptions.Builder().setRelaunchIfRunning(true).build();
        CastOptions.Builder castBuilder = new CastOptions.Builder();
        castBuilder.setLaunchOptions(launchOptions);
        // This is the receiver application ID that the sender launches on the cast device.
        castBuilder.setReceiverApplicationId("YOUR_CAST_APP_ID");
        castBuilder.setCastMediaOptions(castMediaOptions);
        return castBuilder.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the default cast one.
        return null;
    }

    public static class CastImagePicker extends ImagePicker {

        @Override
        public final WebImage onPickImage(MediaMetadata metadata, ImageHints imageHints) {
            // The hint type is read before the metadata check, so imageHints must be non-null.
            int type = imageHints.getType();

            if (metadata == null || !metadata.hasImages()) {
                return null;
            }
            List<WebImage> images = metadata.getImages();
            // A single image is always returned. With several images, type 0 gets the first and
            // any other type the second, so three images and type 1 give images.get(1).
            if (images.size() == 1) {
                return images.get(0);
            } else {
                if (type == 0) {
                    return images.get(0);
                } else {
                    return images.get(1);
                }
            }


        }
    }

}
