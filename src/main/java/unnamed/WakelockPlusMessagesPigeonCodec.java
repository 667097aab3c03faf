/*
 * Extends the Flutter standard codec with one custom type tag, 129, for ToggleMessage. Reading and
 * writing use the same tag, so a message survives the round trip.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * The wakelock messages' codec: the standard codec plus ToggleMessage as type 129.
 */
public class WakelockPlusMessagesPigeonCodec extends StandardMessageCodec {
    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        if (type == (byte) 129) {
            Object value = readValue(buffer);
            // The payload is the one-element list from toList, and a null payload decodes to null
            // rather than a ToggleMessage.
            return value == null ? null : ToggleMessage.fromList((List<?>) value);
        }
        return super.readValueOfType(type, buffer);
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof ToggleMessage) {
            // The tag byte goes first, then the list is written as an ordinary standard-codec
            // value.
            stream.write(129);
            writeValue(stream, ((ToggleMessage) value).toList());
        } else {
            super.writeValue(stream, value);
        }
    }
}
