/*
 * Stand-in for the crash-report service's kit loader, which no registry serves: see README. It
 * accepts the kits and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
