// Stand-in for Google Maps' marker icon (see maps.MapView): nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
