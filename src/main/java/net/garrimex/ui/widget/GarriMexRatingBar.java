/*
 * A rating bar fixed at five stars that moves in whole-star steps; setCurrGrade sets a
 * whole-number grade.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five stars, whole steps.
 */
public class GarriMexRatingBar extends RatingBar {

    public GarriMexRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1);
    }

    public void setCurrGrade(int grade) {
        setRating(grade);
    }
}
