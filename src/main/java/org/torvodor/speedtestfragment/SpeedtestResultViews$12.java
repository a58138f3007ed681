package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.torvodor.speedspotlibrary.R;

class SpeedtestResultViews$12 implements View.OnClickListener {
    final SpeedtestResultViews this$0;
    final String val$shareString;
    final Activity val$activity;

    SpeedtestResultViews$12(SpeedtestResultViews this$0, String shareString, Activity activity)
    {
        this.this$0 = this$0;
        this.val$shareString =  shareString;
        this.val$activity =  activity;
    }

    /**
     * Builds a chooser over a plain-text ACTION_SEND of the share string. It adds an ACTION_VIEW
     * of the same string parsed as a URI as an extra first choice, so apps handling that URI
     * appear beside the send targets.
     */
    public void onClick(View v) { Intent defaultIntent = new Intent();
        defaultIntent.setAction(Intent.ACTION_SEND);
        defaultIntent.putExtra(Intent.EXTRA_TEXT, val$shareString);
        defaultIntent.setType("text/plain");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(val$shareString));
        Intent chooserIntent = Intent.createChooser(defaultIntent, val$activity.getResources().getString((R.string.Share)));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
        val$activity.startActivity(chooserIntent);
    }
}
