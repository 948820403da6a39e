// Stands in for the push SDK's AppContextHolder: holds the Application the app handed to the push SDK.
package com.ss.android.message;

import android.app.Application;

public class AppContextHolder {

    private static volatile Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
