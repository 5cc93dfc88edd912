/*
 * One shared instance holds a single pending request (host, target, code, permissions, extras), so
 * a new request replaces any earlier one. request answers at once when it can and otherwise asks
 * the system; the host must forward its onRequestPermissionsResult here, and recycle drops the
 * references once the host goes away.
 */
package net.garrimex.core.util.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

/**
 * Asks for runtime permissions through a host screen and hands the result to the target's method
 * annotated with the request's @Permission code, private ones included, with the request's extra
 * arguments after the Result and the IPermissionCallback.
 */
public class GarriMexPermissions {
    private static final GarriMexPermissions INSTANCE = new GarriMexPermissions();

    private Fragment host;
    private Object target;
    private int requestCode;
    private String[] permissions;
    private Object[] extras;

    public static GarriMexPermissions getInstance() {
        return INSTANCE;
    }

    public void request(Fragment host, Object target, int requestCode, String[] permissions, Object... extras) {
        this.host = host;
        this.target = target;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.extras = extras;
        // An empty permission list reports NONE without asking anything.
        if (permissions.length == 0) {
            deliver(Permission.Result.NONE);
        } else if (allGranted()) {
            deliver(Permission.Result.GRANTED);
        } else if (shouldExplain()) {
            deliver(Permission.Result.RATIONAL);
        } else {
            // The system's answer goes to the host, which has to pass it on to
            // onRequestPermissionsResult.
            host.requestPermissions(permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // After recycle, a late answer is dropped.
        if (target == null) {
            return;
        }
        // An empty grantResults array, as when the request is interrupted, counts as not granted.
        boolean granted = grantResults.length > 0;
        // &= keeps any false, e.g. results {GRANTED, DENIED} leave granted false.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // A denial while a rationale is still allowed gives DENIED; a denial without one gives
        // GO_SETTING.
        deliver(granted ? Permission.Result.GRANTED : shouldExplain() ? Permission.Result.DENIED : Permission.Result.GO_SETTING);
    }

    public void recycle() {
        host = null;
        target = null;
        extras = null;
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(host.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldExplain() {
        for (String permission : permissions) {
            if (host.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private void deliver(Permission.Result result) {
        // The pending request is copied into locals so requestAgain can restore it even after
        // another request or recycle has replaced the shared fields.
        final Fragment askingHost = host;
        final Object askingTarget = target;
        final String[] asked = permissions;
        final int code = requestCode;
        final Object[] askedExtras = extras;
        IPermissionCallback again = new IPermissionCallback() {
            @Override
            public void requestAgain() {
                askingHost.requestPermissions(asked, code);
                // Restoring the fields makes the coming onRequestPermissionsResult reach the same
                // target and handler.
                host = askingHost;
                target = askingTarget;
                permissions = asked;
                requestCode = code;
                extras = askedExtras;
            }
        };
        // Arguments are the result, the callback, then the extras in order; with two extras the
        // array has four entries, so the handler must take exactly those types in that order.
        Object[] arguments = new Object[2 + askedExtras.length];
        arguments[0] = result;
        arguments[1] = again;
        System.arraycopy(askedExtras, 0, arguments, 2, askedExtras.length);
        // Declared methods are searched from the target's class up through its superclasses; the
        // first one found with a matching code is called and delivery stops, and if none matches
        // the result is dropped.
        for (Class<?> type = askingTarget.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Permission permission = method.getAnnotation(Permission.class);
                if (permission != null && permission.requestCode() == code) {
                    try {
                        // Needed so private and package-private handlers can be called.
                        method.setAccessible(true);
                        method.invoke(askingTarget, arguments);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot deliver the permission result to " + method, e);
                    }
                    return;
                }
            }
        }
    }
}
