// Stand-in for LoopRotarySwitchView's com.dalong.library.view.LoopRotarySwitchView (the library is not served on
// Maven Central): a carousel. Its children stand on a horizontal ring seen from the front; the child in front is the
// selected one, drawn largest and on top. A horizontal drag turns the ring, which then settles on the nearest child
// and reports it as selected; a tap on a child reports a click and turns that child to the front.
package com.dalong.library.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

public class LoopRotarySwitchView extends RelativeLayout {

    public interface OnItemSelectedListener {
        void selected(int item, View view);
    }

    public interface OnItemClickListener {
        void onItemClick(int item, View view);
    }

    private static final long SETTLE_MS = 300;

    private final int mTouchSlop;
    /** Turn of the ring in degrees; child i stands at mAngle + i * 360 / n, and 0 degrees is the front. */
    private float mAngle;
    private int mSelected = -1;
    private OnItemSelectedListener mSelectedListener;
    private OnItemClickListener mClickListener;
    private ValueAnimator mSettle;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;

    public LoopRotarySwitchView(Context context) {
        this(context, null);
    }

    public LoopRotarySwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopRotarySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(false);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /** Index of the child in front. */
    public int getSelectItem() {
        return frontIndex();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeChildren();
        if (mSelected < 0 && getChildCount() > 0) {
            // The child first in front counts as selected once the carousel is laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    reportSelection();
                }
            });
        }
    }

    private float step() {
        return 360f / Math.max(1, getChildCount());
    }

    private void placeChildren() {
        int count = getChildCount();
        if (count == 0 || getWidth() == 0) {
            return;
        }
        int maxChildWidth = 0;
        for (int i = 0; i < count; i++) {
            maxChildWidth = Math.max(maxChildWidth, getChildAt(i).getMeasuredWidth());
        }
        float radius = Math.max(0, (getWidth() - maxChildWidth) / 2f);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double rad = Math.toRadians(mAngle + i * step());
            float depth = (float) Math.cos(rad); // 1 in front, -1 behind
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = Math.round(centreX + radius * (float) Math.sin(rad) - w / 2f);
            int top = Math.round(centreY - h / 2f);
            child.layout(left, top, left + w, top + h);
            float scale = 0.6f + 0.4f * (depth + 1f) / 2f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(0.4f + 0.6f * (depth + 1f) / 2f);
            // Drawing order follows Z, so the child in front is drawn over the others.
            child.setTranslationZ(depth * 10f);
        }
    }

    private int frontIndex() {
        int count = getChildCount();
        if (count == 0) {
            return -1;
        }
        int best = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            float distance = Math.abs(normalize(mAngle + i * step()));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /** Angle folded into (-180, 180]. */
    private static float normalize(float angle) {
        float a = angle % 360f;
        if (a > 180f) {
            a -= 360f;
        } else if (a <= -180f) {
            a += 360f;
        }
        return a;
    }

    private void turnTo(int index) {
        if (index < 0) {
            return;
        }
        if (mSettle != null) {
            mSettle.cancel();
        }
        final float from = mAngle;
        final float to = mAngle - normalize(mAngle + index * step());
        mSettle = ValueAnimator.ofFloat(from, to);
        mSettle.setDuration(SETTLE_MS);
        mSettle.setInterpolator(new DecelerateInterpolator());
        mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                placeChildren();
                if (animation.getAnimatedFraction() >= 1f) {
                    reportSelection();
                }
            }
        });
        mSettle.start();
    }

    private void reportSelection() {
        int index = frontIndex();
        if (index < 0 || index == mSelected) {
            return;
        }
        mSelected = index;
        if (mSelectedListener != null) {
            mSelectedListener.selected(index, getChildAt(index));
        }
    }

    /** The child drawn at (x, y), front-most first; -1 for none. */
    private int childAt(float x, float y) {
        int hit = -1;
        float hitDepth = -Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float halfW = child.getWidth() * child.getScaleX() / 2f;
            float halfH = child.getHeight() * child.getScaleY() / 2f;
            float cx = (child.getLeft() + child.getRight()) / 2f;
            float cy = (child.getTop() + child.getBottom()) / 2f;
            if (Math.abs(x - cx) <= halfW && Math.abs(y - cy) <= halfH && child.getTranslationZ() > hitDepth) {
                hit = i;
                hitDepth = child.getTranslationZ();
            }
        }
        return hit;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mDragging = false;
                if (mSettle != null) {
                    mSettle.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap: the children keep their own touch handling, the carousel reports the click and turns.
                if (!mDragging) {
                    onTap(ev.getX(), ev.getY());
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                if (mDragging) {
                    // Dragging across the whole view turns the ring by half a turn.
                    mAngle += (ev.getX() - mLastX) / Math.max(1, getWidth()) * 180f;
                    mLastX = ev.getX();
                    placeChildren();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    turnTo(frontIndex());
                } else {
                    onTap(ev.getX(), ev.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                turnTo(frontIndex());
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        if (Math.abs(y - mDownY) > mTouchSlop) {
            return;
        }
        int index = childAt(x, y);
        if (index < 0) {
            return;
        }
        if (mClickListener != null) {
            mClickListener.onItemClick(index, getChildAt(index));
        }
        turnTo(index);
    }
}
