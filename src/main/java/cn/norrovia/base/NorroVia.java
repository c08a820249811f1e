package cn.norrovia.base;

import android.app.Application;

/**
 * Holds the application that the SDK runs in; ULApplication hands itself over in onCreate.
 */
public class NorroVia {
    /**
     * null until ULApplication.onCreate sets it; ULConfig cannot read its asset before then.
     */
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    static void setApplication(Application app) {
        application = app;
    }
}
