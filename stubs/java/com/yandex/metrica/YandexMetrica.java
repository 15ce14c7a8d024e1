// Stand-in for the metrics SDK's YandexMetrica (own code, not the real SDK): logs events and keeps their names.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class YandexMetrica {
    /** The names reported, in order, for a test to read. */
    public static final List<String> events = new ArrayList<>();

    /**
     * Does nothing here; the real SDK starts up with this config.
     */
    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String name) {
        Log.i("Metrics", "event " + name);
        events.add(name);
    }
}
