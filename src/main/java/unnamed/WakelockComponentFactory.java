/*
 * Supplier whose kind, fixed at construction, picks what invoke returns: kind 0 gives a new
 * messages codec, 1 and 2 give the create() results of Alignment and Size, and any other value
 * gives VerticalAlignment.create().
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class WakelockComponentFactory implements Function0 {
    public final int kind;

    public WakelockComponentFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                WakelockPlusApi.Companion companion = WakelockPlusApi.Companion.INSTANCE;
                return new WakelockPlusMessagesPigeonCodec();
            case 1:
                return Alignment.create();
            case 2:
                return Size.create();
            default:
                return VerticalAlignment.create();
        }
    }
}
