/*
 * A do-nothing dynamic: init has no effect and it names no Unity callback object.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;

public class EmptyDynamic extends BaseDynamic {
        @Override
        public void init(Activity activity) {
                // NO OP
        }

        @Override
        public String getU3dCallbackObj() {
                return null;
        }
}
