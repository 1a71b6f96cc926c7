// Stand-in for Google Maps' UI settings (see MapView): nothing is drawn, so nothing is kept.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
