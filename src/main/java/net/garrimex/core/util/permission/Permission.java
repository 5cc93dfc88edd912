package net.garrimex.core.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that hears the result of the permission request with this code. It takes the
 * Result, an IPermissionCallback and the extra arguments that the request was given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {
    /**
     * The code of the permission request whose result the marked method hears.
     */
    int requestCode();

    /**
     * GRANTED: allowed; NONE: nothing to ask on this system; DENIED: refused, may be asked again;
     * RATIONAL: refused before, explain first; GO_SETTING: refused for good, only the settings help.
     */
    enum Result {
        /**
         * RATIONAL and GO_SETTING are both refusals; RequestAlertHelper sends the player to
         * settings only for GO_SETTING.
         */
        GRANTED, NONE, DENIED, RATIONAL, GO_SETTING
    }
}
