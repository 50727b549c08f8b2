/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): nothing is served, so
 * every load answers later with no fill.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Answers the listener, if any, on the main thread after the caller returns. */
    static void answerNoFill(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
