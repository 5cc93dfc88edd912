package net.garrimex.ui.cs.bottom;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * The reply input bar: a text field, a send button, and buttons that attach a picture, a video or
 * a file. Attaching first asks for the storage permission that the kind of file needs; a picked
 * file goes on only when its type may be uploaded.
 */
public abstract class BottomManualInputView extends LinearLayout implements View.OnClickListener {
    protected View vToolsLayout;
    protected EditText etInput;

    public BottomManualInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflates straight into this view, so the lookups below find the layout's children; they
        // must come after this line.
        View.inflate(context, ResResolver.getLayoutId("garrimex_view_bottom_input"), this);
        etInput = (EditText) findViewById(ResResolver.getViewId("garrimex_et_input"));
        vToolsLayout = findViewById(ResResolver.getViewId("garrimex_ll_tools"));
        findViewById(ResResolver.getViewId("garrimex_btn_send")).setOnClickListener(this);
        // Each attach button shows only when uploads of its kind are enabled; a hidden button
        // still gets its icon and click listener.
        tool("garrimex_iv_attach_image", "garrimex_svg_ic_image", CustomConfig.UploadLimit.isImageEnableUploading);
        tool("garrimex_iv_attach_video", "garrimex_svg_ic_video", CustomConfig.UploadLimit.isVideoEnableUploading);
        tool("garrimex_iv_attach_file", "garrimex_svg_ic_attach", CustomConfig.UploadLimit.isFileEnableUploading);
    }

    private void tool(String id, String icon, boolean enabled) {
        ImageView view = (ImageView) findViewById(ResResolver.getViewId(id));
        view.setVisibility(enabled ? VISIBLE : GONE);
        Styles.reRenderImageView(view, icon, true);
        view.setOnClickListener(this);
    }

    public abstract Fragment getHostFragment();

    @Override
    public void onClick(View v) {
        // The codes 2, 3 and 4 mean picture, video and file; requestPermission(int, int) uses the
        // same numbers to pick the permission.
        if (v.getId() == ResResolver.getViewId("garrimex_iv_attach_image")) {
            requestPermission(2);
        } else if (v.getId() == ResResolver.getViewId("garrimex_iv_attach_video")) {
            requestPermission(3);
        } else if (v.getId() == ResResolver.getViewId("garrimex_iv_attach_file")) {
            requestPermission(4);
        }
    }

    protected abstract void requestPermission(int msgType);

    /**
     * Pictures and videos need the media permission of their kind from Android 13 on, anything
     * read from storage needs the storage permission before it; a document needs none from 13 on.
     */
    protected void requestPermission(int requestCode, int msgType) {
        String[] permissions;
        // Below Android 13 one storage permission covers every kind of attachment.
        if (Build.VERSION.SDK_INT < 33) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else if (msgType == 2) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else if (msgType == 3) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            // On Android 13 and later a document needs no permission, so the request goes out with
            // an empty list.
            permissions = new String[0];
        }
        GarriMexPermissions.getInstance().request(getHostFragment(), this, requestCode, permissions, msgType);
    }

    protected abstract int getMsgTypeByPath(String path);

    /** Whether the file's suffix is one of the upload settings' file types. */
    protected boolean isSupportedFileType(String path) {
        // Both sides are lowercased, so "Report.PDF" matches a "pdf" entry. Blank entries from
        // ",," or a trailing comma are skipped, so they never match a path that ends in a dot.
        String lower = path.toLowerCase();
        for (String suffix : CustomConfig.UploadLimit.fileTypes.split(",")) {
            if (!suffix.trim().isEmpty() && lower.endsWith("." + suffix.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    protected abstract void onMessageTypeConfirmed(int msgType, File file);

    public void onAttachmentPicked(File file) {
        int msgType = getMsgTypeByPath(file.getPath());
        // -1 means the type may not be uploaded; the user sees a toast and onMessageTypeConfirmed
        // is not called.
        if (msgType == -1) {
            Toast.makeText(getContext(), ResResolver.getString("garrimex_file_not_supported"), Toast.LENGTH_SHORT).show();
            return;
        }
        onMessageTypeConfirmed(msgType, file);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }
}
