/*
 * Draws a horizontal step bar: a grey line with one circle per step, the reached part redrawn in a
 * progress colour, labels alternating above and below the line, and an elapsed-time tip with a
 * clock icon at the current step. update supplies steps, current step, colour and duration, then
 * requests layout because onMeasure computes the end points, centre line and spacing that every
 * draw method reads. onDraw paints background, progress, labels and tip in that order so later
 * layers sit on top. RTL is handled by swapping the end points, which makes the spacing negative.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class StepView extends View {
    /**
     * In pixels and never scaled by density, unlike textSize and textPadding.
     */
    private final float radius = 12;
    /**
     * Centres of the first and last circles; in RTL startX is the right end.
     */
    private float startX, stopX;
    private int interval; //step间间隔
    private float bgCenterY; //背景中心线的y坐标
    private Paint bgPaint;
    private Paint progressPaint;
    private String backgroundColor = "#d8d8d8";
    private String progressColor = "#ffffff";
    /**
     * Given in dp and converted to pixels once in init, so later reads are pixels.
     */
    private int textSize = 14;
    /**
     * Index into steps; -1 after update when the named step is not in the list.
     */
    private int currentStep = 0;
    private int textPadding = 10;
    private List<String> steps = new ArrayList<>();
    private long duration;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textSize = dpToPx(textSize);
        textPadding = dpToPx(textPadding);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);// 设置画笔的抗锯齿效果
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor(backgroundColor));
        bgPaint.setStrokeWidth(2);
        bgPaint.setTextSize(textSize);
        bgPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);// 设置画笔的抗锯齿效果
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor(progressColor));
        progressPaint.setStrokeWidth(2);
        progressPaint.setTextSize(textSize);
        progressPaint.setTextAlign(Paint.Align.CENTER);
    }

    public boolean isFinished() {
        // Also true for an empty list, since size - 1 is -1 and currentStep starts at 0.
        return currentStep >= steps.size() - 1;
    }

    public void setBackgroundColor(String color) {
        backgroundColor = color;
        // Color.parseColor throws IllegalArgumentException on an unrecognised string, here and in
        // update.
        bgPaint.setColor(Color.parseColor(backgroundColor));
        invalidate();
    }

    public void update(long duration, List<String> steps, String currentStep, String progressColor) {
        // Null or empty lists are ignored and the previous state is kept.
        if (steps == null || steps.size() <= 0) {
            return;
        }
        this.duration = duration;
        this.steps = steps;
        // indexOf uses equals and gives -1 when absent; then no progress or tip is drawn and every
        // label uses the background paint.
        this.currentStep = this.steps.indexOf(currentStep);
        this.progressColor = progressColor;
        progressPaint.setColor(Color.parseColor(progressColor));
        //强制重新measure和layout
        requestLayout();
        //重绘
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //处理未指定的高度
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Reuses the width size as an AT_MOST height when the height mode is UNSPECIFIED.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST);
        }
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Any width mode other than EXACTLY falls back to 300dp plus horizontal padding.
        int width = widthSpecMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : getPaddingLeft() + dpToPx(300) + getPaddingRight();
        // The wrap height fits the circle, two text rows on each side (label and tip) and
        // textPadding. Example: at density 2, textSize 28 and textPadding 20 give 24 + 56 + 20 +
        // 56 = 156 px plus vertical padding.
        int height = heightSpecMode == MeasureSpec.EXACTLY ?
                MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() :
                (int) (radius * 2 + textSize * 2 + textPadding + textSize * 2 + getPaddingTop() + getPaddingBottom());

        startX = getPaddingLeft() + radius;
        stopX = width - radius - getPaddingRight();
        if (Styles.isLayoutRtl(this)) {
            startX = width - getPaddingRight() - radius;
            stopX = getPaddingLeft() + radius;
        }
        bgCenterY = height * 1.0f / 2;
        // Example: width 600, no padding, 3 steps: startX 12, stopX 588, interval 288, so circles
        // sit at 12, 300 and 588. In RTL the difference is negative and steps run leftwards.
        interval = (int) ((stopX - startX) / (steps.size() - 1));
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), MeasureSpec.makeMeasureSpec(height, heightSpecMode));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBg(canvas);
        drawProgress(canvas);
        drawText(canvas);
        drawTip(canvas);
    }

    public float getBaseLine(float centerY, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Moves down from the centre by half the font's full height minus its descent, so the
        // glyph box is vertically centred on centerY.
        return centerY + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    /*画文字*/
    private void drawText(Canvas canvas) {
        for (int i = 0; i <= steps.size() - 1; i++) {
            // Even steps sit one text size above the centred baseline and odd ones one below, so
            // neighbouring labels do not collide.
            int y = (int) (i % 2 == 0 ? getBaseLine(bgCenterY, progressPaint) - textSize : getBaseLine(bgCenterY, progressPaint) + textSize);
            if (i <= currentStep) {
                //已到达的步骤
                float startPosition = getDrawTextStartPosition(i, progressPaint);
                canvas.drawText(steps.get(i), startPosition, y, progressPaint);
            } else {
                float startPosition = getDrawTextStartPosition(i, bgPaint);
                canvas.drawText(steps.get(i), startPosition, y, bgPaint);
            }
        }
    }

    /*画提示信息*/
    private void drawTip(Canvas canvas) {
        for (int i = 0; i <= steps.size() - 1; i++) {
            // Two text sizes out, on the same side as the step's label, so the tip sits beyond it.
            int y = (int) (i % 2 == 0 ? getBaseLine(bgCenterY, progressPaint) - textSize * 2 : getBaseLine(bgCenterY, progressPaint) + textSize * 2);
            // No tip once the last step is reached, so the last index never shows one.
            if (currentStep < steps.size() - 1) {
                if (i == currentStep) {
                    // This local shadows the field; an empty formatted string skips the tip
                    // entirely.
                    String duration = DateFormatUtil.getFormattedMilliSeconds(this.duration);
                    if (!TextUtils.isEmpty(duration)) {
                        float startPosition = getDrawTextStartPosition(i, progressPaint);
                        float wordWidth = progressPaint.measureText(duration);
                        float margin = 5;
                        float textHeight = progressPaint.getTextSize();

                        VectorDrawableCompat clockRawDrawable = VectorDrawableCompat.create(getResources(), ResResolver.getDrawableId("garrimex_svg_ic_time"), null);
                        int drawableWidth = 0;
                        if (clockRawDrawable != null) {
                            Drawable clockWrapDrawable = DrawableCompat.wrap(clockRawDrawable).mutate();
                            DrawableCompat.setTint(clockWrapDrawable, Styles.getColor(CustomConfig.CommonSetting.interactElementTextColor));
                            drawableWidth = dpToPx(12);
                            canvas.save();
                            // For the first step the text starts at the circle's outer edge, so
                            // the icon sits there; for centred steps it moves left by half the
                            // icon, half the text and the margin so icon and text form one centred
                            // group.
                            canvas.translate(startPosition - (i == 0 ? 0 : (drawableWidth / 2f + wordWidth / 2f + margin)), y - drawableWidth / 2f - textHeight / 2f + 5);
                            clockRawDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
                            clockRawDrawable.draw(canvas);
                            canvas.restore();
                        }
                        // Text shifts right by the full icon width for the first step or half of
                        // it otherwise; with no drawable it stays at startPosition.
                        canvas.drawText(duration, startPosition + (i == 0 ? drawableWidth : drawableWidth / 2f), y, progressPaint);
                    }
                }
            }
        }
    }

    private float getDrawTextStartPosition(int position, Paint paint) {
        // First and last labels align to the outer edge of their circle, one radius out, so they
        // stay within the bar; middle labels are centred on the circle.
        float startPosition = startX + interval * position;
        if (position == 0) {
            if (!Styles.isLayoutRtl(this)) {
                paint.setTextAlign(Paint.Align.LEFT);
                startPosition = startPosition - radius;
            } else {
                paint.setTextAlign(Paint.Align.RIGHT);
                startPosition = startPosition + radius;
            }
        } else if (position == steps.size() - 1) {
            if (Styles.isLayoutRtl(this)) {
                paint.setTextAlign(Paint.Align.LEFT);
                startPosition = startPosition - radius;
            } else {
                paint.setTextAlign(Paint.Align.RIGHT);
                startPosition = startPosition + radius;
            }
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
        }
        return startPosition;
    }

    /*画进度*/
    private void drawProgress(Canvas canvas) {
        float startX = this.startX;
        for (int i = 0; i <= currentStep; i++) {
            // Each pass draws the segment from the previous circle to this one; i = 0 gives a
            // zero-length line.
            float stopX = startX + (i == 0 ? 0 : interval);
            canvas.drawLine(startX, bgCenterY, stopX, bgCenterY, progressPaint);
            // The centre uses the field startX, not the local one that advances.
            canvas.drawCircle(this.startX + interval * i, bgCenterY, radius, progressPaint);
            startX = stopX;
        }
    }

    /*画背景色*/
    private void drawBg(Canvas canvas) {
        // Full-length line first, then every circle, so the progress pass covers them.
        canvas.drawLine(startX, bgCenterY, stopX, bgCenterY, bgPaint);
        for (int i = 0; i <= steps.size() - 1; i++) {
            canvas.drawCircle(startX + interval * i, bgCenterY, radius, bgPaint);
        }
    }

    //dp转px
    public int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Truncates toward zero: 12dp at density 1.5 gives 18, and 0.5dp at density 1 gives 0.
        return (int) (dp * scale);
    }

    // Named apart from View's own hidden isLayoutRtl(), which the full Android jar that the build
    // compiles against exposes.
    private boolean isLayoutRtlDirection() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
