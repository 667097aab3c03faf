package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * The wakelock toggle message: whether to enable it. On the channel it travels as a one-element list.
 */
public final class ToggleMessage {
    public final Boolean enable;

    public ToggleMessage(Boolean enable) {
        this.enable = enable;
    }

    public static ToggleMessage fromList(List<?> list) {
        return new ToggleMessage((Boolean) list.get(0));
    }

    public List<Object> toList() {
        return Collections.singletonList(enable);
    }
}
