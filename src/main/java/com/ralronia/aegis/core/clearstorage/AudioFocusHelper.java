/*
 * Requests and releases media playback audio focus for one listener. On API 26 and later it uses
 * an AudioFocusRequest built in the constructor, and below that it uses the listener-based legacy
 * calls. The AudioManager is held weakly, so once it is collected both calls do nothing and
 * requestFocus reports false. Call abandonFocus after a successful requestFocus to give focus
 * back.
 */
package com.ralronia.aegis.core.clearstorage;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class AudioFocusHelper {
    public final WeakReference<AudioManager> audioManagerRef;
    public final AudioManager.OnAudioFocusChangeListener focusListener;
    public AudioFocusRequest focusRequest;

    public AudioFocusHelper(final @NonNull Context context, final @NonNull AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManagerRef = new WeakReference<>(audioManager);
        focusListener = audioFocusChangeListener;
        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Delayed gain is accepted, so the system may answer with a delayed result, which
            // requestFocus reports as false; the listener is then told when focus arrives.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener).build();
        }
    }

    public final void abandonFocus() {
        if (audioManagerRef != null && audioManagerRef.get() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                audioManagerRef.get().abandonAudioFocusRequest(focusRequest);
            else {
                audioManagerRef.get().abandonAudioFocus(focusListener);
            }
        }
    }

    public final boolean requestFocus() {
        boolean isFocusGranted = false;
        if (audioManagerRef != null && audioManagerRef.get() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                isFocusGranted = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManagerRef.get().requestAudioFocus(focusRequest));
            else {
                // The legacy path asks for permanent gain on the music stream, with the same
                // listener that abandonFocus later releases.
                isFocusGranted = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManagerRef.get().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN));
            }
        }
        return isFocusGranted;
    }

}
