package com.payu.ui.viewmodel;

/** Stand-in for PayU CheckoutPro's one-shot LiveData event: its content is handed out once. */
public class Event<T> {
    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (handled) return null;
        handled = true;
        return content;
    }
}
