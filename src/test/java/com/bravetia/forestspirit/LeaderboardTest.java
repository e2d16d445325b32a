/*
 * Tests leaderboard sync, score queueing and picture and photo fetches. The activity's requests go
 * to the HTTP server started in EngineTest, and one test points the port at a local server instead
 * to vary the reply. sync() clears the recorded calls and then waits for leaderboardSyncDone, so
 * each list holds the calls of a single sync.
 */
package com.bravetia.forestspirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class LeaderboardTest extends EngineTest {

    private static void logIn(String id, String name) {
        // The token is valid for one hour. Setting the profile also notifies any profile tracker
        // the activity holds.
        AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + 3600000)));
        Profile.setCurrentProfile(new Profile(id, name));
    }

    private List<String> sync() throws InterruptedException {
        // Pending main-thread work runs first, so its calls are cleared away and not counted as
        // part of the sync.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowForestSpiritNative.calls.clear();
        activity.syncLeaderboards();
        return await("leaderboardSyncDone");
    }

    @Test
    public void profilePictureReachesTheEngine() throws Exception {
        logIn("5", "Bo");
        launch();
        activity.invokeFBInit();
        assertTrue(await("setFacebookProfilePicture").contains("setFacebookProfilePicture 128x128"));
    }

    @Test
    public void scoresAreQueuedOnlyWhenLoggedInAndSentByTheNextSync() throws Exception {
        launch();
        // This score is given before anyone is logged in, so it is not queued and no later call
        // mentions meadow.
        activity.submitScore("meadow", 70, 2, 0);
        logIn("6", "Cy");
        activity.submitScore("forest", 100, 3, 0);
        activity.submitScore("swamp", 50, 2, 0);
        List<String> calls = sync();
        // Each queued score comes back as two records, with 1 and then 0 in the second field,
        // carrying the player's id, name, score and count.
        assertTrue(calls.containsAll(Arrays.asList("addLeaderboardRecord forest 1 6 Cy 100 3 1",
                "addLeaderboardRecord forest 0 6 Cy 100 3 1", "addLeaderboardRecord swamp 1 6 Cy 50 2 1",
                "addLeaderboardRecord swamp 0 6 Cy 50 2 1", "leaderboardSyncDone 2")));
        assertTrue(calls.stream().noneMatch(call -> call.contains("meadow")));
        // Sent scores leave the queue: a later sync under another player sends none of them
        logIn("7", "Di");
        assertTrue(sync().stream().noneMatch(call -> call.contains(" 7 Di ")));
    }

    @Test
    public void syncPairsBeginWithEndAndReportsItsResult() throws Exception {
        launch();
        List<String> calls = sync();
        assertEquals("beginUpdateLeaderboards", calls.get(0));
        // A sync brackets its records with begin and end and then reports 1.
        assertEquals(Arrays.asList("endUpdateLeaderboards", "leaderboardSyncDone 1"), calls.subList(calls.size() - 2, calls.size()));
        // A reply without data, one that is not JSON, and no server at all
        String[] reply = {"{}"};
        // Port 0 lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The reply is held in an array so that the handler sees later changes to it.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply[0].length());
            exchange.getResponseBody().write(reply[0].getBytes());
            exchange.close();
        });
        server.start();
        // The old port is kept and restored in finally, so later tests reach the usual server
        // again.
        String port = System.getProperty(StandInServer.PORT);
        System.setProperty(StandInServer.PORT, String.valueOf(server.getAddress().getPort()));
        try {
            assertEquals(Arrays.asList("beginUpdateLeaderboards", "endUpdateLeaderboards", "leaderboardSyncDone 1"), sync());
            reply[0] = "not json";
            // A reply that is not JSON ends the sync with 0 and no begin or end, and so does a
            // stopped server.
            assertEquals(Arrays.asList("leaderboardSyncDone 0"), sync());
            server.stop(0);
            assertEquals(Arrays.asList("leaderboardSyncDone 0"), sync());
        } finally {
            System.setProperty(StandInServer.PORT, port);
        }
    }

    @Test
    public void requestPhotoReachesTheEngine() throws Exception {
        launch();
        activity.requestPhoto("77");
        // The photo arrives for the requested id at 128x128.
        assertTrue(await("updatePhoto").contains("updatePhoto 77 128x128"));
    }
}
