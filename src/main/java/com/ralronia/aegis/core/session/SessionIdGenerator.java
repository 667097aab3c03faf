/*
 * Singleton holding a fixed per-process id and a replaceable 32-character key that each new
 * AnalyticsSession regenerates and adopts.
 */
package com.ralronia.aegis.core.session;

import java.util.Random;
import java.util.UUID;

public final class SessionIdGenerator {
    public final String sessionId;
    public String sessionKey;
    public static volatile SessionIdGenerator sSelf;
    public static SessionIdGenerator getInstance() {
        if (sSelf == null) {
            synchronized (SessionIdGenerator.class) {
                if (sSelf == null) {
                    sSelf = new SessionIdGenerator();
                }
            }
        }
        return sSelf;
    }

    public SessionIdGenerator() {
        // A UUID string has 36 characters; from index 18 the rest holds two dashes, leaving a
        // 16-character hex id.
        String s = UUID.randomUUID().toString();
        s = s.substring(s.length() / 2).replace("-", "");

        this.sessionId = s;
    }

    public final void generateSessionKey() {
        // Dropping the four dashes leaves exactly 32 hex characters, so the else branch keeps the
        // whole string and the digit padding does not run.
        StringBuilder sb1 = new StringBuilder(UUID.randomUUID().toString());
        StringBuilder sb = new StringBuilder(sb1.toString().replace("-", ""));
        if (sb.length() < 32) {
            while (sb.length() < 32) {
                sb.append(new Random().nextInt(10));
            }
        } else {
            sb = new StringBuilder(sb.substring(0, 32));
        }
        this.sessionKey = sb.toString();
    }
}
