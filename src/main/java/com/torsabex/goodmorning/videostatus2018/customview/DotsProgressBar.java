package com.torsabex.goodmorning.videostatus2018.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torsabex.goodmorning.videostatus2018.R;

/**
 * A row of dots with one highlighted dot that moves one step along the row every STEP_DELAY ms
 * while the view is visible.
 */
public class DotsProgressBar extends View {

    /**
     * onMeasure and onDraw use the same row formula, so changing the count changes both the size
     * and the drawing.
     */
    private static final int DOT_COUNT = 5;
    private static final long STEP_DELAY = 300;

    private Paint activePaint;
    private Paint inactivePaint;
    private float radius;
    private int activeIndex = 0;

    public DotsProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Example: at density 2 the radius is 10 px, so the row is 5 × 20 + 4 × 10 = 140 px wide
        // and 20 px high, plus padding.
        radius = 5 * context.getResources().getDisplayMetrics().density;
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(context.getResources().getColor(R.color.secondary_color));
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants room for the dots with one radius of gap between neighbours.
        int wantedWidth = (int) (DOT_COUNT * radius * 2 + (DOT_COUNT - 1) * radius) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float rowWidth = DOT_COUNT * radius * 2 + (DOT_COUNT - 1) * radius;
        // Centres the row in the full view width, without regard to padding; the first centre is
        // one radius in from the row's left edge.
        float startX = (getWidth() - rowWidth) / 2 + radius;
        float centerY = getHeight() / 2f;

        for (int i = 0; i < DOT_COUNT; i++) {
            // Centres are 3 radii apart: one diameter plus one radius of gap.
            float centerX = startX + i * radius * 3;
            canvas.drawCircle(centerX, centerY, radius, i == activeIndex ? activePaint : inactivePaint);
        }

        // The next step is only scheduled while the dots can be seen; GONE or INVISIBLE stops it.
        if (getVisibility() == VISIBLE) {
            // The index moves after drawing, so each frame shows the next dot; it wraps from 4
            // back to 0.
            activeIndex = (activeIndex + 1) % DOT_COUNT;
            postInvalidateDelayed(STEP_DELAY);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Restarts the animation from the first dot whenever the bar is shown again.
        if (visibility == VISIBLE) {
            activeIndex = 0;
            invalidate();
        }
    }
}
