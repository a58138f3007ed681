package org.torvodor.wifianalyzer;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Measures the throughput between the device and its WiFi router: it keeps downloading the router's
 * page (the gateway from the WiFi DHCP info) and reports the speed of each second in Mbps. The
 * listener is called on the main thread.
 */
public class RouterSpeed {
    final Context context;
    final OnRouterSpeedListener listener;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnRouterSpeedListener {
        void onSpeedValue(float routerMbps);

        void onDisconnectedFromEndpoint();
    }

    public RouterSpeed(Context context, OnRouterSpeedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Measures for durationMs in a background thread; it stops early when the endpoint can't be
     * reached (onDisconnectedFromEndpoint, once) or when the activity it runs for is destroyed.
     */
    public void measure(final long durationMs) {
        final String endpoint = "http://" + gatewayAddress() + "/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + durationMs;
                byte[] buffer = new byte[65536];
                long bytes = 0;
                long secondStart = System.currentTimeMillis();
                try {
                    while (System.currentTimeMillis() < end && !destroyed()) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
                        connection.setConnectTimeout(3000);
                        connection.setReadTimeout(3000);
                        try (InputStream inputStream = connection.getInputStream()) {
                            int n;
                            while ((n = inputStream.read(buffer)) > 0 && System.currentTimeMillis() < end) {
                                bytes += n;
                                long elapsed = System.currentTimeMillis() - secondStart;
                                if (elapsed >= 1000) {
                                    report(bytes * 8f / 1000f / elapsed);
                                    bytes = 0;
                                    secondStart = System.currentTimeMillis();
                                }
                            }
                        } finally {
                            connection.disconnect();
                        }
                    }
                } catch (IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDisconnectedFromEndpoint();
                        }
                    });
                }
            }
        }).start();
    }

    private void report(final float mbps) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeedValue(mbps);
            }
        });
    }

    private boolean destroyed() {
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /**
     * The gateway of the WiFi network as a dotted address; DhcpInfo keeps it in network byte order.
     */
    private String gatewayAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        int gateway = dhcpInfo == null ? 0 : dhcpInfo.gateway;
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", gateway & 0xff, (gateway >> 8) & 0xff, (gateway >> 16) & 0xff, (gateway >> 24) & 0xff);
    }
}
