// Stand-in for the Facebook SDK, only what ForestSpiritActivity calls: no sign-in service is here.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    // A plain dialog with the title and link stands in for the service's dialog
    public static void show(Activity activity, ShareLinkContent content) {
        new AlertDialog.Builder(activity).setTitle(content.contentTitle).setMessage(content.contentUrl.toString()).show();
    }
}
