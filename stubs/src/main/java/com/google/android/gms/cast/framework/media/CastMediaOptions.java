// Stand-in for the Cast framework's CastMediaOptions (play-services-cast-framework): the image
// picker, notification and expanded controller activity of cast media.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private ImagePicker imagePicker;
    private NotificationOptions notificationOptions;
    private String expandedControllerActivityClassName;
    private boolean mediaSessionEnabled = true;

    public ImagePicker getImagePicker() { return imagePicker; }
    public NotificationOptions getNotificationOptions() { return notificationOptions; }
    public String getExpandedControllerActivityClassName() { return expandedControllerActivityClassName; }
    public boolean getMediaSessionEnabled() { return mediaSessionEnabled; }

    public static final class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setImagePicker(ImagePicker picker) { options.imagePicker = picker; return this; }
        public Builder setNotificationOptions(NotificationOptions notification) { options.notificationOptions = notification; return this; }
        public Builder setExpandedControllerActivityClassName(String className) { options.expandedControllerActivityClassName = className; return this; }
        /**
         * Only stored here: no media session is made, unlike the Cast framework with this true.
         */
        public Builder setMediaSessionEnabled(boolean enabled) { options.mediaSessionEnabled = enabled; return this; }
        public CastMediaOptions build() { return options; }
    }
}
