/*
 * When a remote display session ends, puts the status code into a message passed to
 * CastRemoteDisplayLocalService.zzaps and then calls access$4900 with false.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

final class RemoteDisplayEndedCallback implements
        CastRemoteDisplay.CastRemoteDisplaySessionCallbacks {

    RemoteDisplayEndedCallback(CastRemoteDisplayLocalService service) {
    }

    /**
     * The remote display is ended.
     */
    @Override
    public final void onRemoteDisplayEnded(Status status) {
        CastRemoteDisplayLocalService.zzaps.zzb(String.format(
                "Cast screen has ended: %d", status.getStatusCode()));
        CastRemoteDisplayLocalService.access$4900(false);
    }
}
