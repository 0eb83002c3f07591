// Stand-in for Fabric (io.fabric.sdk.android.Fabric): starts the kits it is given and hands them out by class.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Fabric {
    private static final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            kits.add(kit);
            kit.onStart(context.getApplicationContext());
        }
    }

    /** The last started kit of that class, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
        for (int i = kits.size() - 1; i >= 0; i--) {
            if (kitClass.isInstance(kits.get(i))) {
                return kitClass.cast(kits.get(i));
            }
        }
        return null;
    }
}
