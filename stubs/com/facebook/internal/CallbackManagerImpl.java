// Stand-in for the Facebook SDK's callback registry (no Facebook app or server here). Each
// Facebook screen (login, share, game request) is started for a result with its own request code;
// the result Intent is what the user's finishing of that screen gives back: RESULT_CANCELED is a
// cancel, an EXTRA_ERROR is an error, anything else a success read from the extras.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;
    public static final int GAME_REQUEST_CODE = 0xface + 2;
    public static final String EXTRA_ERROR = "error";

    /** Reads a success result out of the Intent that a finished Facebook screen returned. */
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private final Map<Integer, Handler<?>> handlers = new HashMap<>();

    private static final class Handler<RESULT> {
        final FacebookCallback<RESULT> callback;
        final ResultReader<RESULT> reader;

        Handler(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void handle(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onSuccess(reader.read(data));
            }
        }
    }

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
        handlers.put(requestCode, new Handler<>(callback, reader));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler<?> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.handle(resultCode, data);
        return true;
    }

    /** Facebook's screens are shown from the main thread only, as every Android UI is. */
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new FacebookException("A Facebook dialog can only be shown from the main thread");
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
