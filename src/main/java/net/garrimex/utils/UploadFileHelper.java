package net.garrimex.utils;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import net.garrimex.data.logic.HelpdeskClient;

/**
 * Uploads a file to the helpdesk server and tells the listener its address there, or an empty
 * address when the upload failed. There is one listener: the one set when the upload ends hears it.
 */
public enum UploadFileHelper {
    INSTANCE;

    /**
     * There is only one listener; setting a new one before an upload ends sends that upload's
     * result to the new one.
     */
    private OnUploadFileListener listener;

    public interface OnUploadFileListener {
        void onFileUploaded(String url);
    }

    public UploadFileHelper setOnUploadFileListener(OnUploadFileListener listener) {
        this.listener = listener;
        return this;
    }

    public void performUpload(File file) {
        byte[] bytes;
        try {
            // Reads the whole file into memory. When the read fails, "" is reported before any
            // request is made.
            bytes = Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            e.printStackTrace();
            uploaded("");
            return;
        }
        // The file name goes as the "name" parameter, and the body is the file's raw bytes.
        HelpdeskClient.request("POST", "upload", Collections.singletonMap("name", file.getName()), bytes,
                new HelpdeskClient.Callback() {
                    @Override
                    public void onReply(JSONObject reply) {
                        // A null reply and a reply without "url" both report "", because optString
                        // defaults to empty.
                        uploaded(reply == null ? "" : reply.optString("url"));
                    }
                });
    }

    private void uploaded(String url) {
        if (listener != null) {
            listener.onFileUploaded(url);
        }
    }
}
