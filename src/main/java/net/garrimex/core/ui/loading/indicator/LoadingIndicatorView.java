/*
 * Indeterminate ProgressBar whose spinner colour is set by tinting.
 */
package net.garrimex.core.ui.loading.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning indicator whose colour can be set.
 */
public class LoadingIndicatorView extends ProgressBar {

    public LoadingIndicatorView(Context context) {
        this(context, null);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turned on so the bar always spins instead of showing a progress value.
        setIndeterminate(true);
    }

    public void setIndicatorColor(int color) {
        // Every state gets the same colour, because ColorStateList.valueOf builds a single-colour
        // list.
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
