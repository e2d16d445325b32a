/*
 * Wraps the game engine in a GLES 2.0 surface and forwards every lifecycle and input event to
 * ForestSpiritNative calls on the GL thread. The inner Renderer steps through four stages: init
 * once the surface size is known, a loading frame, postInit, and then a step on each frame.
 * onTouchEvent copies each pointer's position and id out of the event and queues a runnable so the
 * native pointer calls run on the GL thread as well. The renderer's native calls are made inside
 * syncObject.
 */
package com.bravetia.forestspirit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. Its renderer drives the engine, and touches reach the engine on the GL
 * thread.
 */
public class ForestSpiritView extends GLSurfaceView {

    // Held while the renderer works and while the activity saves and invalidates the renderer
    public static final Object syncObject = new Object();

    public ForestSpiritView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView needs the client version to be set before setRenderer, or it throws.
        // Version 2 asks for an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer());
    }

    /**
     * Applies immersive sticky mode: the status and navigation bars are hidden and the layout
     * extends underneath them. The flags can be cleared again, so callers call this again when
     * that happens.
     */
    public void setFullScreen() {
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action gives the event type, and the action index gives the pointer that
        // caused a down or up. A move has no single acting pointer.
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        for(int i = 0; i < event.getPointerCount(); i++) {
            // The values are read now because the runnable runs later on the GL thread, when this
            // event is no longer being dispatched.
            final float x = event.getX(i);
            final float y = event.getY(i);
            final int finger = event.getPointerId(i);
            final boolean acting = i == index;
            Runnable r = null;
            // A down is sent only for the pointer that went down. For example, ACTION_POINTER_DOWN
            // with index 1 sends pointerDown for finger 1 only.
            if((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && acting) {
                r = new Runnable() { public void run() { ForestSpiritNative.pointerDown(ForestSpiritActivity.activity, x, y, finger); } };
            } else if(action == MotionEvent.ACTION_MOVE) {
                r = new Runnable() { public void run() { ForestSpiritNative.pointerMove(ForestSpiritActivity.activity, x, y, finger); } };
            } else if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && acting || action == MotionEvent.ACTION_CANCEL) {
                // notify is false only for a cancel. The engine still gets the lift but is told
                // that it was not a real release.
                final boolean notify = action != MotionEvent.ACTION_CANCEL;
                r = new Runnable() { public void run() { ForestSpiritNative.pointerUp(ForestSpiritActivity.activity, x, y, finger, notify); } };
            }
            if(r != null)
                queueEvent(r);
        }
        // Returning true claims the gesture, so later MOVE and UP events keep coming to this view.
        return true;
    }

    private static class Renderer implements GLSurfaceView.Renderer {
        // 0 before init, 1 before the loading frame, 2 before postInit, 3 stepping
        private int stage = 0;
        /**
         * Stored so that the loading frame and postInit, which run in onDrawFrame, know the
         * surface size.
         */
        private int width, height;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            synchronized (syncObject) {
                width = w;
                height = h;
                // The first size change runs init, because the engine needs the dimensions, which
                // onSurfaceCreated does not supply.
                if(stage == 0) {
                    ForestSpiritNative.init(ForestSpiritActivity.activity, w, h);
                    stage = 1;
                } else {
                    ForestSpiritNative.resize(ForestSpiritActivity.activity, w, h);
                    ForestSpiritNative.postResize(ForestSpiritActivity.activity, w, h);
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            synchronized (syncObject) {
                // Each branch advances one stage per frame. With an 800x480 surface the frames
                // call renderLoading 800 480, then postInit 800 480, then step from then on.
                if(stage == 1) {
                    ForestSpiritNative.renderLoading(ForestSpiritActivity.activity, width, height);
                    stage = 2;
                } else if(stage == 2) {
                    ForestSpiritNative.postInit(ForestSpiritActivity.activity, width, height);
                    stage = 3;
                } else if(stage == 3) {
                    ForestSpiritNative.step(ForestSpiritActivity.activity);
                }
            }
        }
    }
}
