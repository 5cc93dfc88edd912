/*
 * Turns a content string into a vertical stack of views: image links become clickable images,
 * video links become thumbnails with a play icon, and all other text becomes selectable text with
 * tappable links. getRichTextView cuts the content at link boundaries found by one regex and trims
 * each slice. Stricter regexes then send each slice to the image, video or text builder. Tapping
 * media opens the preview screen through the given fragment. Tapping a text link either opens a
 * preview, when the link ends in a configured attachment suffix, or posts an open-URL event on the
 * bus.
 */
package net.garrimex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;

public class RichTextSlicer {

    public static View getRichTextView(Context context, Fragment fragment, final String content) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.START);

        try {
            LinkedList<Integer> indexList = new LinkedList<>();
            indexList.add(0);
            // Each match is either a URL ending in a media extension (with any query string, and not
            // where the extension is followed by more of the address), a URL cut just before
            // whitespace followed by another "http", or, failing those, a URL running to the next
            // double quote. Scanning greedily up to a quote would otherwise swallow a following
            // image link.
            Pattern pattern = Pattern.compile("(?i)(https?://\\S*?((?=\\s+http)|\\.(png|jpg|jpeg|gif|mp4|3gp|mkv|webm)(\\?[^\\s\"]*)?(?!\\.?[\\w/-]))|https?://((?!\").)*)");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                indexList.add(matcher.start());
                indexList.add(matcher.end());
            }
            // The content length is appended only when the last match stops short of the end, so
            // trailing text after the final link still gets its own slice.
            if (indexList.getLast() != content.length()) {
                indexList.add(content.length());
            }
            for (int i = 0; i < indexList.size() - 1; i++) {
                int offset = indexList.get(i);
                String str = content.substring(offset, indexList.get(i + 1)).trim();
                // matches() tests the whole trimmed slice, so only empty slices and lone
                // semicolons are skipped; any other leftover becomes a text view.
                if (!Pattern.compile("\\s*?").matcher(str).matches() &&
                        !";".equals(str)) {
                    // The whole slice must be a link ending in an image or video extension,
                    // optionally with a query string; a link-like slice without one falls through
                    // to text, where it gets a clickable span.
                    if (Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(png|jpg|jpeg|gif)(\\?.*)?").matcher(str).matches()) {
                        layout.addView(getImageViewFromRichText(context, fragment, str));
                    } else if (Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(mp4|3gp|mkv|webm)(\\?.*)?").matcher(str).matches()) {
                        layout.addView(getVideoViewFromRichText(context, fragment, str));
                    } else {
                        layout.addView(getTextViewFromRichText(context, str));
                    }
                }

            }
        } catch (Exception e) {
            // A failure ends slicing early, but the views already added stay in the returned
            // layout.
            e.printStackTrace();
        }

        return layout;
    }

    /**
     * Builds a wrap-content image with a 3dp top margin; adjustViewBounds lets the scaled image
     * keep its aspect ratio. The tap does nothing when no fragment was passed.
     */
    private static View getImageViewFromRichText(Context context, Fragment fragment, final String imgUrl) {
        ImageView imageView = new ImageView(context);

        LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Styles.dpToPx(context, 3);
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(true);

        MediaUtils.scaleImageView(imgUrl, imageView, imageView, null);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    PreviewActivity.startAct(fragment, PreviewInfo.get(imgUrl));
                }
            }
        });

        return imageView;
    }

    /**
     * Returns a fixed 120 by 150 dp card at once, while the thumbnail loads asynchronously. The
     * mask and spinner are hidden and the play icon shown only after the frame has been scaled in.
     * The tap listener is attached only once the thumbnail file arrives, so taps before that do
     * nothing.
     */
    private static View getVideoViewFromRichText(Context context, final Fragment fragment, final String videoUrl) {
        @SuppressLint("InflateParams")
        final View rootView = View.inflate(context, ResResolver.getLayoutId("garrimex_loading_image_view"), null);
        final ImageView imageView = rootView.findViewById(ResResolver.getViewId("garrimex_image_view"));
        final ImageView ivPlay = rootView.findViewById(ResResolver.getViewId("garrimex_iv_play"));
        final View mask = rootView.findViewById(ResResolver.getViewId("garrimex_v_mask"));
        final View loadingView = rootView.findViewById(ResResolver.getViewId("garrimex_loading_view"));

        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(Styles.dpToPx(context, 120), Styles.dpToPx(context, 150));
        rootView.setLayoutParams(rlp);

        MediaUtils.getImageForVideo(videoUrl, new MediaUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(File file) {
                MediaUtils.scaleImageView(file.getAbsolutePath(), imageView, rootView, new MediaUtils.OnImageScaledListener() {
                    @Override
                    public void onImageScaled() {
                        mask.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        ivPlay.setVisibility(View.VISIBLE);
                    }
                });

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fragment != null) {
                            PreviewActivity.startAct(fragment, PreviewInfo.get(videoUrl));
                        }
                    }
                });
            }
        });

        return rootView;
    }

    private static View getTextViewFromRichText(Context context, String text) {
        TextView textView = getMsg(context, text);

        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(tvLayoutParams);
        textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        return textView;
    }


    /**
     * Creates 15sp selectable text with 3dp of extra line spacing and the configured text colour.
     */
    private static TextView getMsg(final Context context, final String msg) {
        TextView tvContent = new TextView(context);
        tvContent.setTextSize(15);
        tvContent.setLineSpacing(Styles.dpToPx(context, 3), 1); // 3dp
        tvContent.setTextColor(Color.parseColor(CustomConfig.CommonSetting.textColor));
        tvContent.setTextIsSelectable(true);
        tvContent.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);

        // On these manufacturer and SDK combinations the text is set plainly, with no link spans
        // or movement method, so URLs there are not tappable.
        boolean xiaomiLowVersion = ("XiaoMi".equalsIgnoreCase(Build.MANUFACTURER) || "RedMi".equalsIgnoreCase(Build.MANUFACTURER)) && Build.VERSION.SDK_INT <= 30;
        boolean samsungLowVersion = "samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT <= 26;

        if (xiaomiLowVersion || samsungLowVersion) {
            tvContent.setText(msg);
        } else {
            tvContent.setText(getUrlSupportedText(context, msg));
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return tvContent;
    }

    /**
     * Null or empty text yields an empty builder.
     */
    private static SpannableStringBuilder getUrlSupportedText(final Context context, final String text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(text);

        Pattern pattern = Pattern.compile("\\S+(://)\\S+");
        Matcher matcher = pattern.matcher(spannableStr);

        while (matcher.find()) {
            final int startIndex = matcher.start();
            final int endIndex = matcher.end();
            final String url = matcher.group();

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Nothing happens unless AppInfoUtil accepts the URL. Accepted attachments
                    // open the preview from the context; any other URL is sent on the bus under
                    // the key "intent_url".
                    if (AppInfoUtil.isUrlStillNeedResponding(context, url)) {
                        if (isAttachment(url)) {
                            PreviewActivity.startAct(context, PreviewInfo.get(url));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("intent_url", url);
                            EventBus.getDefault().post(new PageHoppingEvent(PageHoppingEvent.OPEN_URL, bundle));
                        }
                    }
                }

                // Overriding without super skips ClickableSpan's default link styling, so only the
                // configured colour is applied here; the underline comes from the separate
                // UnderlineSpan added below.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor(CustomConfig.CommonSetting.interactElementTextColor));
                }
            };

            // The clickable and underline spans cover the same range, so every tappable link is
            // also underlined.
            spannableStr.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableStr.setSpan(underlineSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        }
        return spannableStr;
    }

    /**
     * fileTypes is split on commas and each piece is compared against the end of the URL,
     * case-sensitively and without trimming. With "pdf,doc", ".../a.pdf" matches, but ".../a.PDF"
     * does not. If either the config or the URL is empty, the result is false.
     */
    private static boolean isAttachment(String url) {
        String types = CustomConfig.UploadLimit.fileTypes;
        if (!TextUtils.isEmpty(types) && !TextUtils.isEmpty(url)) {
            String[] suffixes = types.split(",");
            for (String suffix : suffixes) {
                if (url.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
