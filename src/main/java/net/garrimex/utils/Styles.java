/*
 * Turns hex strings from the configuration into colours and rounded backgrounds. It also loads
 * vector icons by resource name through ResResolver, with an optional tint and right-to-left
 * mirroring, and sets text, colour, size and visibility on text views. Every reRenderImageView
 * overload ends in vector; the boolean overload chooses the tinted one with the interactive
 * colour. loadIcon shows the placeholder at once, and MediaUtils replaces it only when the url's
 * picture decodes.
 */
package net.garrimex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import net.garrimex.common.CustomConfig;

/**
 * Theming helpers: colours from CustomConfig's hex strings, vector icons looked up by name, and
 * text and size settings.
 */
public class Styles {

    public static int getColor(String hex) {
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB; an unparseable string
        // throws IllegalArgumentException.
        return Color.parseColor(hex);
    }

    public static int getColorWithAlpha(String hex, double alpha) {
        int color = Color.parseColor(hex);
        // The given alpha replaces any alpha in the hex: 0.5 gives round(127.5) = 128, and 1.0
        // gives 255.
        return Color.argb((int) Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static Drawable getDrawable(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public static void reRenderImageView(ImageView imageView, String drawableName) {
        imageView.setImageDrawable(vector(imageView, drawableName));
    }

    public static void reRenderImageView(ImageView imageView, String drawableName, int tint) {
        Drawable drawable = vector(imageView, drawableName);
        if (drawable != null) {
            // Wrapping and mutating gives this drawable its own state, so the tint does not spread
            // to other uses of the same icon.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, tint);
        }
        imageView.setImageDrawable(drawable);
    }

    /**
     * With useThemeColor the icon takes the colour of interactive elements.
     */
    public static void reRenderImageView(ImageView imageView, String drawableName, boolean useThemeColor) {
        if (useThemeColor) {
            reRenderImageView(imageView, drawableName, getColor(CustomConfig.CommonSetting.interactElementTextColor));
        } else {
            reRenderImageView(imageView, drawableName);
        }
    }

    private static Drawable vector(View view, String drawableName) {
        Drawable drawable = VectorDrawableCompat.create(view.getResources(), ResResolver.getDrawableId(drawableName),
                view.getContext().getTheme());
        // Mirroring is turned on only for right-to-left layouts, so directional icons flip with
        // the layout.
        if (drawable != null && isLayoutRtl(view)) {
            DrawableCompat.setAutoMirrored(drawable, true);
        }
        return drawable;
    }

    public static void reRenderTextView(TextView textView, String text) {
        textView.setText(text);
    }

    public static void reRenderTextView(TextView textView, String text, int color) {
        textView.setText(text);
        textView.setTextColor(color);
    }

    public static void reRenderTextView(TextView textView, String text, int color, boolean visible, int textSizeSp) {
        reRenderTextView(textView, text, color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the placeholder icon, then the picture at url once it has loaded, cut to a circle when
     * asked.
     */
    public static void loadIcon(ImageView imageView, String url, boolean circle, String placeholderName) {
        reRenderImageView(imageView, placeholderName);
        if (!TextUtils.isEmpty(url)) {
            MediaUtils.loadIcon(url, imageView, circle);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 6dp at density 1.75 is 10.5 and
        // becomes 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
