/*
 * Drives ForestSpiritActivity's Facebook paths with the com.facebook classes on the test
 * classpath. There, tokens and profiles change only when a test sets them, the friend list is
 * whatever setFriendIds supplied, and login always reports cancel. Assertions read the recorded
 * engine calls after drainGl, or after await for work done on a background thread.
 */
package com.bravetia.forestspirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class FacebookTest extends EngineTest {

    /**
     * The expiry is expiresIn milliseconds from now. A negative value gives a token whose
     * isExpired already returns true.
     */
    private static void setToken(long expiresIn) {
        AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + expiresIn)));
    }

    @Test
    public void invokeFBInitPushesNameThenStateOnlyForAnUnexpiredToken() throws Exception {
        setToken(-1000);
        Profile.setCurrentProfile(new Profile("42", "Ann"));
        launch();
        activity.invokeFBInit();
        // The one recorded call is the setup call from launch, so an expired token pushes nothing
        // to the engine.
        assertEquals(1, drainGl().size());
        setToken(3600000);
        activity.invokeFBInit();
        drainGl();
        // The name call carries the first name and then the id. State 2 is pushed for the
        // logged-in player. named drops any other calls this init makes.
        assertEquals(Arrays.asList("setFacebookProfileName Ann 42", "setFacebookState 2"), named("setFacebookProfileName", "setFacebookState"));
    }

    @Test
    public void onClickLoginLogsInOrOut() throws Exception {
        launch();
        activity.onClickLogin();
        // Index 0 is setup. The click pushes state 1, then the immediate cancel from LoginManager
        // pushes state 0.
        assertEquals(Arrays.asList("setFacebookState 1", "setFacebookState 0"), drainGl().subList(1, 3));
        setToken(3600000);
        ShadowForestSpiritNative.calls.clear();
        activity.onClickLogin();
        // With a valid token current, the click logs out instead, and LoginManager.logOut clears
        // the token.
        assertNull(AccessToken.getCurrentAccessToken());
        drainGl();
        // The profile tracker reports the log-out too
        assertEquals(Arrays.asList("setFacebookState 0", "setFacebookState 0"), named("setFacebookState"));
    }

    @Test
    public void profileChangesReachTheEngineUntilDestroyed() throws Exception {
        setToken(3600000);
        launch();
        Profile.setCurrentProfile(new Profile("42", "Ann"));
        Profile.setCurrentProfile(null);
        drainGl();
        // Setting the profile calls the activity's tracker at once: Ann with a valid token gives
        // state 2, and null gives state 0.
        assertEquals(Arrays.asList("setFacebookState 2", "setFacebookState 0"), named("setFacebookState"));
        controller.destroy();
        // Cleared so that the @After method does not destroy the activity a second time.
        controller = null;
        ShadowForestSpiritNative.calls.clear();
        Profile.setCurrentProfile(new Profile("42", "Ann"));
        // No calls follow, which shows that destroying the activity stops its profile tracker.
        assertEquals(0, calls().size());
    }

    @Test
    public void friendsAreFetchedWhileRefreshIsDisabledAndKeptOnError() throws Exception {
        setToken(3600000);
        GraphRequest.setFriendIds("7", "8");
        launch();
        activity.invokeFBInit();
        // The friend batch answers on its own thread, so the test waits for the enable call.
        // Refresh is disabled for the length of the fetch.
        await("enableLeaderboardsRefresh");
        assertEquals(Arrays.asList("disableLeaderboardsRefresh", "enableLeaderboardsRefresh"), named("disableLeaderboardsRefresh", "enableLeaderboardsRefresh"));
        assertEquals(Arrays.asList("7", "8"), ReflectionHelpers.getField(activity, "friends"));
        // Expired token and no ids: the next friends request reports an error instead of an empty
        // list.
        setToken(-1000);
        GraphRequest.setFriendIds();
        ShadowForestSpiritNative.calls.clear();
        Profile.setCurrentProfile(new Profile("42", "Ann"));
        await("enableLeaderboardsRefresh");
        // The error leaves the earlier list 7, 8 in place instead of emptying it.
        assertEquals(Arrays.asList("7", "8"), ReflectionHelpers.getField(activity, "friends"));
    }

    @Test
    public void inviteFriendsShowsTheGameRequest() {
        launch();
        ReflectionHelpers.callInstanceMethod(activity, "inviteFriends");
        assertDialog("Invite friends to play Forest Spirit", "Come play this game with me");
    }

    @Test
    public void shareFinalAndSurvivalShowTheTextAndLink() {
        launch();
        ReflectionHelpers.callInstanceMethod(activity, "shareFinal", ClassParameter.from(String.class, "I saved the forest"));
        assertDialog("I saved the forest", "https://share.example/app");
        ReflectionHelpers.callInstanceMethod(activity, "shareSurvival", ClassParameter.from(String.class, "I survived 12 waves"));
        assertDialog("I survived 12 waves", "https://share.example/app");
    }

    /**
     * Checks the newest AlertDialog, so each call sees the dialog shown just before it.
     */
    private static void assertDialog(String title, String message) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(title, dialog.getTitle().toString());
        assertEquals(message, dialog.getMessage().toString());
    }
}
