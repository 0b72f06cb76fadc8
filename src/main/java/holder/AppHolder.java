package holder;

import android.app.Application;

/** Holds the Application, set by KyyApplication.onCreate. */
public final class AppHolder {

    private static final AppHolder INSTANCE = new AppHolder();

    public Application app;

    public static AppHolder getInstance() {
        return INSTANCE;
    }
}
