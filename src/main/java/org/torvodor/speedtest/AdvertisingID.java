/*
 * AsyncTask whose main-thread completion step stores a non-null result as "AdvertisingID" in the
 * private "Infos" preferences.
 */
package org.torvodor.speedtest;

import android.content.Context;
import android.os.AsyncTask;

public class AdvertisingID extends AsyncTask<Context, String, String> {

    /**
     * Must be assigned before execution, or onPostExecute stores nothing.
     */
    Context context;

    @Override
    protected String doInBackground(Context... contexts) {
        return null;
    }

    @Override
    protected void onPostExecute(String adId) {
        if (context != null && adId != null) {
            context.getSharedPreferences("Infos", Context.MODE_PRIVATE)
                    .edit()
                    .putString("AdvertisingID", adId)
                    .apply();
        }
    }
}
