/*
 * Kotlin no-argument function that creates a back-navigation object for the captured owner, chosen
 * by kind.
 */
package androidx.activity;

import androidx.navigationevent.DirectNavigationEventInput;

import kotlin.jvm.functions.Function0;

public final class l implements Function0 {

    public final int a;

    public final Object b;

    public l(Object owner, int kind) {
        this.a = kind;
        this.b = owner;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.a;
        Object owner = this.b;
        switch (kind) {
            case 0: {
                ComponentDialog componentDialog = (ComponentDialog) owner;
                int ignored = ComponentDialog.e;
                DirectNavigationEventInput directNavigationEventInput = new DirectNavigationEventInput();
                // Kind 0 registers the new direct input with the dialog's navigation event
                // dispatcher, then returns that same input.
                componentDialog.getNavigationEventDispatcher().b(directNavigationEventInput);
                return directNavigationEventInput;
            }
            case 1: {
                ComponentDialog componentDialog = (ComponentDialog) owner;
                int ignored = ComponentDialog.e;
                // Kind 1 gives a new back-press dispatcher the object j(dialog, 1) as its
                // constructor argument.
                return new OnBackPressedDispatcher(new j(componentDialog, 1));
            }
            default:
            // Other kinds treat the owner as a dispatcher and create its inner event input.
            return ((OnBackPressedDispatcher) owner).new OnBackPressedEventInput();
        }
    }
}
