/*
 * Opens a full-screen preview from a PreviewInfo carried in the launching intent and shows one of
 * three panels chosen by the info's type. Either startAct puts the info into the intent. onCreate
 * reads it back under the same key and makes only the matching view visible: an image loaded and
 * scaled off the main thread, a video that starts playing at once, or a file name with a button
 * that hands the address to an outside viewer.
 */
package net.garrimex.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;

/**
 * Full-screen view of a picture, a video, or a file that can be opened elsewhere.
 */
public class PreviewActivity extends Activity {
    /**
     * Intent extra key that startAct writes and onCreate reads; PreviewInfo is Serializable, so it
     * can travel in the intent.
     */
    public static final String EXTRA_PREVIEW = "preview";

    public static void startAct(Fragment fragment, PreviewInfo info) {
        fragment.startActivity(new Intent(fragment.getContext(), PreviewActivity.class).putExtra(EXTRA_PREVIEW, info));
    }

    public static void startAct(Context context, PreviewInfo info) {
        Intent intent = new Intent(context, PreviewActivity.class).putExtra(EXTRA_PREVIEW, info);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the name lookups below. init keeps only the application context, so
        // passing this activity does not hold on to it.
        ResResolver.init(this);
        setContentView(ResResolver.getLayoutId("garrimex_act_preview"));
        final PreviewInfo info = (PreviewInfo) getIntent().getSerializableExtra(EXTRA_PREVIEW);
        if (info.getType() == PreviewInfo.TYPE_IMAGE) {
            ImageView image = (ImageView) findViewById(ResResolver.getViewId("garrimex_iv_preview"));
            image.setVisibility(View.VISIBLE);
            MediaUtils.scaleImageView(info.getUrl(), image, image, null);
        } else if (info.getType() == PreviewInfo.TYPE_VIDEO) {
            VideoView video = (VideoView) findViewById(ResResolver.getViewId("garrimex_vv_preview"));
            video.setVisibility(View.VISIBLE);
            video.setVideoURI(Uri.parse(info.getUrl()));
            video.start();
        } else {
            // Every type other than image or video, TYPE_FILE included, gets the file panel.
            findViewById(ResResolver.getViewId("garrimex_ll_file")).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ResResolver.getViewId("garrimex_tv_preview_name"))).setText(info.getFileName());
            findViewById(ResResolver.getViewId("garrimex_btn_open")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfoUtil.openWithBrowser(PreviewActivity.this, info.getUrl());
                }
            });
        }
    }
}
