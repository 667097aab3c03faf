/*
 * Handles one Flutter channel message per call and replies with a list. Kind 0 calls toggle and
 * any other kind calls isEnabled. A success reply holds one element, null for toggle or the
 * isEnabled result otherwise. A Throwable from the call is turned into the reply list by wrapError
 * and is not rethrown.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.Collections;
import java.util.List;

public final class WakelockMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int kind;
    public final WakelockPlusApi api;

    public WakelockMessageHandler(WakelockPlusApi api, int kind) {
        this.kind = kind;
        this.api = api;
    }

    @Override public final void onMessage(Object o, BasicMessageChannel.Reply reply) {
        int kind = this.kind;
        WakelockPlusApi api = this.api;
        switch (kind) {
            case 0:
                WakelockPlusApi.Companion companion = WakelockPlusApi.Companion.INSTANCE;
                // The message must be a List whose first element is a ToggleMessage; these casts
                // and the get sit outside the try, so their failures propagate instead of being
                // wrapped into a reply.
                List list = (List) o;
                ToggleMessage arg1 = (ToggleMessage) list.get(0);
                List results;
                try {
                    api.toggle(arg1);
                    // singletonList(null) is an immutable one-element list that holds null.
                    results = Collections.singletonList(null);
                } catch (Throwable throwable) {
                    results = WakelockPlusMessagesPigeonUtils.wrapError(throwable);
                }
                reply.reply(results);
                return;
            default:
                WakelockPlusApi.Companion companion2 = WakelockPlusApi.Companion.INSTANCE;
                List list2;
                try {
                    list2 = Collections.singletonList(api.isEnabled());
                } catch (Throwable th) {
                    list2 = WakelockPlusMessagesPigeonUtils.wrapError(th);
                }
                reply.reply(list2);
                return;
        }
    }
}
