package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * The wakelock API that Dart calls; Companion sets its handlers up on their message channels.
 */
public interface WakelockPlusApi {
    void toggle(ToggleMessage msg);

    Boolean isEnabled();

    final class Companion {
        public static final Companion INSTANCE = new Companion();
        private static final String PREFIX = "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.";

        private MessageCodec<Object> codec;

        private Companion() {
        }

        public MessageCodec<Object> getCodec() {
            if (codec == null) {
                codec = new WakelockPlusMessagesPigeonCodec();
            }
            return codec;
        }

        /** Handles toggle and isEnabled with api, or stops handling them when api is null. */
        public void setUp(BinaryMessenger binaryMessenger, WakelockPlusApi api) {
            new BasicMessageChannel<>(binaryMessenger, PREFIX + "toggle", getCodec())
                    .setMessageHandler(api == null ? null : new WakelockMessageHandler(api, 0));
            new BasicMessageChannel<>(binaryMessenger, PREFIX + "isEnabled", getCodec())
                    .setMessageHandler(api == null ? null : new WakelockMessageHandler(api, 1));
        }
    }
}
