/*
 * Declares the JNI entry points into the native game engine, loading its library once when the
 * class is first used. Each method takes the activity, and in the activity the engine is driven
 * through them: setup first, then input, lifecycle and save calls. Facebook state and profile
 * updates, photo results and leaderboard records follow, with records added between begin and end
 * calls and each sync closed by leaderboardSyncDone.
 */
package com.bravetia.forestspirit;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

public class ForestSpiritNative {
    static {
        // Runs in the static initializer, so the first call into this class loads the library; a
        // failed load fails class initialization.
        System.loadLibrary("ForestSpirit-lib");
    }
    /**
     * The activity passes its files directory path and asset manager before the layout is
     * inflated.
     */
    public static native void setup(ForestSpiritActivity activity, String filesDir, AssetManager assetManager);
    public static native boolean init(ForestSpiritActivity activity, int screenWidth, int screenHeight);
    public static native boolean postInit(ForestSpiritActivity activity, int screenWidth, int screenHeight);
    public static native void step(ForestSpiritActivity activity);
    public static native void pointerDown(ForestSpiritActivity activity, float x, float y, int finger);
    public static native void pointerUp(ForestSpiritActivity activity, float x, float y, int finger, boolean notify);
    public static native void pointerMove(ForestSpiritActivity activity, float x, float y, int finger);
    public static native void resize(ForestSpiritActivity activity, int w, int h);
    public static native void postResize(ForestSpiritActivity activity, int w, int h);
    public static native void invalidateRenderer(ForestSpiritActivity activity);
    public static native void renderLoading(ForestSpiritActivity activity, int width, int height);
    public static native void connectionAvailable(ForestSpiritActivity activity);
    public static native void save(ForestSpiritActivity activity);
    public static native boolean backButton(ForestSpiritActivity activity);
    public static native void menuButton(ForestSpiritActivity activity);
    public static native void setFacebookProfileName(ForestSpiritActivity activity, String name, String id);
    public static native void setFacebookProfilePicture(ForestSpiritActivity activity, Bitmap pictureBitmap);
    /**
     * The activity sends 0 after logout, cancel or error, 1 when a login starts, and 2 once a
     * profile exists.
     */
    public static native void setFacebookState(ForestSpiritActivity activity, int state);
    public static native void beginUpdateLeaderboards(ForestSpiritActivity activity);
    /**
     * scoreType is 1 for all-time and 0 for weekly records, as sent by syncLeaderboards.
     */
    public static native void addLeaderboardRecord(ForestSpiritActivity activity, String mapName, int scoreType, String facebookId, String name, int score, int wave, int rank);
    public static native void endUpdateLeaderboards(ForestSpiritActivity activity);
    public static native void enableLeaderboardsRefresh(ForestSpiritActivity activity);
    public static native void disableLeaderboardsRefresh(ForestSpiritActivity activity);
    /**
     * The activity reports 2 for a logged-in sync, 1 for an anonymous one and 0 on failure.
     */
    public static native void leaderboardSyncDone(ForestSpiritActivity activity, int result);
    public static native void updatePhoto(ForestSpiritActivity activity, String id, Bitmap pictureBitmap);
}
