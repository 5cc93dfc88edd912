package net.garrimex.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package. The host calls init with its application
 * context before any screen of the module is shown.
 */
public class ResResolver {
    private static Context context;

    public static void init(Context appContext) {
        // Keeps the application context, so the static field never holds an activity.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    private static int getId(String name, String type) {
        // Looks the name up in the host's package; the result is 0 when no resource of that name
        // and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static String getString(String name) {
        // A name with no string resource throws Resources.NotFoundException.
        return context.getString(getId(name, "string"));
    }
}
