// Stand-in for the Facebook SDK's app event logger: app events go to the service's servers, so it
// logs nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    /**
     * Empty here; the SDK logs an app activation event.
     */
    public static void activateApp(Application application) {
    }
}
