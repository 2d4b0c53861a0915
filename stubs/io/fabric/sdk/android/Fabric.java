// Stand-in for Fabric: starting a kit is only logged; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.d("Fabric", "started " + kits.length + " kit(s) locally");
    }
}
