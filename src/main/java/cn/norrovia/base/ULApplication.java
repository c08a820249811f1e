package cn.norrovia.base;

import android.app.Application;

/**
 * The application class the manifest names; it starts the SDK.
 */
public class ULApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NorroVia.setApplication(this);
    }
}
