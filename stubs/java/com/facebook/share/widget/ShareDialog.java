// Stand-in for the Facebook SDK's share dialog: without the service's app or sign-in, it opens
// the service's web share page for the content's link.
package com.facebook.share.widget;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC }

    private final Fragment mFragment;

    public ShareDialog(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * The mode is ignored: this always opens the web sharer.
     */
    public void show(ShareLinkContent content, Mode mode) {
        mFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(content.getContentUrl().toString()))));
    }
}
