package ru.caltanex.crim.presentation.view.extensions.stribog;

import java.security.Provider;

/**
 * Makes MessageDigest.getInstance("Stribog512") and ("Stribog256") available once added to Security.
 */
public class StribogProvider extends Provider {

    public StribogProvider() {
        super("Stribog", 1.0, "GOST R 34.11-2012 digests");
        // Values come from Class.getName(), so a renamed or moved class stays registered. The keys
        // are what getInstance looks up.
        put("MessageDigest.Stribog512", Stribog512.class.getName());
        put("MessageDigest.Stribog256", Stribog256.class.getName());
    }
}
