// Stand-in for the Facebook SDK (a sign-in and sharing service whose work is its servers): there is
// nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Empty here; the SDK sets itself up from this context.
     */
    public static void sdkInitialize(Context context) {
    }
}
