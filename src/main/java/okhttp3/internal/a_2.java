/*
 * Thread factory that gives every new thread the same fixed name and the daemon flag passed at
 * construction.
 */
package okhttp3.internal;

import java.util.concurrent.ThreadFactory;

public final class a_2 implements ThreadFactory {

    public final String a;
    public final boolean b;

    public a_2(String name, boolean daemon) {
        this.a = name;
        this.b = daemon;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread result = new Thread(runnable, a);
        // Daemon threads don't keep the JVM alive once the other threads end.
        result.setDaemon(b);
        return result;
    }
}
