/*
 * Measures download throughput on request and stores it as a network-strength attribute together
 * with a bucketed score. init registers one broadcast receiver for the network-strength
 * recalculation action. When that broadcast carries the network-strength key, a background thread
 * times a download and writes the value, then its score, through AttributesManager. Any other key
 * arriving there is stored with the default value the broadcast carries.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.managers.AttributesManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class WConnectivityInfo extends BaseInfoReceiver {

    /**
     * Guards init so the receiver is registered at most once per instance; later calls return
     * before registering again.
     */
    private boolean wasRegistered = false;

    public void init(final Context context) {
        if (wasRegistered) {
            return;
        }

        wasRegistered = true;

        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" +
                MeldarixAttribute.NETWORK_STRENGTH_VALUE));
    }

    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without extras cannot carry an attribute key, so they are dropped before
            // any lookup.
            if (intent == null || intent.getExtras() == null) {
                return;
            }

            String attribute = intent.getStringExtra("meldarix_attribute_key");
            if (attribute == null) {
                return;
            }
            String attributeValue = intent.getStringExtra("meldarix_attribute_default_value");

            // The network-strength key ignores the broadcast's default value and triggers a fresh
            // measurement instead, whose result is stored after onReceive has already returned.
            if (attribute.equals(MeldarixAttribute.NETWORK_STRENGTH_VALUE.toString())) {
                checkDownloadSpeedViaThread(context);
                return;
            }

            AttributesManager.updateAttribute(attribute, attributeValue);
        }
    };

    /**
     * Runs the download on its own thread because network I/O is not allowed on the main thread.
     * A failed download measures 0, which is stored with its score like any other value.
     */
    private void checkDownloadSpeedViaThread(final Context context) {

        final Thread thread = new Thread(() -> {
            try {
                Long attributeValue = downloadSpeed();
                AttributesManager.updateAttribute(MeldarixAttribute.NETWORK_STRENGTH_VALUE, attributeValue);
                // The score is derived from the same value just stored, so value and score come
                // from one measurement; the bucket lookup uses the context captured from the
                // broadcast.
                Integer attributeScore = LMeldarixConfig.getBucketScore(context, MeldarixAttribute.NETWORK_STRENGTH_VALUE, attributeValue);
                AttributesManager.updateAttribute(MeldarixAttribute.NETWORK_STRENGTH_SCORE, attributeScore);
            } catch (Exception e) {
            }
        });
        thread.start();
    }

    /**
     * Returns bytes per second for one download, rounded to the nearest whole number. The clock
     * starts before the connection opens, so connect and response time count against throughput.
     * Example: 5,120 bytes read in 0.5 s gives 5,120 / 0.5 = 10,240. Any exception leaves
     * bandwidth at 0, so the result is 0.
     */
    private Long downloadSpeed() {
        // A system property can replace the test URL; otherwise the built-in default is used.
        String imageUrl = System.getProperty("meldarix.speed_test_url", "https://static.example/5kLogo.png");
        // Also serves as the read chunk size, so the stream is copied 1,024 bytes at a time.
        int fileSize = 1024;

        long startTime = System.currentTimeMillis();
        double bandwidth = 0;

        try {
            URL url = new URL(imageUrl);
            URLConnection urlConnection = url.openConnection();
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
            httpURLConnection.connect();

            InputStream inputStream = httpURLConnection.getInputStream();
            byte[] buffer;

            if (inputStream instanceof ByteArrayInputStream) {
                // In-memory streams report their full size up front
                fileSize = inputStream.available();
                buffer = new byte[fileSize];
            } else {
                // Read the data to determine the size of the file
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                buffer = new byte[fileSize];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer, 0, fileSize)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                buffer = outputStream.toByteArray();
            }

            long endTime = System.currentTimeMillis();

            // Calculate bandwidth in bytes per second
            float bytesDownloaded = buffer.length;
            // Milliseconds become seconds as a double, so sub-second durations keep their
            // fraction.
            double time = (endTime - startTime) / 1000.0;
            bandwidth = bytesDownloaded / time;
        } catch (Exception e) {
        }

        return Math.round(bandwidth);
    }
}
