package com.velleto.android.MoadenSaudia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Where Robolectric's own shadows act otherwise than a device. Its shadows of the tab classes fake
 * the tab host (no tab activity is ever started): the empty ones here let the real classes run,
 * so that MainActivity hosts its five tabs as on a device.
 */
public class DeviceShadows {
    /** The activity of a tab has MainActivity as its parent. */
    @Implements(Activity.class)
    public static class ActivityShadow extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ActivityShadow {
    }

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ActivityGroupShadow {
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    /**
     * A device's PendingIntent keeps a copy of the intent as it was when it was made; Robolectric's
     * keeps the intent itself, which ScheduleNotifications refills for the next alarm.
     */
    @Implements(PendingIntent.class)
    public static class PendingIntentShadow extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }

    /** Else ActivityThread.performLaunchActivity fails on SDK 34 and up. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
    public static class SdkSandboxShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
