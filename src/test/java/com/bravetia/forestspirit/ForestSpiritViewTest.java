package com.bravetia.forestspirit;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Checks that the view's renderer calls the engine in its staged order and that onTouchEvent
 * forwards each pointer with its id. Touches are queued on the GL thread, so that test reads the
 * calls only after drainGl.
 */
public class ForestSpiritViewTest extends EngineTest {

    @Test
    public void rendererDrivesInitLoadingPostInitStepAndResize() throws Exception {
        launch();
        // The renderer is taken from GLSurfaceView's private field and called directly, so each
        // stage's call is recorded right away and in order.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        // Element 0 is setup. The second surface change, after init, produces resize and then
        // postResize with the new size, not a second init.
        assertEquals(Arrays.asList("init 800 480", "renderLoading 800 480", "postInit 800 480", "step",
                "resize 480 800", "postResize 480 800", "step"), calls().subList(1, 8));
    }

    @Test
    public void touchesReachTheEngineWithTheirFingers() throws Exception {
        launch();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        // The pointer index is shifted into the action bits, so pointer 1 (id 1, at 30, 40) is the
        // acting one and only it gets pointerDown.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
        // Only pointer 1 is lifted here, so only it gets pointerUp. Finger 0 is lifted by the
        // ACTION_UP that follows.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41);
        touch(MotionEvent.ACTION_UP, 11, 21);
        touch(MotionEvent.ACTION_DOWN, 5, 6);
        // A cancel lifts the remaining finger with notify false.
        touch(MotionEvent.ACTION_CANCEL, 5, 6);
        assertEquals(Arrays.asList("pointerDown 10.0 20.0 0", "pointerDown 30.0 40.0 1",
                "pointerMove 11.0 21.0 0", "pointerMove 31.0 41.0 1", "pointerUp 31.0 41.0 1 true",
                "pointerUp 11.0 21.0 0 true", "pointerDown 5.0 6.0 0", "pointerUp 5.0 6.0 0 false"), drainGl().subList(1, 9));
    }

    // Dispatches a touch whose pointers, at the given x, y pairs, have ids from 0
    private void touch(int action, float... xy) {
        // Each pointer takes one x and one y value, so count is half the number of values.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device id 0, edge flags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
