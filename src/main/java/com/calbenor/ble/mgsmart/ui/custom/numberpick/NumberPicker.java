/*
 * The wheel's state is a chosen value plus a pixel offset from that value's row. position() joins
 * the two into one distance from the minValue row, and setPosition splits any distance back into
 * the nearest value and the remainder. Dragging moves that distance directly. A fling, a snap or a
 * tap hands it to an OverScroller, and computeScroll feeds the scroller's current Y back through
 * setPosition each frame. When the scroller finishes, snap runs again, so the offset ends at 0.
 * Range, label, size and font setters request a new layout because they change the measured size;
 * colour setters only redraw.
 */
package com.calbenor.ble.mgsmart.ui.custom.numberpick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;

import java.util.IllegalFormatException;

/**
 * A wheel of numbers from minValue to maxValue, wheelItemCount rows high, with the chosen row in the middle
 * between two divider lines. A row shows displayedValues[value - minValue] when labels are set, else the number
 * through the formatter. Dragged or flung up and down, the wheel always comes to rest on a row; a tap on a row
 * above or below the middle turns the wheel to it.
 */
public class NumberPicker extends View {

    /**
     * Duration of the animations that settle the wheel on a row, used by snap and by taps.
     */
    private static final int SNAP_MS = 200;

    private int mMinValue = 0;
    private int mMaxValue = 0;
    /**
     * Kept within minValue..maxValue by clamp after each setter that can move the range.
     */
    private int mValue = 0;
    private String[] mDisplayedValues;
    private int mWheelItemCount = 3;
    private String mFormatter;
    /**
     * Opaque ARGB defaults, used until a resource setter replaces them.
     */
    private int mTextColor = 0xFF9E9E9E;
    private int mSelectedTextColor = 0xFF000000;
    private int mDividerColor = 0xFF9E9E9E;
    /**
     * Pixel sizes, starting at 16sp and 20sp in the constructor; the larger one sets the row
     * height before layout and the text size used to measure width.
     */
    private float mTextSize;
    private float mSelectedTextSize;
    private Typeface mTypeface = Typeface.DEFAULT;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Animates the wheel distance, held in its Y coordinate, for flings, snaps and tap turns;
     * computeScroll reads it each frame.
     */
    private final OverScroller mScroller;
    /**
     * Finger travel in pixels before a press becomes a drag; a release below it counts as a tap.
     */
    private final int mTouchSlop;
    /**
     * Fling speed bounds in pixels per second: slower releases only snap, faster ones are capped
     * at the maximum.
     */
    private final int mMinFling;
    private final int mMaxFling;
    private VelocityTracker mVelocityTracker;
    /** Pixel distance of the wheel from the row of mValue (positive: turned on towards larger values). */
    private float mOffset;
    /**
     * Y of the press, compared against the slop; mLastY is the Y of the previous drag step.
     */
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // At least one pixel wide, so the dividers still show at low density.
        mDividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
    }

    // ---- values ----

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        // Stops any running animation first, or the next computeScroll would move the wheel away
        // from the new value.
        mScroller.forceFinished(true);
        mOffset = 0;
        mValue = clamp(value);
        invalidate();
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        // Raising the minimum above the maximum pulls the maximum up with it, so the range is
        // never empty; e.g. 0..5 with setMinValue(8) becomes 8..8.
        if (mMaxValue < minValue) {
            mMaxValue = minValue;
        }
        mValue = clamp(mValue);
        // A new range can change the widest label, so the width is measured again.
        requestLayout();
        invalidate();
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mMinValue > maxValue) {
            mMinValue = maxValue;
        }
        mValue = clamp(mValue);
        requestLayout();
        invalidate();
    }

    public String[] getDisplayedValues() {
        return mDisplayedValues;
    }

    /** Labels for minValue..maxValue in order; null shows the numbers. */
    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        requestLayout();
        invalidate();
    }

    public int getWheelItemCount() {
        return mWheelItemCount;
    }

    /** Rows shown; an even count is made odd so that one row sits in the middle. */
    public void setWheelItemCount(int count) {
        int c = Math.max(1, count);
        // For example, 4 becomes 5, and 0 or a negative count becomes 1.
        mWheelItemCount = c % 2 == 0 ? c + 1 : c;
        requestLayout();
        invalidate();
    }

    // ---- looks (each takes a resource id) ----

    /** A String.format pattern for the numbers, from a string resource (e.g. "%02d"). */
    public void setFormatter(int stringRes) {
        mFormatter = getResources().getString(stringRes);
        invalidate();
    }

    public void setTextColorResource(int colorRes) {
        mTextColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setSelectedTextColorResource(int colorRes) {
        mSelectedTextColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setDividerColorResource(int colorRes) {
        mDividerColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setTextSize(int dimenRes) {
        mTextSize = getResources().getDimension(dimenRes);
        requestLayout();
        invalidate();
    }

    public void setSelectedTextSize(int dimenRes) {
        mSelectedTextSize = getResources().getDimension(dimenRes);
        requestLayout();
        invalidate();
    }

    /** The font family named by a string resource (e.g. "sans-serif-light"). */
    public void setTypeface(int stringRes) {
        // Typeface.create looks up the family by name and falls back to a default font when the
        // name is unknown.
        mTypeface = Typeface.create(getResources().getString(stringRes), Typeface.NORMAL);
        requestLayout();
        invalidate();
    }

    // ---- layout and drawing ----

    private int clamp(int value) {
        // clamp relies on the range setters keeping min <= max.
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }

    private String label(int value) {
        // Labels are used only while the value's index lies inside the array, so a shorter array
        // falls back to numbers; e.g. min 1 with labels {"Jan","Feb"}: 2 shows "Feb", 3 shows "3".
        int index = value - mMinValue;
        if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
            return mDisplayedValues[index];
        }
        if (mFormatter != null) {
            try {
                return String.format(mFormatter, value);
            } catch (IllegalFormatException e) {
                return String.valueOf(value);
            }
        }
        return String.valueOf(value);
    }

    private float rowHeight() {
        // Once laid out, rows split the whole height evenly, padding included (height 300 with 5
        // rows gives 60); before that, the same per-row figure onMeasure asks for.
        if (getHeight() > 0) {
            return getHeight() / (float) mWheelItemCount;
        }
        return Math.max(mTextSize, mSelectedTextSize) * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextPaint.setTypeface(mTypeface);
        mTextPaint.setTextSize(Math.max(mTextSize, mSelectedTextSize));
        float widest = 0;
        // Only the first 200 values are measured, so a huge range stays cheap; wider labels past
        // them do not widen the view.
        for (int v = mMinValue; v <= mMaxValue && v - mMinValue < 200; v++) {
            widest = Math.max(widest, mTextPaint.measureText(label(v)));
        }
        // Leaves the selected text size as margin on each side of the widest label.
        int wantWidth = (int) (widest + mSelectedTextSize * 2) + getPaddingLeft() + getPaddingRight();
        int wantHeight = (int) (Math.max(mTextSize, mSelectedTextSize) * 2f * mWheelItemCount)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A pixel offset from the old row height would no longer match the new rows, so the wheel
        // rests exactly on mValue.
        mOffset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centreY = getHeight() / 2f;
        float centreX = getWidth() / 2f;
        // One extra row beyond each edge is drawn, so a row sliding in during a turn is already
        // there; 3 rows draw mValue-2..mValue+2.
        int half = mWheelItemCount / 2 + 1;
        mTextPaint.setTypeface(mTypeface);
        for (int i = -half; i <= half; i++) {
            int value = mValue + i;
            if (value < mMinValue || value > mMaxValue) {
                continue;
            }
            // A positive offset shifts every row up, bringing larger values toward the middle.
            float y = centreY + i * row - mOffset;
            // 0 on the middle row, 1 one row away or more: size and colour go from the selected look to the plain one.
            float away = Math.min(1f, Math.abs(y - centreY) / row);
            mTextPaint.setTextSize(mSelectedTextSize + (mTextSize - mSelectedTextSize) * away);
            mTextPaint.setColor(away < 0.5f ? mSelectedTextColor : mTextColor);
            // fade is 1 on the middle row and 0 at the wheel's edge, half the count plus half a
            // row away, so alpha runs from 255 down to 89; with 5 rows of 60 the edge is 150 px
            // out.
            float fade = 1f - Math.min(1f, Math.abs(y - centreY) / (row * (mWheelItemCount / 2f + 0.5f)));
            mTextPaint.setAlpha((int) (255 * (0.35f + 0.65f * fade)));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Subtracting the mean of ascent and descent centres the glyphs vertically on y.
            canvas.drawText(label(value), centreX, y - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }
        mDividerPaint.setColor(mDividerColor);
        // The dividers frame the middle row, one half row above and below the centre.
        float top = centreY - row / 2f;
        float bottom = centreY + row / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, mDividerPaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, mDividerPaint);
    }

    // ---- turning the wheel ----

    /** Wheel position in pixels from the row of minValue. */
    private float position() {
        // For example, min 0, value 3, rows of 60 and offset 10 give 190.
        return (mValue - mMinValue) * rowHeight() + mOffset;
    }

    private void setPosition(float position) {
        float row = rowHeight();
        float max = (mMaxValue - mMinValue) * row;
        // The distance is held between the first and last rows, then rounded to the nearest row,
        // and the leftover becomes the offset within half a row; rows of 60 with distance 200 give
        // value min+3 and offset 20.
        float p = Math.max(0f, Math.min(max, position));
        int index = Math.round(p / row);
        mValue = clamp(mMinValue + index);
        mOffset = p - (mValue - mMinValue) * row;
        invalidate();
    }

    private void snap() {
        float row = rowHeight();
        int from = Math.round(position());
        int to = Math.round((mValue - mMinValue) * row);
        // Animates from the rounded current distance to the exact row of mValue; when they already
        // match, it only clears the leftover offset instead of starting an empty scroll.
        if (from != to) {
            mScroller.startScroll(0, from, 0, to - from, SNAP_MS);
            postInvalidateOnAnimation();
        } else {
            mOffset = 0;
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame the scroller's Y becomes the new distance; at the end snap settles a
            // fling that stopped between rows, and after a snap it finds nothing left and zeroes
            // the offset.
            setPosition(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                snap();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled picker, or one with a single value, leaves touches to its parent.
        if (!isEnabled() || mMaxValue <= mMinValue) {
            return false;
        }
        if (mVelocityTracker == null) {
            // Obtained on the first event of a gesture and recycled on UP or CANCEL.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running animation so the finger catches the wheel where it is.
                mScroller.forceFinished(true);
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    // The drag is measured from here, so crossing the slop does not itself jump
                    // the wheel.
                    mLastY = event.getY();
                }
                if (mDragging) {
                    // Moving the finger down brings the smaller values into the middle.
                    setPosition(position() - (event.getY() - mLastY));
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                    float velocity = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFling) {
                        int max = Math.round((mMaxValue - mMinValue) * rowHeight());
                        // Negated because a finger moving up increases the distance; the fling
                        // stays within 0..max, and computeScroll snaps wherever it ends.
                        mScroller.fling(0, Math.round(position()), 0, (int) -velocity, 0, 0, 0, max);
                        postInvalidateOnAnimation();
                    } else {
                        snap();
                    }
                } else {
                    // A tap above or below the middle row turns the wheel to the tapped row.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / rowHeight());
                    int target = clamp(mValue + rows);
                    float from = position();
                    float to = (target - mMinValue) * rowHeight();
                    // Starts from the current distance, so an offset left by an interrupted
                    // animation is absorbed into the same turn.
                    mScroller.startScroll(0, Math.round(from), 0, Math.round(to - from), SNAP_MS);
                    postInvalidateOnAnimation();
                    performClick();
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still ends resting on a row.
                snap();
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    private void recycleTracker() {
        // Recycling returns the tracker to its pool; the next press obtains a fresh one.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
