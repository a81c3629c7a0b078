/*
 * Draws and drives a radial menu from a list of ButtonData, where element 0 is the centre face and
 * the rest are ring buttons. onTouchEvent filters each touch, tracks the pressed ring button and
 * passes the event to a GestureDetector, whose tap and long-press callbacks reach onTap or the
 * listener. onTap calls expand or collapse, and both run animateTo, whose frames write mProgress
 * and redraw. onDraw and the hit tests read the same state: mProgress places the ring buttons, and
 * mExpanded and mPressedIndex pick the icons.
 */
package com.calbenor.ble.mgsmart.ui.custom.sectormenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calbenor.ble.mgsmart.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A round menu button. Closed, it shows its face (button 0, with the face's chosen icon) in the middle of the view.
 * A tap opens it: the other buttons come out of the face onto a ring around it, inside the view. A tap on one of
 * them reports its index and closes the menu; a tap anywhere else closes it. Holding the closed face reports a long
 * click.
 */
public class SectorMenuButton extends View {

    private static final long ANIM_MS = 250;
    /** Face radius, ring-button radius and ring radius, as parts of half the view's shorter side. */
    private static final float FACE_PART = 0.36f;
    /**
     * Worked example: a 200 by 300 view gives half 100, a face of radius 36, ring buttons of
     * radius 27 and a ring of radius 73. Open ring buttons then reach the view's edge exactly and
     * start 10 px outside the face.
     */
    private static final float BUTTON_PART = 0.27f;

    private final List<ButtonData> mButtonDatas = new ArrayList<>();
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private ButtonEventListener mListener;
    /**
     * Turns true when opening starts and false only when the closing animation ends, so it stays
     * true throughout closing.
     */
    private boolean mExpanded;
    /** 0 closed .. 1 open. */
    private float mProgress;
    private int mPressedIndex = -1;
    private ValueAnimator mAnimator;

    public SectorMenuButton(Context context) {
        this(context, null);
    }

    public SectorMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBgPaint.setColor(ContextCompat.getColor(context, R.color.s_ui_sector_button_bg));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Fires only when the menu is closed and the press is on the face. GestureDetector
                // sends no single-tap-up after a long press, so holding the face does not also
                // open the menu.
                if (!mExpanded && hitFace(e.getX(), e.getY()) && mListener != null) {
                    mListener.onLongClick();
                }
            }
        });
    }

    /**
     * Copies the given list into the view's own list, and null leaves it empty. The open state and
     * progress are kept; initButtonInfo resets them.
     */
    public void setButtonDatas(List<ButtonData> buttonDatas) {
        mButtonDatas.clear();
        if (buttonDatas != null) {
            mButtonDatas.addAll(buttonDatas);
        }
        invalidate();
    }

    public List<ButtonData> getButtonDatas() {
        return mButtonDatas;
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        mListener = listener;
    }

    /** Back to the closed face after the buttons changed, without animation or events. */
    public void initButtonInfo() {
        // Listeners are removed before cancel so the cancelled animation runs no end callback,
        // which would change state or send onExpand or onCollapseAnimEnd.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mExpanded = false;
        mProgress = 0f;
        mPressedIndex = -1;
        invalidate();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    // ---- geometry ----

    private float half() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float faceRadius() {
        return half() * FACE_PART;
    }

    private float buttonRadius() {
        return half() * BUTTON_PART;
    }

    private float ringRadius() {
        return half() - buttonRadius();
    }

    /** Centre of ring button index (1..n-1) at the current opening; x in [0], y in [1]. */
    private float[] buttonCentre(int index) {
        // With 4 ring buttons, index 1 sits at -90 degrees (straight up, since y grows downward),
        // 2 at 0 (right), 3 at 90 (down) and 4 at 180 (left). max keeps the divisor at least 1.
        int ringCount = mButtonDatas.size() - 1;
        // Spread evenly around the face, the first one straight above it.
        double angle = Math.toRadians(-90 + 360.0 * (index - 1) / Math.max(1, ringCount));
        // Distance from the centre grows with mProgress, so at 0 every ring button sits on the
        // face centre and the buttons slide outward while opening.
        float r = ringRadius() * mProgress;
        return new float[]{getWidth() / 2f + (float) (r * Math.cos(angle)), getHeight() / 2f + (float) (r * Math.sin(angle))};
    }

    private boolean hitFace(float x, float y) {
        return !mButtonDatas.isEmpty() && Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f) <= faceRadius();
    }

    /**
     * Tests the current, possibly partial, positions. If circles overlap, the lowest index wins;
     * -1 means no ring button.
     */
    private int hitRingButton(float x, float y) {
        for (int i = 1; i < mButtonDatas.size(); i++) {
            float[] c = buttonCentre(i);
            if (Math.hypot(x - c[0], y - c[1]) <= buttonRadius()) {
                return i;
            }
        }
        return -1;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mButtonDatas.isEmpty()) {
            return;
        }
        // Ring buttons are drawn first and only once opening has begun, so the face stays on top.
        if (mProgress > 0f) {
            // Both fade with mProgress: at 0.5, icons get alpha 127 and backgrounds (int) (127 *
            // 0.6) = 76.
            int alpha = (int) (255 * mProgress);
            for (int i = 1; i < mButtonDatas.size(); i++) {
                float[] c = buttonCentre(i);
                float r = buttonRadius();
                mBgPaint.setAlpha((int) (alpha * 0.6f));
                canvas.drawCircle(c[0], c[1], r, mBgPaint);
                ButtonData data = mButtonDatas.get(i);
                drawIcon(canvas, i == mPressedIndex ? data.getSelIcon() : data.getIcon(), c[0], c[1], r,
                        data.getIconPaddingPx(), alpha);
            }
        }
        ButtonData face = mButtonDatas.get(0);
        // While open, and during closing, the face shows its plain icon; when closed it shows its
        // chosen icon.
        drawIcon(canvas, mExpanded ? face.getIcon() : face.getSelIcon(), getWidth() / 2f, getHeight() / 2f,
                faceRadius(), face.getIconPaddingPx(), 255);
    }

    private static void drawIcon(Canvas canvas, Drawable icon, float cx, float cy, float radius, float padding, int alpha) {
        if (icon == null) {
            return;
        }
        // Half-side of the square icon box: radius 27 with padding 6 gives a 42 px square centred
        // on the button. The floor of 1 stops larger padding from giving empty or inverted bounds.
        int r = (int) Math.max(1, radius - padding);
        icon.setBounds((int) cx - r, (int) cy - r, (int) cx + r, (int) cy + r);
        icon.setAlpha(alpha);
        icon.draw(canvas);
        icon.setAlpha(255);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mButtonDatas.isEmpty()) {
            return false;
        }
        // Closed, only the face takes touches; everything around it stays for the views below.
        if (!mExpanded && event.getActionMasked() == MotionEvent.ACTION_DOWN && !hitFace(event.getX(), event.getY())) {
            return false;
        }
        // Highlight tracking runs only while open and not animating. A move changes the pressed
        // button, a move off every button gives -1, and up or cancel clears it; the view redraws
        // only on a change.
        if (mExpanded && (mAnimator == null || !mAnimator.isRunning())) {
            int index = hitRingButton(event.getX(), event.getY());
            int action = event.getActionMasked();
            int pressed = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ? -1 : index;
            if (pressed != mPressedIndex) {
                mPressedIndex = pressed;
                invalidate();
            }
        }
        // Every taken event reaches the detector, and returning true keeps the rest of the gesture
        // coming here. While open, the whole view takes touches, so a tap beside the buttons
        // closes the menu.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void onTap(float x, float y) {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        if (!mExpanded) {
            if (hitFace(x, y)) {
                expand();
            }
            return;
        }
        int index = hitRingButton(x, y);
        // Index 0 is never returned here, so only ring buttons report, and the listener hears of
        // the tap before closing starts.
        if (index > 0 && mListener != null) {
            mListener.onButtonClicked(index);
        }
        collapse();
    }

    private void expand() {
        if (mButtonDatas.size() < 2) {
            return;
        }
        // Set before animating so the menu counts as open at once; onExpand waits for the
        // animation's end.
        mExpanded = true;
        animateTo(1f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onExpand();
                }
            }
        });
    }

    private void collapse() {
        if (mListener != null) {
            mListener.onCollapse();
        }
        animateTo(0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mExpanded = false;
                mPressedIndex = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onCollapseAnimEnd();
                }
            }
        });
    }

    private void animateTo(float target, Animator.AnimatorListener listener) {
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(ANIM_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(listener);
        mAnimator.start();
    }
}
