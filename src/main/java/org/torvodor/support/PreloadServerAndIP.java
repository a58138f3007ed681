/*
 * Background task that loads test-server JSON and then the external IP, and afterwards runs the
 * maintenance-dialog check on the main thread. It holds the activity only through a weak
 * reference, so the running task does not keep a finished activity in memory.
 */
package org.torvodor.support;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.torvodor.speedtest.ExternalIP;
import org.torvodor.speedtest.GetTestServer;

public class PreloadServerAndIP extends AsyncTask<String, String, String> {

    private WeakReference<Activity> activityReference;

    public PreloadServerAndIP(Activity context) {
        activityReference = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        // May be null if the activity has been collected; it is passed on unchanged.
        Activity activity = activityReference.get();
        GetTestServer getTestServer = new GetTestServer();
        getTestServer.getServerJSON(activity, 4000);

        ExternalIP externalIP = new ExternalIP(activity);
        externalIP.startExternalIP(6000);

        return null;
    }

    @Override
    protected void onPostExecute(String message) {
        // Runs on the main thread after both background calls return, where dialog work is
        // allowed.
        MaintenanceDialog.checkAndStartDialog(activityReference.get());
    }


}
