/*
 * Starts YandexMetrica analytics with apiKey when the process starts, then turns on automatic
 * activity tracking.
 */
package com.ralrobex.manager;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;

public class App extends Application {
    private final String apiKey = "YOUR_YANDEX_METRICA_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        YandexMetrica.activate(getApplicationContext(), apiKey);
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
