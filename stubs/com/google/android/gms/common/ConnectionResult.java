// Stand-in for Google Play services com.google.android.gms.common.ConnectionResult: the bare type OneSignal 3.6.4
// links against.
package com.google.android.gms.common;

public class ConnectionResult {
}
