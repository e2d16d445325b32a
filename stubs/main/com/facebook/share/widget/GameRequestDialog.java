// Stand-in for the Facebook SDK, only what ForestSpiritActivity calls: no sign-in service is here.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static class Result {
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    // A plain dialog with the request's title and message stands in for the service's dialog
    public void show(GameRequestContent content) {
        new AlertDialog.Builder(activity).setTitle(content.title).setMessage(content.message).show();
    }
}
