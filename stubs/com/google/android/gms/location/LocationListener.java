// Stand-in for Google Play services com.google.android.gms.location.LocationListener: the interface OneSignal 3.6.4
// links against.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
