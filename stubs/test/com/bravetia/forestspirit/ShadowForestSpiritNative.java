// Stand-in for the native game engine ForestSpirit-lib (game logic and GL renderer), which is not
// in this project: a Robolectric shadow of ForestSpiritNative that records and prints each call it
// gets, in order, and answers plainly.
package com.bravetia.forestspirit;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ForestSpiritNative.class)
public class ShadowForestSpiritNative {
    // Each call as its name and arguments (the activity left out, a bitmap as its size)
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    // What backButton answers; only a test's own call sets it
    public static boolean backHandled;

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg instanceof Bitmap ? ((Bitmap) arg).getWidth() + "x" + ((Bitmap) arg).getHeight() : arg);
        }
        System.out.println("engine: " + call);
        calls.add(call.toString());
    }

    /**
     * Robolectric runs this empty body in place of ForestSpiritNative's static initializer, so
     * none of that initializer's work is done under the shadow.
     */
    @Implementation protected static void __staticInitializer__() {}
    @Implementation protected static void setup(ForestSpiritActivity a, String filesDir, AssetManager assets) { record("setup", filesDir, assets); }
    /**
     * Both setup steps answer true for any size without preparing anything.
     */
    @Implementation protected static boolean init(ForestSpiritActivity a, int w, int h) { record("init", w, h); return true; }
    @Implementation protected static boolean postInit(ForestSpiritActivity a, int w, int h) { record("postInit", w, h); return true; }
    @Implementation protected static void step(ForestSpiritActivity a) { record("step"); }
    @Implementation protected static void pointerDown(ForestSpiritActivity a, float x, float y, int finger) { record("pointerDown", x, y, finger); }
    @Implementation protected static void pointerUp(ForestSpiritActivity a, float x, float y, int finger, boolean notify) { record("pointerUp", x, y, finger, notify); }
    @Implementation protected static void pointerMove(ForestSpiritActivity a, float x, float y, int finger) { record("pointerMove", x, y, finger); }
    @Implementation protected static void resize(ForestSpiritActivity a, int w, int h) { record("resize", w, h); }
    @Implementation protected static void postResize(ForestSpiritActivity a, int w, int h) { record("postResize", w, h); }
    @Implementation protected static void invalidateRenderer(ForestSpiritActivity a) { record("invalidateRenderer"); }
    @Implementation protected static void renderLoading(ForestSpiritActivity a, int w, int h) { record("renderLoading", w, h); }
    @Implementation protected static void save(ForestSpiritActivity a) { record("save"); }
    /**
     * Gives backHandled, false unless a test sets it, whatever screen the game is on.
     */
    @Implementation protected static boolean backButton(ForestSpiritActivity a) { record("backButton"); return backHandled; }
    @Implementation protected static void menuButton(ForestSpiritActivity a) { record("menuButton"); }
    @Implementation protected static void setFacebookProfileName(ForestSpiritActivity a, String name, String id) { record("setFacebookProfileName", name, id); }
    @Implementation protected static void setFacebookProfilePicture(ForestSpiritActivity a, Bitmap b) { record("setFacebookProfilePicture", b); }
    @Implementation protected static void setFacebookState(ForestSpiritActivity a, int state) { record("setFacebookState", state); }
    @Implementation protected static void beginUpdateLeaderboards(ForestSpiritActivity a) { record("beginUpdateLeaderboards"); }
    @Implementation protected static void addLeaderboardRecord(ForestSpiritActivity a, String map, int type, String id, String name, int score, int wave, int rank) { record("addLeaderboardRecord", map, type, id, name, score, wave, rank); }
    @Implementation protected static void endUpdateLeaderboards(ForestSpiritActivity a) { record("endUpdateLeaderboards"); }
    @Implementation protected static void enableLeaderboardsRefresh(ForestSpiritActivity a) { record("enableLeaderboardsRefresh"); }
    @Implementation protected static void disableLeaderboardsRefresh(ForestSpiritActivity a) { record("disableLeaderboardsRefresh"); }
    @Implementation protected static void leaderboardSyncDone(ForestSpiritActivity a, int result) { record("leaderboardSyncDone", result); }
    @Implementation protected static void updatePhoto(ForestSpiritActivity a, String id, Bitmap b) { record("updatePhoto", id, b); }
}
