/*
 * Adapts a WorkSpecDao_Impl to a one-argument function over a HashMap, choosing which of two of
 * its methods to call from a selector fixed at construction.
 */
package androidx.work.impl.model;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WorkSpecDaoDispatcher implements Function1 {
    public final int selector;
    public final WorkSpecDao_Impl dao;

    public WorkSpecDaoDispatcher(WorkSpecDao_Impl workSpecDao_Impl, int i) {
        this.selector = i;
        this.dao = workSpecDao_Impl;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Only 0 selects G; every other selector, negatives included, calls F.
        switch (selector) {
            case 0:
                this.dao.G((HashMap) obj);
                return Unit.INSTANCE;
            default:
                this.dao.F((HashMap) obj);
                return Unit.INSTANCE;
        }
    }
}
