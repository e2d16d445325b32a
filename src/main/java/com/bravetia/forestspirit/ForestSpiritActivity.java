/*
 * Runs the game in an Android activity: it sets up the native engine, forwards lifecycle, back and
 * key events to it, and connects Facebook login, sharing, game requests and profile pictures to
 * it. Engine-bound results from the UI, SDK and network threads are handed to
 * forestSpiritView.queueEvent. The scoresToSubmit queue is only read or changed inside
 * runOnUiThread blocks. Login state flows through setFacebookState: 0 after logout, cancel or
 * error, 1 while a login is being started, and 2 once a profile exists. In state 2 it also pushes
 * the name and picture and refreshes the friend list. syncLeaderboards posts the queued scores and
 * friend ids, then rebuilds the engine's leaderboards from the reply.
 */
package com.bravetia.forestspirit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForestSpiritActivity extends Activity {
    private static final String TAG = "ForestSpirit";

    /**
     * One queued score, held in scoresToSubmit until a sync reply arrives; it has no equals
     * override, so removeAll matches by identity and two equal scores stay separate entries.
     */
    private static class ScoreToSubmit {
        String map;
        int score;
        int wave;
    }

    /**
     * Static handle to the instance last created in onCreate; runnables queued to the view pass
     * this to native calls.
     */
    public static ForestSpiritActivity activity;

    private ProfileTracker profileTracker;

    /**
     * Found in onCreate and null-checked in some lifecycle methods; its queueEvent is the path
     * every engine callback takes here.
     */
    private ForestSpiritView forestSpiritView;

    // Is engine initialized
    private boolean engineInitialized = false;

    // Facebook callback manager
    private CallbackManager fbCallbackManager;

    // Facebook game request dialog
    private GameRequestDialog requestDialog;

    // Friends
    private ArrayList<String> friends = new ArrayList<>();

    // Scores to submit
    private ArrayList<ScoreToSubmit> scoresToSubmit = new ArrayList<>();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Native setup receives the app's private files directory and the asset manager before the
        // layout is inflated, so it runs before the view from R.layout.layout exists.
        ForestSpiritNative.setup(this, getApplicationContext().getFilesDir().toString(), getAssets());

        setContentView(R.layout.layout);

        forestSpiritView = findViewById(R.id.fsView);

        ConstraintLayout layout = findViewById(R.id.layout);

        // Initialize facebook stuff
        fbCallbackManager = CallbackManager.Factory.create();

        // Success is left empty: the ProfileTracker reports state 2 once the profile arrives, so
        // only cancel and error reset the state here.
        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

            }

            @Override
            public void onCancel() {
                setFacebookState(0);
            }

            @Override
            public void onError(FacebookException exception) {
                setFacebookState(0);
            }
        });

        // The tracker keeps running until onDestroy stops it; a non-null profile maps to state 2,
        // a null one to state 0.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                setFacebookState(currentProfile != null ? 2 : 0);
            }
        };

        requestDialog = new GameRequestDialog(this);
        // Registered on the same callback manager so its results also arrive through
        // onActivityResult; each outcome is ignored.
        requestDialog.registerCallback(fbCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // Set last; until it is true, back and key handling fall straight through to the platform
        // defaults.
        engineInitialized = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The anonymous tracker holds a reference to this activity, so tracking is stopped to end
        // profile callbacks after destruction.
        profileTracker.stopTracking();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // Full screen is reapplied every time the window regains focus, not when it loses it.
        if(focus) {
            if(forestSpiritView != null) {
                forestSpiritView.setFullScreen();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The engine gets the first chance at back; only when it returns false, or before init,
        // does the default back handling run.
        if(!engineInitialized || !ForestSpiritNative.backButton(this))
            super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent event) {

        if(engineInitialized) {

            if(key == KeyEvent.KEYCODE_MENU) {

                ForestSpiritNative.menuButton(this);
                // The menu key is consumed so it never reaches the superclass.
                return true;

            } else if( (key == KeyEvent.KEYCODE_VOLUME_DOWN || key == KeyEvent.KEYCODE_VOLUME_UP) ) {

                // Volume keys are not consumed and still fall through to super, but full screen is
                // reapplied on each one.
                forestSpiritView.setFullScreen();

            }
        }

        return super.onKeyUp(key, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(forestSpiritView != null) {
            // The view is paused first, then the game is saved and the renderer invalidated only
            // once the engine is initialized.
            forestSpiritView.onPause();

            if (engineInitialized) {
                // Save and invalidation run under ForestSpiritView.syncObject so they cannot
                // interleave with other code holding that lock.
                synchronized (ForestSpiritView.syncObject) {
                    ForestSpiritNative.save(this);
                    ForestSpiritNative.invalidateRenderer(this);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(forestSpiritView != null)
            forestSpiritView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding is required for the login and game request callbacks registered in onCreate
        // to fire.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty body; calls have no effect.
     */
    public void setAdVisible(boolean visible) {
    }

    // Facebook
    public void invokeFBInit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Counts as logged in only with a token that has not expired; otherwise nothing is
                // reported and the engine keeps whatever state it had.
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

                if(isLoggedIn) {
                    setFacebookState(2);
                }

            }
        });
    }

    public void setScreenSavedEnabled(final boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true lets the screen sleep by clearing keep-screen-on, false sets it; window
                // flags are changed on the UI thread.
                if(value) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public void onClickLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

                // Acts as a toggle: a live token is logged out and state 0 sent; otherwise state 1
                // is sent before the login screen opens with public_profile and user_friends, and
                // the outcome returns through onActivityResult.
                if(isLoggedIn) {
                    LoginManager.getInstance().logOut();
                    setFacebookState(0);
                } else {
                    setFacebookState(1);
                    LoginManager.getInstance().logInWithReadPermissions(ForestSpiritActivity.this, Arrays.asList("public_profile", "user_friends"));
                }
            }
        });
    }

    private void inviteFriends() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the game request dialog with a fixed title and message; its result goes to
                // the ignored callbacks from onCreate.
                GameRequestContent content = new GameRequestContent.Builder()
                        .setTitle("Invite friends to play Forest Spirit")
                        .setMessage("Come play this game with me")
                        .build();
                requestDialog.show(content);
            }
        });
    }

    public void rateApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the store listing for this app's own package; when no app can handle the
                // market URI, ActivityNotFoundException is caught and a toast shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(ForestSpiritActivity.this, "Unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void shareFinal(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a link share whose title is the given text and whose link is fixed.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(text)
                        .setContentUrl(Uri.parse("https://share.example/app"))
                        .build();
                ShareDialog.show(ForestSpiritActivity.this, content);
            }
        });
    }


    private void shareSurvival(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the same content as shareFinal, with the given text as the title.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(text)
                        .setContentUrl(Uri.parse("https://share.example/app"))
                        .build();
                ShareDialog.show(ForestSpiritActivity.this, content);
            }
        });
    }

    private void setFacebookState(final int state) {

        // Only state 2 does extra work; with a null profile the name and picture steps are
        // skipped, but the friend list is still fetched.
        if(state == 2) {
            final Profile profile = Profile.getCurrentProfile();
            if(profile != null) {
                final String name = profile.getFirstName();
                final String id = profile.getId();
                // The name and id are read on the calling thread and captured as finals, then
                // applied on the view's queue.
                forestSpiritView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        ForestSpiritNative.setFacebookProfileName(activity, name, id);
                    }
                });
                // Picture is fetched at 128x128 on a background thread and arrives later than the
                // name and state events queued here.
                fetchBitmap(id, 128, 128, new BitmapFetchCallback() {
                    @Override
                    public void onCompleted(final Bitmap bitmap) {
                        forestSpiritView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // The profile is checked again because a logout may have happened
                                // while the picture was downloading, and a stale picture must not
                                // be applied.
                                if(Profile.getCurrentProfile() != null)
                                    ForestSpiritNative.setFacebookProfilePicture(activity, bitmap);
                            }
                        });
                    }
                });
            }
            fetchUserInformation();
        }

        // The state is forwarded for every value, after the name event when both are queued.
        forestSpiritView.queueEvent(new Runnable() {
            @Override
            public void run() {
                ForestSpiritNative.setFacebookState(activity, state);
            }
        });
    }

    private void fetchUserInformation() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {

            final GraphRequestBatch batchedRequests = new GraphRequestBatch();

            // Leaderboard refresh stays disabled from here until the batch callback runs, which
            // happens once the friend request completes, whether it failed or not.
            ForestSpiritNative.disableLeaderboardsRefresh(ForestSpiritActivity.this);

            GraphRequest myFriendsRequest = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {

                @Override
                public void onCompleted(JSONArray array, GraphResponse response) {

                    FacebookRequestError error = response.getError();
                    // On an error the old friend list is kept untouched and only logged.
                    if (error != null) {

                        Log.e(TAG, error.toString());

                    } else {

                        // Replaced only on success; if parsing fails partway, the ids read before
                        // the bad entry remain in the list.
                        friends.clear();

                        try {
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject friend = array.getJSONObject(i);
                                String friendId = friend.getString("id");
                                friends.add(friendId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            Bundle parameters = new Bundle();
            // Only the id field is requested, since friend ids are all syncLeaderboards sends.
            parameters.putString("fields", "id");
            myFriendsRequest.setParameters(parameters);
            batchedRequests.add(myFriendsRequest);

            batchedRequests.addCallback(new GraphRequestBatch.Callback() {
                @Override
                public void onBatchCompleted(GraphRequestBatch graphRequests) {

                    forestSpiritView.queueEvent(new Runnable() {
                        @Override
                        public void run() {

                            ForestSpiritNative.enableLeaderboardsRefresh(activity);
                        }
                    });

                }
            });
            batchedRequests.executeAsync();
        }
    }

    private interface BitmapFetchCallback {
        void onCompleted(Bitmap bitmap);
    }

    /**
     * Runs on a new thread and makes two requests. With redirect=false the picture endpoint
     * returns JSON, and its data.url is then downloaded as the image. The callback runs on that
     * background thread. Any failure is logged and the callback is not called. A stream that
     * cannot be decoded reaches the callback as a null bitmap.
     */
    void fetchBitmap(final String id, final int width, final int height, final BitmapFetchCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://graph.facebook.com/" + id + "/picture?redirect=false&width=" + width +"&height=" + height);
                    URLConnection connection = url.openConnection();
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Only the JSON reader is closed here; it wraps the connection's input stream.
                    reader.close();

                    JSONObject json = new JSONObject(result.toString());

                    JSONObject data = json.getJSONObject("data");

                    String imageUrl = data.getString("url");

                    InputStream imageIn = new URL(imageUrl).openConnection().getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(imageIn);
                    imageIn.close();

                    callback.onCompleted(bmp);


                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }).start();
    }

    // Submit score

    public void submitScore(final String map, final int score, final int wave, final int quality) {
        // quality is not used, and a score is only queued while a token and a profile both exist;
        // nothing is sent until syncLeaderboards runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                Profile profile = Profile.getCurrentProfile();
                if(accessToken != null && profile != null) {
                    ScoreToSubmit scoreToSubmit = new ScoreToSubmit();
                    scoreToSubmit.map = map;
                    scoreToSubmit.score = score;
                    scoreToSubmit.wave = wave;
                    scoresToSubmit.add(scoreToSubmit);
                }
            }
        });
    }

    // Sync leaderboards

    public void syncLeaderboards() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request is sent even without a login, with an empty JSON object; validData
                // then stays false and the sync result becomes 1 instead of 2.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                try {
                    JSONObject json = new JSONObject();
                    boolean validData;
                    // The scores sent with this request, removed from the queue once it is answered
                    final ArrayList<ScoreToSubmit> submitted = new ArrayList<>();
                    Profile profile = Profile.getCurrentProfile();
                    if(accessToken != null && profile != null) {
                        json.put("facebookid", profile.getId());
                        json.put("username", profile.getFirstName());
                        JSONArray array = new JSONArray();
                        // Friend ids come from the last successful fetchUserInformation, or the
                        // list is empty if none has run.
                        for(String friend : friends) {
                            array.put(friend);
                        }
                        json.put("friends", array);
                        JSONArray submit = new JSONArray();
                        for(int i = 0; i < scoresToSubmit.size(); i++) {
                            ScoreToSubmit scoreToSubmitItem = scoresToSubmit.get(i);
                            JSONObject submitItem = new JSONObject();
                            submitItem.put("mapname", scoreToSubmitItem.map);
                            submitItem.put("wave", scoreToSubmitItem.wave);
                            submitItem.put("score", scoreToSubmitItem.score);
                            submit.put(submitItem);
                        }
                        json.put("submit", submit);
                        // A snapshot of what was sent, so scores queued while the request is in
                        // flight are not removed by the reply.
                        submitted.addAll(scoresToSubmit);
                        validData = true;
                    } else {
                        validData = false;
                    }
                    Request.request("https://scores.example/php/Score/submit.php", json, new Request.ResponseCallback() {
                        @Override
                        public void onSuccess(final JSONObject object) {
                            // Removal is posted back to the UI thread, where scoresToSubmit is
                            // always changed; on connection or internal errors the queue is kept
                            // for the next sync.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scoresToSubmit.removeAll(submitted);
                                }
                            });
                            forestSpiritView.queueEvent(new Runnable() {

                                // Reads rank, wave, score, username and facebookid from each
                                // record; a missing key throws and stops the whole rebuild.
                                private void addLeaderboardRecords(String mapName, JSONArray records, int type) throws JSONException {

                                    for(int i = 0; i < records.length(); i++) {
                                        JSONObject record = records.getJSONObject(i);
                                        int rank = record.getInt("rank");
                                        int wave = record.getInt("wave");
                                        int score = record.getInt("score");
                                        String username = record.getString("username");
                                        String facebookId = record.getString("facebookid");
                                        ForestSpiritNative.addLeaderboardRecord(activity, mapName, type, facebookId, username, score, wave, rank);
                                    }
                                }

                                @Override
                                public void run() {
                                    // Records are added only between begin and end; the finally
                                    // block makes sure end and the done report always follow, even
                                    // when the reply's data is malformed.
                                    ForestSpiritNative.beginUpdateLeaderboards(activity);
                                    try {
                                        JSONArray data = object.getJSONArray("data");
                                        for(int i = 0; i < data.length(); i++) {
                                            JSONObject mapLeaderboard = data.getJSONObject(i);
                                            String mapName = mapLeaderboard.getString("mapname");
                                            JSONArray allTimeRecords = mapLeaderboard.getJSONArray("alltimerecords");
                                            JSONArray weekRecords = mapLeaderboard.getJSONArray("weekrecords");
                                            // Type 1 is passed for all-time records and 0 for
                                            // weekly ones, all-time first for each map.
                                            addLeaderboardRecords(mapName, allTimeRecords, 1);
                                            addLeaderboardRecords(mapName, weekRecords, 0);
                                        }
                                    } catch(Exception ex) {
                                        // Records added before the failure are kept
                                    } finally {
                                        ForestSpiritNative.endUpdateLeaderboards(activity);
                                        // 2 means the sync carried a logged-in user, 1 means it
                                        // was anonymous; 0 is reported on connection, internal or
                                        // JSON-building errors.
                                        ForestSpiritNative.leaderboardSyncDone(activity, validData ? 2 : 1);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onConnectionFailed() {
                            // Called directly from the request callback rather than through the
                            // view's queue.
                            ForestSpiritNative.leaderboardSyncDone(activity, 0);
                        }

                        @Override
                        public void onInternalError() {
                            ForestSpiritNative.leaderboardSyncDone(activity, 0);
                        }
                    });
                } catch (JSONException e) {
                    // Reached when building the request JSON fails; the queue is left as it was.
                    ForestSpiritNative.leaderboardSyncDone(activity, 0);
                }
            }
        });
    }

    // Request photo

    public void requestPhoto(final String id) {
        // Wraps fetchBitmap, which starts its own thread again; the result is applied with its id
        // so the engine can match it to a requester.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchBitmap(id, 128, 128, new BitmapFetchCallback() {
                    @Override
                    public void onCompleted(final Bitmap bitmap) {
                        forestSpiritView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                ForestSpiritNative.updatePhoto(activity, id, bitmap);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    // Render system text

    private Bitmap renderSysText(String text, int width, int height, int flags) {
        // Fits text into width by height by shrinking the font, starting at height. After each
        // overflow the size is scaled by the limit over the measured extent, then lowered by 1.
        // Example: height 40, width 100 and a measured width of 200 give 40*100/200-1 = 19 before
        // the next try. Flag bit 1 right-aligns; otherwise the text is centred horizontally, and
        // it is always centred vertically.
        Paint tp = new Paint();
        tp.setColor(Color.WHITE);
        tp.setTextAlign(Paint.Align.LEFT);
        float size = height;
        while(true) {
            tp.setTextSize(size);
            int w = (int) Math.ceil(tp.measureText(text));
            if(w > width) {
                size *= width;
                size /= w;
                size -= 1f;
                continue;
            }
            float top = -tp.ascent();
            // Height is ascent plus descent, rounded up, so descenders fit inside the bitmap.
            int h = (int) Math.ceil(top + tp.descent());
            if(h > height) {
                size *= height;
                size /= h;
                size -= 1f;
                continue;
            }
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            if( (flags & 1) != 0 ) {
                // Right-aligned: x = width - w; y adds half the spare height below the ascent.
                canvas.drawText(text, width - w, top + ((height - h) >> 1), tp);
            } else {
                // Centred: with width 100 and w 60, x = 40 >> 1 = 20.
                canvas.drawText(text, (width - w) >> 1, top + ((height - h) >> 1), tp);
            }
            return b;
        }
    }
}
