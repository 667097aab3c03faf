// Stand-in for the Cast framework's NotificationOptions (play-services-cast-framework): the media
// notification's actions and target activity (no notification is shown here).
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {
    private List<String> actions = new ArrayList<>();
    private int[] compatActionIndices = {};
    private String targetActivityClassName;

    public List<String> getActions() { return actions; }
    public int[] getCompatActionIndices() { return compatActionIndices; }
    public String getTargetActivityClassName() { return targetActivityClassName; }

    public static final class Builder {
        private final NotificationOptions options = new NotificationOptions();

        /**
         * No checks here; the Cast SDK rejects over five actions, over three compact indices or an
         * out-of-range index.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            options.actions = new ArrayList<>(actions);
            options.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public Builder setTargetActivityClassName(String className) { options.targetActivityClassName = className; return this; }
        public NotificationOptions build() { return options; }
    }
}
