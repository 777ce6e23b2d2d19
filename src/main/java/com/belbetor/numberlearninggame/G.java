/*
 * Application subclass that runs before any activity. It keeps the FirebaseAnalytics instance in a
 * static field for app-wide use, then sets analytics user properties through the helper.
 */
package com.belbetor.numberlearninggame;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belbetor.numberlearninggame.Classes.FirebaseAnalyticsHelper;

public class G extends MultiDexApplication {

    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helper call, so the static field is already set while that call
        // runs.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseAnalyticsHelper.AnalyticSetUserProperty();

    }
}
