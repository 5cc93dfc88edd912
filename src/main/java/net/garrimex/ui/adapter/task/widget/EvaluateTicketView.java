/*
 * Shows helpful and unhelpful icons, each with a count displayed as "+n". setupView sets the
 * starting counts and whether the unhelpful side is visible. Each icon tap then raises its count
 * by one, starts a floating face animation through ViewAnimator and passes the new count to the
 * listener. The counts live only in this view and have no upper bound.
 */
package net.garrimex.ui.adapter.task.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import net.garrimex.common.CustomConfig;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class EvaluateTicketView extends FrameLayout implements View.OnClickListener {

    /**
     * Both start at 0 and change only through setupView, for values above zero, or by one on each
     * tap.
     */
    private int positiveCount = 0;
    private int negativeCount = 0;

    public EvaluateTicketView(Context context) {
        this(context, null);
    }

    public EvaluateTicketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaluateTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = View.inflate(context, ResResolver.getLayoutId("garrimex_evaluate_ticket_view"), this);

        rootView.setBackground(Styles.getDrawable(Styles.getColorWithAlpha(CustomConfig.CommonSetting.upperBackgroundColor, CustomConfig.CommonSetting.upperBackgroundAlpha), 0));

        AppCompatImageView unHelpfulIV = (AppCompatImageView) rootView.findViewById(ResResolver.getViewId("garrimex_iv_un_helpful"));
        Styles.reRenderImageView(unHelpfulIV, "garrimex_svg_ic_un_helpful", Color.parseColor("#ff4747"));

        TextView unHelpfulTV = (TextView) rootView.findViewById(ResResolver.getViewId("garrimex_tv_unhelpful_count"));
        // The count texts start empty, so a side with no votes shows no number until it is tapped
        // or set.
        Styles.reRenderTextView(unHelpfulTV, "", Color.parseColor("#ff4747"));

        AppCompatImageView helpfulIV = (AppCompatImageView) rootView.findViewById(ResResolver.getViewId("garrimex_iv_helpful"));
        Styles.reRenderImageView(helpfulIV, "garrimex_svg_ic_helpful", true);

        TextView helpfulTV = (TextView) rootView.findViewById(ResResolver.getViewId("garrimex_tv_helpful_count"));
        Styles.reRenderTextView(helpfulTV, "", Styles.getColor(CustomConfig.CommonSetting.interactElementTextColor));

        unHelpfulIV.setOnClickListener(this);
        helpfulIV.setOnClickListener(this);
    }

    public interface OnGarriMexEvaluateViewListener {
        void onEvaluated(boolean isHelpful, int count);
    }

    private OnGarriMexEvaluateViewListener listener;

    public void setOnGarriMexEvaluateViewListener(OnGarriMexEvaluateViewListener listener) {
        this.listener = listener;
    }

    public void setupView(boolean showNegative, int unUpvoteCount, int upvoteCount) {
        // This only makes the unhelpful group and its anchor visible; passing false leaves them as
        // the layout inflated them.
        if (showNegative) {
            findViewById(ResResolver.getViewId("garrimex_ll_unhelpful")).setVisibility(View.VISIBLE);
            findViewById(ResResolver.getViewId("garrimex_v_anchor")).setVisibility(View.VISIBLE);
        }
        // Counts of zero or less leave both the field and the text unchanged, so calling setupView
        // again with 0 does not reset an earlier count.
        if (unUpvoteCount > 0) {
            negativeCount = unUpvoteCount;
            ((TextView) findViewById(ResResolver.getViewId("garrimex_tv_unhelpful_count"))).setText(String.format("+%s", unUpvoteCount));
        }
        if (upvoteCount > 0) {
            positiveCount = upvoteCount;
            ((TextView) findViewById(ResResolver.getViewId("garrimex_tv_helpful_count"))).setText(String.format("+%s", upvoteCount));
        }
    }

    @Override
    public void onClick(View v) {
        // These are two separate ifs, but the ids differ, so a click matches at most one of them.
        // The count is raised inside animateFloatingText before the listener is told. Example:
        // after setupView(true, 0, 4), a helpful tap shows "+5" and sends (true, 5).
        if (v.getId() == ResResolver.getViewId("garrimex_iv_un_helpful")) {
            animateFloatingText(v, false);
            if (listener != null) {
                listener.onEvaluated(false, negativeCount);
            }
        }
        if (v.getId() == ResResolver.getViewId("garrimex_iv_helpful")) {
            animateFloatingText(v, true);
            if (listener != null) {
                listener.onEvaluated(true, positiveCount);
            }
        }
    }

    private void animateFloatingText(View v, boolean isPositive) {
        // A new ImageView is made on each tap. ViewAnimator adds it to the window and removes it
        // when the fade ends, so rapid taps stack several faces.
        ImageView image = new ImageView(getContext());
        if (isPositive) {
            Styles.reRenderImageView(image, "garrimex_svg_ic_laugh");
        } else {
            Styles.reRenderImageView(image, "garrimex_svg_ic_angry", Color.parseColor("#ff4747"));
        }
        TextView textView;

        if (isPositive) {
            textView = (TextView) findViewById(ResResolver.getViewId("garrimex_tv_helpful_count"));
            textView.setText(String.format("+%s", ++positiveCount));
        } else {
            textView = (TextView) findViewById(ResResolver.getViewId("garrimex_tv_unhelpful_count"));
            textView.setText(String.format("+%s", ++negativeCount));
        }
        // The count view is passed so the face starts to the right of both the tapped icon and its
        // count.
        ViewAnimator.getInstance().start(v, textView, image);
    }

}
