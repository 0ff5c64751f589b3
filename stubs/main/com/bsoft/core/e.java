package com.bsoft.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the app maker's native ad (not served by any registry): no ad ever loads, so a load
 * reports failure to the listener, on the main thread.
 */
public class e {
    /** The error code for "no ad". */
    public static final int NO_FILL = 3;
    private b listener;

    public interface b {
        /** An ad loaded into the container. */
        void a();

        /** No ad loaded; the argument is the error code. */
        void a(int errorCode);
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.a(NO_FILL);
        });
    }

    public void a(b listener) {
        this.listener = listener;
    }

    public static class a_2 {
        public a_2(Context context) {
        }

        public a_2 a(FrameLayout container) {
            return this;
        }

        public a_2 a(int layoutId) {
            return this;
        }

        public a_2 a(String adUnitId) {
            return this;
        }

        public e a() {
            return new e();
        }
    }
}
