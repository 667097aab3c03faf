package com.ralronia.aegis.cast.internal;

import android.content.Context;
import android.os.IBinder;

import androidx.compose.foundation.gestures.k;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.cast.framework.media.zzd;
import com.google.android.gms.cast.framework.zzj;
import com.google.android.gms.cast.framework.zzl;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.internal.cast.zzgn;
import com.google.android.gms.internal.cast.zzgo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VdoCastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions.Builder notificationBuilder = new NotificationOptions.Builder();
        // Compat indices 1 and 2 pick TOGGLE_PLAYBACK and STOP_CASTING for the compact
        // notification.
        List actions = Arrays.asList(new String[]{"com.google.android.gms.cast.framework.action.SKIP_NEXT",
                "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                "com.google.android.gms.cast.framework.action.STOP_CASTING"});
        int[] compatActionIndices = {1, 2};
        if (actions == null) {
            throw new IllegalArgumentException("When setting actions to null, you must also set compatActionIndices to null.");
        }
        int size = actions.size();
        // Exactly two compat indices are used, so the action list needs at least two entries.
        if (2 > size) {
            Locale locale = Locale.ROOT;
            String message = k.j(size, "Invalid number of compat actions: 2 > ", ".");
            throw new IllegalArgumentException(message);
        }
        // Each index must lie in [0, size-1]. With three actions, that range is [0, 2]. The
        // decrement only shapes the error message.
        for (int i = 0; i < 2; i++) {
            int index = compatActionIndices[i];
            if (index < 0 || index >= size) {
                Locale locale = Locale.ROOT;
                size--;
                String message = k.i(index, size, "Index ", " in compatActionIndices out of range: [0, ", "]");
                throw new IllegalArgumentException(message);
            }
        }
        notificationBuilder.b = new ArrayList<>(actions);
        // A copy is stored, so the builder does not share the local array.
        notificationBuilder.c = Arrays.copyOf(compatActionIndices, 2);
        notificationBuilder.a = CustomExpandedControlsActivity.class.getName();
        NotificationOptions notificationOptions = notificationBuilder.a();

        CastMediaOptions.Builder mediaBuilder = new CastMediaOptions.Builder();
        mediaBuilder.b = new CastImagePicker();
        mediaBuilder.c = notificationOptions;
        // The same activity is the target for both the notification and the media options.
        mediaBuilder.a = CustomExpandedControlsActivity.class.getName();
        ImagePicker imagePicker = mediaBuilder.b;
        zzd pickerImpl = imagePicker == null ? null : imagePicker.a;
        CastMediaOptions mediaOptions = new CastMediaOptions("com.google.android.gms.cast.framework.media.MediaIntentReceiver",
                mediaBuilder.a, (IBinder) pickerImpl, mediaBuilder.c, false, mediaBuilder.d);

        LaunchOptions launchOptions = new LaunchOptions.Builder().a;
        launchOptions.c = true;
        CastOptions.Builder castBuilder = new CastOptions.Builder();
        castBuilder.c = launchOptions;
        castBuilder.a = "YOUR_CAST_APP_ID";
        // Builds the final CastOptions from the builder fields and the library's default zzj and
        // zzl values.
        CastMediaOptions castMediaOptions = (CastMediaOptions) zzgn.zzc(mediaOptions).zza(CastOptions.u);
        zzj zzjDefault = CastOptions.s;
        zzgo.zzc(zzjDefault, "use Optional.orNull() instead of Optional.or(null)");
        zzl zzlDefault = CastOptions.t;
        zzgo.zzc(zzlDefault, "use Optional.orNull() instead of Optional.or(null)");
        return new CastOptions(castBuilder.a, castBuilder.b, false, castBuilder.c, castBuilder.d, castMediaOptions,
                castBuilder.e, castBuilder.f, false, false, false, castBuilder.g, castBuilder.h, false, zzjDefault,
                zzlDefault, false, false);
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No extra session providers are supplied.
        return null;
    }

    public static class CastImagePicker extends ImagePicker {

        @Override
        public final WebImage b(MediaMetadata metadata, ImageHints imageHints) {
            int type = imageHints.a;

            if (metadata == null || !metadata.z0()) {
                return null;
            }
            List<WebImage> images = metadata.a;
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
