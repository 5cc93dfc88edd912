/*
 * Floats a view up and fades it out, starting from the screen position of a clicked view. start
 * runs three steps in a fixed order: getLocation stores the clicked view's top-left corner in mX
 * and mY, addAnimView adds the floating view to the activity's decor view using those values, and
 * startAnim moves and fades it on each frame, reading mY. A single shared instance holds these
 * fields.
 */
package net.garrimex.ui.adapter.task.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewAnimator {
    public static final ViewAnimator INSTANCE = new ViewAnimator();

    private int mX, mY;

    private ViewAnimator() {
    }

    public static ViewAnimator getInstance() {
        return INSTANCE;
    }

    public void start(View v, View textView, final View animView) {
        getLocation(v);
        addAnimView(v, textView, animView);
        startAnim(animView);
    }

    public void getLocation(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        mX = rect.left;
        mY = rect.top;
    }

    public void startAnim(final View animView) {
        // Only the animated fraction is used, not the 0 to 200 value. Over 800 ms, alpha goes from
        // 1 to 0 and the top margin moves up 80 px from mY. With mY at 500, the halfway point
        // gives alpha 0.5 and margin 460.
        ValueAnimator animator = ValueAnimator.ofInt(0, 200);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = animation.getAnimatedFraction();
                animView.setAlpha(1 - percent);

                // The cast relies on addAnimView having given the view FrameLayout params.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animView.getLayoutParams();
                params.topMargin = (int) (mY - 80 * animation.getAnimatedFraction());
                animView.setLayoutParams(params);
                // On the last frame, at fraction 1.0, the view is taken off its parent so finished
                // faces do not stay in the window.
                if (animation.getAnimatedFraction() == 1.0f) {
                    ViewGroup parent = (ViewGroup) animView.getParent();
                    if (parent != null) {
                        parent.removeView(animView);
                    }
                }
            }
        });
        animator.start();
    }

    private void addAnimView(View v, View textView, View animView) {
        Activity activity = getActivityFromView(v);
        if (activity != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().getRootView();
            // With mX at 100, a 48 px clicked view and a 30 px count text, the face starts at left
            // margin 178, to the right of both.
            params.leftMargin = mX + v.getMeasuredWidth() + textView.getMeasuredWidth();
            animView.setLayoutParams(params);
            rootView.addView(animView, params);
        }
    }

    public Activity getActivityFromView(View view) {
        if (null != view) {
            Context context = view.getContext();
            // Walks the chain of base contexts until one is an Activity. It returns null when the
            // view is null or the chain ends first, and in that case addAnimView adds nothing.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }
}
