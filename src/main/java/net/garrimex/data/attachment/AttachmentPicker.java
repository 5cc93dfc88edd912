/*
 * A single shared picker: the host fragment and listener are set first, and launchPicker starts
 * the system content chooser from that fragment. The fragment must then pass its activity result
 * to onAttachmentRequestResult. Content that is not a plain file is copied into the cache
 * directory, so the listener receives a File either way.
 */
package net.garrimex.data.attachment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system's picker for pictures (type 2), videos (3) or any file (4) from the host screen,
 * and hands the picked item, as a file, to the listener.
 */
public enum AttachmentPicker {
    INSTANCE;

    public static final int REQUEST_CODE = 1003;

    private Fragment host;
    private IAttachmentPickerListener listener;

    public AttachmentPicker setPickerHost(Fragment host) {
        this.host = host;
        return this;
    }

    public AttachmentPicker setAttachmentPickerListener(IAttachmentPickerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Any type other than 2 or 3, not only 4, opens the chooser for all content types.
     */
    public void launchPicker(int msgType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(msgType == 2 ? "image/*" : msgType == 3 ? "video/*" : "*/*");
        host.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onAttachmentRequestResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, a cancelled pick, a missing URI, or a picker without
        // its listener or host is dropped without calling the listener.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || listener == null || host == null) {
            return;
        }
        File file = toFile(data.getData());
        if (file != null) {
            listener.onAttachmentPicked(file);
        }
    }

    /** A file's own path, or a copy in the cache of content that another app shares. */
    private File toFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = host.requireContext().getContentResolver();
        String name = uri.getLastPathSegment();
        // The provider's display name replaces the last path segment when it reports one; a failed
        // or empty query keeps the segment as the name.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A later pick with the same name overwrites this copy. Any failure while copying yields
        // null, so the listener is not called for that pick.
        File copy = new File(host.requireContext().getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
