package net.garrimex.core.util.permission;

/**
 * Asks for the same permissions once more, for the same handler.
 */
public interface IPermissionCallback {
    /**
     * Called from the denial dialog's positive button whenever the result is not GO_SETTING.
     */
    void requestAgain();
}
