// Stand-in for the Facebook SDK, only what ForestSpiritActivity calls: no sign-in service is here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    // The stand-in's answers are immediate, so no activity result carries one
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
