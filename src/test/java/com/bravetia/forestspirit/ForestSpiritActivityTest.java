/*
 * Tests ForestSpiritActivity's own behaviour: its startup layout, back and menu keys, how full
 * screen is restored, saving on pause, the keep-screen-on flag, the market link and drawing system
 * text into bitmaps. Each test launches through EngineTest and checks the recorded engine calls,
 * window and view flags, or Robolectric shadows for started intents, toasts and dialogs.
 */
package com.bravetia.forestspirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ForestSpiritActivityTest extends EngineTest {
    /**
     * Only these four of setFullScreen's flags are required. The two layout-only flags are not
     * checked, so the mask passes whatever their value.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    @Test
    public void start() {
        launch();
        // The setup call comes first and carries the files directory and the asset manager. Its
        // text starts with the AssetManager class name.
        assertTrue(calls().get(0).startsWith("setup " + activity.getFilesDir() + " android.content.res.AssetManager"));
        ConstraintLayout layout = activity.findViewById(R.id.layout);
        assertEquals(layout, view.getParent());
        assertTrue(view.getWidth() > 0);
        // The view is a direct child of the layout, and it matches the layout's laid-out size in
        // both dimensions.
        assertEquals(layout.getWidth(), view.getWidth());
        assertEquals(layout.getHeight(), view.getHeight());
    }

    @Test
    public void backFinishesOnlyWhenTheEngineDoesNotHandleIt() {
        launch();
        // The engine reports back as handled, so the activity must stay open. Both presses still
        // reach the engine as backButton.
        ShadowForestSpiritNative.backHandled = true;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowForestSpiritNative.backHandled = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("backButton", "backButton"), calls().subList(1, 3));
    }

    @Test
    public void menuReachesTheEngineAndVolumeOrFocusReappliesFullScreen() {
        launch();
        // onKeyUp returns true for the menu key, and the engine gets menuButton right after setup.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertEquals("menuButton", calls().get(1));
        // The flags are cleared first so that the check afterwards can see them applied again by
        // the volume key and then by regained focus.
        view.setSystemUiVisibility(0);
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(IMMERSIVE, view.getSystemUiVisibility() & IMMERSIVE);
        view.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, view.getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void pauseSavesAndInvalidatesTheRenderer() {
        launch();
        controller.pause();
        // On pause the engine saves first and then invalidates the renderer.
        assertEquals(Arrays.asList("save", "invalidateRenderer"), calls().subList(1, 3));
    }

    @Test
    public void setScreenSavedEnabledTogglesKeepScreenOn() {
        launch();
        activity.setScreenSavedEnabled(false);
        // Passing false keeps the screen on, and passing true clears the flag again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.setScreenSavedEnabled(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void rateAppOpensTheMarketOrToastsWithoutOne() {
        launch();
        activity.rateApp();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.bravetia.forestspirit", intent.getDataString());
        // With activity checking on, a started intent that nothing resolves throws
        // ActivityNotFoundException, so the second rateApp falls back to the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.rateApp();
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void renderSysTextCentresOrRightAlignsFittedText() {
        launch();
        int[] centred = litColumns(renderSysText("Wave 12", 0));
        int[] right = litColumns(renderSysText("Wave 12", 1));
        int[] shrunk = litColumns(renderSysText("A much longer line than the bitmap is wide", 0));
        // In a 200-pixel-wide bitmap, centred text leaves equal margins: the first lit column is
        // about 199 minus the last. For example, 70 and 129 give margins of 70 and 70, with up to
        // 3 pixels of slack.
        assertTrue(Math.abs(centred[0] - (199 - centred[1])) <= 3);
        // A line too wide for 200 pixels is shrunk to fit, so it starts after column 0 and still
        // stays centred.
        assertTrue(shrunk[0] > 0 && Math.abs(shrunk[0] - (199 - shrunk[1])) <= 3);
        // Flag 1 right-aligns, so the text ends within 4 pixels of the edge and starts to the
        // right of the centred copy.
        assertTrue(right[1] >= 195 && right[0] > centred[0]);
    }

    private Bitmap renderSysText(String text, int flags) {
        // renderSysText is private and is called by reflection with a 200x40 target and the given
        // alignment flags.
        Bitmap b = ReflectionHelpers.callInstanceMethod(activity, "renderSysText", ClassParameter.from(String.class, text),
                ClassParameter.from(int.class, 200), ClassParameter.from(int.class, 40), ClassParameter.from(int.class, flags));
        assertEquals(200, b.getWidth());
        assertEquals(40, b.getHeight());
        return b;
    }

    // The first and last column holding a drawn pixel
    private static int[] litColumns(Bitmap b) {
        // -1 means no lit pixel. A blank bitmap returns {-1, -1}.
        int[] lit = {-1, -1};
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (Color.alpha(b.getPixel(x, y)) != 0) {
                    if (lit[0] < 0) lit[0] = x;
                    lit[1] = x;
                }
            }
        }
        return lit;
    }
}
