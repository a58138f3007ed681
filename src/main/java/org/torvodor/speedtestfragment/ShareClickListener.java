/*
 * Shares the result text that addShareView formats when its view is tapped: onClick wraps a
 * plain-text ACTION_SEND intent carrying the text in a system chooser titled with the Share string
 * and starts it from the stored activity.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.torvodor.speedspotlibrary.R;

class ShareClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final String shareString;
    final Activity activity;

    ShareClickListener(SpeedtestResultViews resultViews, String shareString, Activity activity)
    {
        this.resultViews = resultViews;
        this.shareString = shareString;
        this.activity = activity;
    }

    public void onClick(View v) { Intent defaultIntent = new Intent();
        defaultIntent.setAction(Intent.ACTION_SEND);
        defaultIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        defaultIntent.setType("text/plain");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(shareString));
        Intent chooserIntent = Intent.createChooser(defaultIntent, activity.getResources().getString(R.string.Share));
        // EXTRA_INITIAL_INTENTS puts the ACTION_VIEW intent, whose data is the same text parsed as
        // a URI, at the front of the chooser's list of send targets.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
        activity.startActivity(chooserIntent);
    }
}
