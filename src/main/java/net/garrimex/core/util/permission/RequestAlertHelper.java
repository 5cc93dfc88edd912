/*
 * Shows a two-button dialog after a refused permission. Its text and positive button depend on
 * whether the Result is GO_SETTING. Tapping the positive button either opens this app's system
 * details page or calls back to repeat the request.
 */
package net.garrimex.core.util.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import net.garrimex.utils.ResResolver;

/**
 * Tells the player why a refused permission is needed: asking again, or for a permission refused
 * for good, opening the app's settings.
 */
public class RequestAlertHelper {

    public static void showPermissionDeniedAlert(final Context context, final Permission.Result result, final IPermissionCallback callback) {
        // Only GO_SETTING leads to the settings page; every other Result, DENIED and RATIONAL
        // among them, gets the denied text and an allow button. The callback is used only on that
        // second path.
        final boolean toSettings = result == Permission.Result.GO_SETTING;
        new AlertDialog.Builder(context)
                .setMessage(ResResolver.getString(toSettings ? "garrimex_permission_go_setting" : "garrimex_permission_denied"))
                .setNegativeButton(ResResolver.getString("garrimex_cancel"), null)
                .setPositiveButton(ResResolver.getString(toSettings ? "garrimex_settings" : "garrimex_allow"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (toSettings) {
                                    // The package URI makes the settings screen open on this app's
                                    // own page rather than a general list.
                                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", context.getPackageName(), null)));
                                } else {
                                    callback.requestAgain();
                                }
                            }
                        })
                .show();
    }
}
