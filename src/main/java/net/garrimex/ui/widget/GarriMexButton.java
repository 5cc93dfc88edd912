/*
 * Styles a button at creation with white text, normal casing and a 4dp-rounded background in the
 * configured interactive colour; useSmallSize shrinks it in place and returns it for chaining.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import net.garrimex.common.CustomConfig;
import net.garrimex.utils.Styles;

/**
 * A button in the module's interactive colour.
 */
public class GarriMexButton extends AppCompatButton {

    public GarriMexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setAllCaps(false);
        setBackground(Styles.getDrawable(Styles.getColor(CustomConfig.CommonSetting.interactElementTextColor), Styles.dpToPx(context, 4)));
    }

    public GarriMexButton useSmallSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Both minimums are cleared, the TextView's and the View's, because either one alone would
        // keep the button at its default height.
        setMinHeight(0);
        setMinimumHeight(0);
        int padding = Styles.dpToPx(getContext(), 6);
        setPadding(padding * 2, padding, padding * 2, padding);
        return this;
    }
}
