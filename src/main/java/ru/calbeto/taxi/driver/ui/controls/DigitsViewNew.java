/*
 * A self-drawn view with no child views: the constructor sizes its two paints by screen density,
 * bind and setValue store state and invalidate, and onDraw paints from that state alone.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

import ru.calbeto.taxi.driver.ui.CounterItem;

/**
 * Draws a counter: its title on top and its value in large digits. It adds itself to the given
 * frame.
 */
public class DigitsViewNew extends android.view.View {
    public CounterItem counter;
    CounterViewListener listener;
    CharSequence value = "";
    final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint digitsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DigitsViewNew(CounterViewListener listener, Context context, FrameLayout parent) {
        super(context);
        this.listener = listener;
        // Sizes are dp times density, so at density 2 the title is 28 px, the digits 72 px and the
        // minimum height 128 px.
        float density = context.getResources().getDisplayMetrics().density;
        titlePaint.setColor(Color.LTGRAY);
        titlePaint.setTextSize(14 * density);
        digitsPaint.setColor(Color.WHITE);
        digitsPaint.setTextSize(36 * density);
        setMinimumHeight((int) (64 * density));
        if (parent != null)
            parent.addView(this);
    }

    public void bind(CounterItem counter, CounterViewListener listener) {
        this.counter = counter;
        this.listener = listener;
        invalidate();
    }

    public void setValue(CharSequence value) {
        this.value = value == null ? "" : value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height is the 64 dp minimum unless the parent fixes it
        // or caps it lower.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so this baseline puts the title's top at the view's top, and the
        // digits' baseline adds the title descent and the digit ascent so they sit just below it.
        // For example, ascent -26, descent 7 and digit ascent -67 give baselines 26 and 100. The
        // title's space is kept even when no title is drawn.
        float y = -titlePaint.ascent();
        if (counter != null && counter.getTitle() != null)
            canvas.drawText(counter.getTitle().toString(), 0, y, titlePaint);
        canvas.drawText(value.toString(), 0, y + titlePaint.descent() - digitsPaint.ascent(), digitsPaint);
    }
}
