/*
 * Stacks an ImageView under a centred loading indicator. loadIntoImageView first resets to the
 * loading state, then loads the message's content in the background. When the picture is shown,
 * the indicator is hidden and the flag is cleared. For message type 3, a video frame is first
 * saved to a cache file, and that file is shown instead.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import net.garrimex.core.ui.loading.indicator.LoadingIndicatorView;
import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.utils.MediaUtils;

/**
 * A message's picture (or a video's frame), with a spinner until it has loaded.
 */
public class GarriMexLoadingImageView extends FrameLayout {
    private final ImageView imageView;
    private final LoadingIndicatorView loadingView;
    /**
     * True from construction and after each reset until a picture is shown. It stays true if
     * loading fails, because MediaUtils calls back only on success.
     */
    private boolean loading = true;

    public GarriMexLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingView = new LoadingIndicatorView(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean isLoading() {
        return loading;
    }

    public void resetStatus() {
        loading = true;
        // Clears the previous picture so that a reused view doesn't show the last message's image
        // under the spinner.
        imageView.setImageDrawable(null);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void loadIntoImageView(Context context, ReplyMessage message) {
        resetStatus();
        final MediaUtils.OnImageScaledListener loaded = new MediaUtils.OnImageScaledListener() {
            @Override
            public void onImageScaled() {
                loading = false;
                loadingView.setVisibility(View.GONE);
            }
        };
        if (message.getMsgType() == 3) {
            MediaUtils.getImageForVideo(message.getContent(), new MediaUtils.OnLoadVideoImageListener() {
                @Override
                public void onLoadImage(File file) {
                    MediaUtils.scaleImageView(file.getAbsolutePath(), imageView, imageView, loaded);
                }
            });
        } else {
            MediaUtils.scaleImageView(message.getContent(), imageView, imageView, loaded);
        }
    }
}
