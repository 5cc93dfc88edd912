package net.garrimex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppInfoUtil {

    public static void openWithBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A web address is left to the module; a link into an app that is installed (any other
     * scheme) is opened in that app, and false tells the caller that it has been handled.
     */
    public static boolean isUrlStillNeedResponding(Context context, String url) {
        Uri uri = Uri.parse(url);
        // A missing scheme becomes "", so it is treated like any app scheme.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https")) {
            return true;
        }
        // The new-task flag is needed because the context may not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed app handles the link, it stays with the module, and startActivity is
        // never reached, so it cannot throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return true;
        }
        context.startActivity(intent);
        return false;
    }
}
