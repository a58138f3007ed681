/*
 * Async task whose non-null result, when the context field is set, is stored as "AdvertisingID" in
 * the private "Infos" preferences.
 */
package org.torvodor.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class GetAdvertisingID extends AsyncTask<Context, String, String> {
    Context context;

    @Override
    protected String doInBackground(Context... params) {
        return null;
    }

    @Override
    protected void onPostExecute(String id) {
        if (context != null && id != null) {
            SharedPreferences infos = context.getSharedPreferences("Infos", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = infos.edit();
            edit.putString("AdvertisingID", id);
            // apply writes to disk in the background and does not report failure.
            edit.apply();
        }
    }
}
