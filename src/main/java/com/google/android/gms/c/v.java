/*
 * Runs the subclass's a() once after a chosen delay, using one Handler on the owner's main looper
 * that every instance shares and that d() creates on first use. a(long) cancels any earlier post,
 * records a time reading from the owner in d and posts the runnable. When the runnable runs on the
 * main thread, it passes itself to the owner's h().a(). When it runs on another thread, it clears
 * d and calls a() only if a post was still pending and e is set.
 */
package com.google.android.gms.c;

import android.os.Handler;
import android.os.Looper;

abstract class v {
    /**
     * d() creates this once, under a class-wide lock with a second null check; volatile lets other
     * threads see the new reference.
     */
    private static volatile Handler b;
    /**
     * Zero means nothing is pending; b() tests it, and both c() and the runnable set it back to
     * zero.
     */
    private volatile long d;
    private final ap a;
    private boolean e;
    private final Runnable c;

    v(ap owner) {
        com.google.android.gms.common.internal.c.a(owner);
        this.a = owner;
        this.e = true;
        this.c = new Runnable() {
            @Override
            public void run() {
                // Hand the work off when called on the main thread
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    v.this.a.h().a(this);
                } else {
                    boolean wasScheduled = v.this.b();
                    v.this.d = 0L;
                    // b() is read before d is cleared, so a c() call that lands between the post
                    // and the run leaves wasScheduled false and a() is skipped.
                    if (wasScheduled && v.this.e) {
                        v.this.a();
                    }

                }
            }
        };
    }

    private Handler d() {
        Handler current;
        if (b != null) {
            current = b;
        } else {
            synchronized (v.class) {
                if (b == null) {
                    b = new Handler(this.a.r().getMainLooper());
                }

                current = b;
            }
        }

        return current;
    }

    public abstract void a();

    /**
     * Because c() runs first, at most one post is outstanding and a negative delay only cancels;
     * a(500) records the time and posts the runnable 500 ms ahead.
     */
    public void a(long delayMillis) {
        this.c();
        if (delayMillis >= 0L) {
            this.d = this.a.s().a();
            if (!this.d().postDelayed(this.c, delayMillis)) {
                this.a.f().x().a("Failed to schedule delayed post. time", Long.valueOf(delayMillis));
            }

        }
    }

    public boolean b() {
        return this.d != 0L;
    }

    public void c() {
        this.d = 0L;
        this.d().removeCallbacks(this.c);
    }
}
