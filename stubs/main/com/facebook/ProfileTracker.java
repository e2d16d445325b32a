// Stand-in for the Facebook SDK, only what ForestSpiritActivity calls: no sign-in service is here.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
    static final List<ProfileTracker> tracking = new CopyOnWriteArrayList<>();

    // Tracks from construction until stopTracking
    public ProfileTracker() {
        tracking.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        tracking.remove(this);
    }
}
