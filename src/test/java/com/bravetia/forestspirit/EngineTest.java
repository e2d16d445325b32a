package com.bravetia.forestspirit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts ForestSpiritActivity as the host does, with the engine stand-in and the stand-in servers,
 * and reads what the engine was told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {
    protected ActivityController<ForestSpiritActivity> controller;
    protected ForestSpiritActivity activity;
    protected ForestSpiritView view;

    @Before
    public void clear() throws Exception {
        StandInServer.start();
        ShadowForestSpiritNative.calls.clear();
        ShadowForestSpiritNative.backHandled = false;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        GraphRequest.setFriendIds();
    }

    @After
    public void destroy() {
        if (controller != null) controller.destroy();
    }

    protected void launch() {
        controller = Robolectric.buildActivity(ForestSpiritActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.fsView);
    }

    // Waits until the engine has got the call, running the main looper meanwhile
    protected List<String> await(String call) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> calls = calls();
            for (String c : calls) {
                if (c.startsWith(call)) return calls;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("engine never got " + call + ": " + calls());
    }

    // Waits for what is queued on the GL thread so far
    protected List<String> drainGl() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return calls();
    }

    // The calls with one of the given names, in order
    protected static List<String> named(String... names) {
        List<String> named = new ArrayList<>();
        for (String call : calls()) {
            if (Arrays.asList(names).contains(call.split(" ")[0])) named.add(call);
        }
        return named;
    }

    protected static List<String> calls() {
        synchronized (ShadowForestSpiritNative.calls) {
            return new ArrayList<>(ShadowForestSpiritNative.calls);
        }
    }
}
