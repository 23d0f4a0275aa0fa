/*
 * Creates each platform dynamic, initialises it with the host activity and registers it in a map
 * keyed by its class's fully qualified name, so callers can look up a dynamic by class name.
 * Firebase, Facebook, game sign-in and Instagram get fresh instances, while billing uses the
 * shared instance from getInstance.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;

import com.beltador.androidplugin.platform.dynamics.googlepay.GoogleBillingClient;

import java.util.HashMap;
import java.util.Map;

public class Dynamic$$Wrap {

    public static Map <String, BaseDynamic> getAllDynamicClazz(Activity activity) {
        Map <String, BaseDynamic> map = new HashMap <String, BaseDynamic>();

        FirebaseDynamic firebaseDynamic = new FirebaseDynamic();
        firebaseDynamic.init(activity);
        map.put(FirebaseDynamic.class.getName(), firebaseDynamic);

        FacebookDynamic facebookDynamic = new FacebookDynamic();
        facebookDynamic.init(activity);
        map.put(FacebookDynamic.class.getName(), facebookDynamic);

        GamePlayerDynamic gamePlayerDynamic = new GamePlayerDynamic();
        gamePlayerDynamic.init( activity );
        map.put(GamePlayerDynamic.class.getName(), gamePlayerDynamic);

        // This is a singleton, so repeated calls to getAllDynamicClazz run init again on the same
        // billing object rather than creating a new one.
        GoogleBillingClient googleBillingClient = GoogleBillingClient.getInstance();
        googleBillingClient.init( activity );
        map.put(GoogleBillingClient.class.getName(), googleBillingClient);

        InstagramDynamic instagramDynamic = new InstagramDynamic();
        instagramDynamic.init( activity );
        map.put(InstagramDynamic.class.getName(), instagramDynamic);

        return map;
    }
}
