/*
 * Holds a service and a settings object so that running this Runnable, on whatever thread executes
 * it, hands both to CastRemoteDisplayLocalService.access$5400.
 */
package com.google.android.gms.cast;

final class NotificationSettingsTask implements Runnable {

    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    NotificationSettingsTask(CastRemoteDisplayLocalService service,
                             CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.service = service;
        this.settings = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5400(service,
                settings);
    }
}
