// Stand-in for Play Services' analytics owner (com.google.android.gms.c.ap): its context, a clock,
// a background worker and a logger.
package com.google.android.gms.c;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ap {
    private final Context context;
    private final Clock clock = new Clock();
    private final Worker worker = new Worker();
    private final Logger logger = new Logger();

    public ap(Context context) {
        this.context = context;
    }

    /** The context. */
    public Context r() {
        return context;
    }

    /** The clock. */
    public Clock s() {
        return clock;
    }

    /** The background worker. */
    public Worker h() {
        return worker;
    }

    /** The logger. */
    public Logger f() {
        return logger;
    }

    public static class Clock {
        /** The current time in ms. */
        public long a() {
            return System.currentTimeMillis();
        }
    }

    public static class Worker {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        /** Runs the runnable on a background thread. */
        public void a(Runnable runnable) {
            executor.execute(runnable);
        }
    }

    public static class Logger {
        private final Channel warning = new Channel();

        /** The warning channel. */
        public Channel x() {
            return warning;
        }
    }

    public static class Channel {
        public void a(String message, Object value) {
            Log.w("ap", message + ": " + value);
        }
    }
}
