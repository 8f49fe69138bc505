package com.fenrovex.designs1;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application class. Gives static access to the application context and to the one Volley
 * queue that the screens send their keyed requests through.
 */
public class AnalyticsApplication extends Application {

    private static AnalyticsApplication application;
    private static ApiManager apiManager;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        apiManager = new ApiManager(this);
    }

    public static Context getStaticContext() {
        return application;
    }

    public static ApiManager getApiManager() {
        return apiManager;
    }

    /**
     * Each request is sent with a caller-chosen key. A key is disabled once its one-time request
     * (location, registration, premium) has succeeded; the flag is kept in SharedPreferences, so
     * later requests with that key are dropped, also after a restart. setRequestDate stores when
     * a key's sync last ran; nothing here reads it back.
     */
    public static class ApiManager {
        private final Context context;
        private final SharedPreferences preferences;
        private RequestQueue requestQueue;

        ApiManager(Context context) {
            this.context = context;
            preferences = context.getSharedPreferences("ApiManager", Context.MODE_PRIVATE);
        }

        public void addRequest(Request<?> request, int key) {
            if (preferences.getBoolean("disabled_" + key, false))
                return;
            // Created on first use, so the dispatcher threads start only when something is sent.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(request);
        }

        public void disableRequest(int key) {
            preferences.edit().putBoolean("disabled_" + key, true).apply();
        }

        public void setRequestDate(int key) {
            preferences.edit().putLong("date_" + key, System.currentTimeMillis()).apply();
        }
    }
}
