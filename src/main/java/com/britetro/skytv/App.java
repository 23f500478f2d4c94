package com.britetro.skytv;

import android.app.Application;

import com.britetro.skytv.common.Global;
import com.britetro.skytv.network.ApiClient;
import com.britetro.skytv.network.CacheManager;

/**
 * Sets up what the screens read as ready: the shared preferences, the server address and the
 * channel cache.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.Preferences = getSharedPreferences("settings", MODE_PRIVATE);
        Global.editor = Global.Preferences.edit();
        ApiClient.getInstance().setServerUrl(getString(R.string.server_url));
        CacheManager.init(this);
    }
}
