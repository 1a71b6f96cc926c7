// Stand-in for the Cast SDK's remote display service, which no served jar holds with the members
// that NotificationSettingsTask and RemoteDisplayEndedCallback call. No job of the app reaches
// these: the settings are only kept, and the log line goes to Android's log.
package com.google.android.gms.cast;

import android.util.Log;

public class CastRemoteDisplayLocalService {
    public static class NotificationSettings {
    }

    public static final class Logger {
        public void zzb(String message) {
            Log.d("CastRemoteDisplay", message);
        }
    }

    static final Logger zzaps = new Logger();
    private static boolean sessionActive;
    private NotificationSettings notificationSettings;

    static void access$5400(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    static void access$4900(boolean active) {
        sessionActive = active;
    }
}
