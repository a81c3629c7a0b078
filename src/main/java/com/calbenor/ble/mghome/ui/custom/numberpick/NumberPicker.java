package com.calbenor.ble.mghome.ui.custom.numberpick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 滚轮数字选择器：a vertical wheel of the values minValue..maxValue (or their displayed strings),
 * wheelItemCount rows tall, with the chosen row between two dividers in the middle. Dragging or
 * flinging turns the wheel, which settles on the nearest row; tapping a row above or below moves
 * it to the middle.
 */
public class NumberPicker extends View {

    private static final int DEFAULT_WHEEL_ITEM_COUNT = 3;
    private static final int SETTLE_DURATION = 250;

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private String[] displayedValues;
    private String formatter;
    private int wheelItemCount = DEFAULT_WHEEL_ITEM_COUNT;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = 0xFF999999;
    private int selectedTextColor = 0xFF000000;
    private float textSize;
    private float selectedTextSize;
    private Typeface typeface = Typeface.DEFAULT;

    /** Scroll offset of the wheel in pixels from the row of minValue at the middle. */
    private float scrollOffset;
    private float lastY;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = sp(16);
        selectedTextSize = sp(18);
        dividerPaint.setColor(selectedTextColor);
        dividerPaint.setStrokeWidth(dp(1));
        textPaint.setTextAlign(Paint.Align.CENTER);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
        setClickable(true);
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    // ---- values ----

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = clamp(value);
        scroller.forceFinished(true);
        scrollOffset = (this.value - minValue) * itemHeight();
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        setValue(value);
    }

    /** Strings shown for minValue..maxValue in order, or null to show the numbers. */
    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        invalidate();
    }

    /** A format string resource for the numbers shown when there are no displayed values, e.g. "%d". */
    public void setFormatter(int stringId) {
        this.formatter = getResources().getString(stringId);
        invalidate();
    }

    /** Rows shown at once; an even count is made odd so one row sits in the middle. */
    public void setWheelItemCount(int count) {
        this.wheelItemCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
        setValue(value);
    }

    // ---- looks ----

    public void setDividerColorResource(int colorId) {
        dividerPaint.setColor(ContextCompat.getColor(getContext(), colorId));
        invalidate();
    }

    public void setTextColorResource(int colorId) {
        textColor = ContextCompat.getColor(getContext(), colorId);
        invalidate();
    }

    public void setSelectedTextColorResource(int colorId) {
        selectedTextColor = ContextCompat.getColor(getContext(), colorId);
        invalidate();
    }

    /** Text size of the other rows, from a dimension resource. */
    public void setTextSize(int dimenId) {
        textSize = getResources().getDimension(dimenId);
        requestLayout();
        invalidate();
    }

    /** Text size of the middle row, from a dimension resource. */
    public void setSelectedTextSize(int dimenId) {
        selectedTextSize = getResources().getDimension(dimenId);
        requestLayout();
        invalidate();
    }

    /** The font family named by a string resource, e.g. "sans-serif-light". */
    public void setTypeface(int stringId) {
        typeface = Typeface.create(getResources().getString(stringId), Typeface.NORMAL);
        invalidate();
    }

    // ---- layout and drawing ----

    private float itemHeight() {
        return Math.max(textSize, selectedTextSize) * 2f;
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private String textOf(int v) {
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        if (formatter != null) {
            try {
                return String.format(formatter, v);
            } catch (RuntimeException e) {
                return String.valueOf(v);
            }
        }
        return String.valueOf(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(Math.max(textSize, selectedTextSize));
        textPaint.setTypeface(typeface);
        float widest = 0;
        for (int v = minValue; v <= maxValue && v - minValue < 200; v++) {
            widest = Math.max(widest, textPaint.measureText(textOf(v)));
        }
        int width = (int) (widest + dp(32)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * wheelItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float item = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        int centerIndex = Math.round(scrollOffset / item);
        int half = wheelItemCount / 2 + 1;
        textPaint.setTypeface(typeface);
        for (int i = centerIndex - half; i <= centerIndex + half; i++) {
            int v = minValue + i;
            if (v < minValue || v > maxValue) {
                continue;
            }
            float y = centerY + i * item - scrollOffset;
            boolean middle = Math.abs(y - centerY) < item / 2f;
            textPaint.setColor(middle ? selectedTextColor : textColor);
            textPaint.setTextSize(middle ? selectedTextSize : textSize);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = y - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(textOf(v), centerX, baseline, textPaint);
        }
        canvas.drawLine(getPaddingLeft(), centerY - item / 2f, getWidth() - getPaddingRight(), centerY - item / 2f, dividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + item / 2f, getWidth() - getPaddingRight(), centerY + item / 2f, dividerPaint);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maxValue == minValue) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy(lastY - y);
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        float item = itemHeight();
                        scroller.fling(0, (int) scrollOffset, 0, (int) -velocity, 0, 0,
                                0, (int) ((maxValue - minValue) * item));
                        int target = Math.round(scroller.getFinalY() / item);
                        scroller.setFinalY((int) (target * item));
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    float centerY = getHeight() / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight());
                    smoothScrollTo(clamp(value + steps));
                    performClick();
                }
                recycleTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void scrollBy(float dy) {
        float max = (maxValue - minValue) * itemHeight();
        scrollOffset = Math.max(0, Math.min(max, scrollOffset + dy));
        value = clamp(minValue + Math.round(scrollOffset / itemHeight()));
        invalidate();
    }

    private void settle() {
        smoothScrollTo(clamp(minValue + Math.round(scrollOffset / itemHeight())));
    }

    private void smoothScrollTo(int target) {
        int to = (int) ((target - minValue) * itemHeight());
        scroller.startScroll(0, (int) scrollOffset, 0, to - (int) scrollOffset, SETTLE_DURATION);
        value = target;
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            value = clamp(minValue + Math.round(scrollOffset / itemHeight()));
            postInvalidateOnAnimation();
        }
    }
}
