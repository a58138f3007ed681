/*
 * Measures router speed and shows it on screen. attachBaseContext wraps the base context with a
 * locale from GetAttributes before the activity is created. onCreate applies the light theme,
 * inflates the layout and starts a RouterSpeed measurement. Its listener writes either the speed
 * or a disconnected message into current_wifi_speed.
 */
package org.torvodor.wifianalyzer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;

public class WiFiAnalyzerActivity extends Activity {

    TextView textView;
    View rootView;
    Context context = this;
    GetAttributes getAttributes = new GetAttributes();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new GetAttributes().setBaseContextLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views pick it up.
        getAttributes.setTheme(this, "Light");
        setContentView(R.layout.activity_wifi_analyzer);

        textView = (TextView) findViewById(R.id.current_wifi_speed);

        // Results are shown in current_wifi_speed and logged; no reference to this RouterSpeed is
        // kept by the activity.
        new RouterSpeed(context, new RouterSpeed.OnRouterSpeedListener() {
            @Override
            public void onSpeedValue(float routerMbps) {
                Log.e("routerSpeed", "Speed: " + routerMbps);
                // Locale.ENGLISH keeps a dot as the decimal separator whatever locale
                // attachBaseContext chose, so 12.34 shows as "12.3 Mbps", never "12,3 Mbps".
                textView.setText(String.format(Locale.ENGLISH, "%.1f Mbps", routerMbps));
            }

            @Override
            public void onDisconnectedFromEndpoint() {
                Log.e("routerSpeed", "disconnected");
                textView.setText(R.string.RouterDisconnected);
            }
        }).measure(50_000L);
    }

}
