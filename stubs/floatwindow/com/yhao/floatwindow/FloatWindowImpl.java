// Stand-in for FloatWindow's window implementation (com.yhao.floatwindow; the library is not served on Maven Central).
// In-app mode (desktopShow false): the view sits on top of the resumed activity's decor view and moves to each
// activity that comes to the front. Desktop mode: a WindowManager overlay window (needs the overlay permission).
package com.yhao.floatwindow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

class FloatWindowImpl extends IFloatWindow implements Application.ActivityLifecycleCallbacks {

    private final FloatWindow.B mB;
    private final DragFrame mFrame;
    private Activity mActivity;
    private ViewGroup mHost;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private boolean mShowing;
    private boolean mDismissed;
    private int mX;
    private int mY;
    private ValueAnimator mSlide;

    FloatWindowImpl(FloatWindow.B b) {
        mB = b;
        mX = b.x;
        mY = b.y;
        mFrame = new DragFrame(b.context);
        if (b.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) b.view.getParent()).removeView(b.view);
        }
        mFrame.addView(b.view, new FrameLayout.LayoutParams(b.width, b.height));
        mActivity = activityOf(b.view.getContext());
        if (b.context instanceof Application) {
            ((Application) b.context).registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void show() {
        if (mDismissed || mShowing) {
            return;
        }
        mShowing = true;
        attach();
    }

    @Override
    public void hide() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        detach();
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    void dismiss() {
        hide();
        mDismissed = true;
        if (mSlide != null) {
            mSlide.cancel();
        }
        if (mB.context instanceof Application) {
            ((Application) mB.context).unregisterActivityLifecycleCallbacks(this);
        }
        mActivity = null;
    }

    private void attach() {
        if (mB.desktopShow) {
            attachOverlay();
            return;
        }
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (mHost == decor && mFrame.getParent() == decor) {
            return;
        }
        removeFromParent();
        decor.addView(mFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mHost = decor;
        applyPosition();
    }

    private void attachOverlay() {
        if (mFrame.getParent() != null) {
            return;
        }
        mWindowManager = (WindowManager) mB.context.getSystemService(Context.WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mWindowParams = new WindowManager.LayoutParams(mB.width, mB.height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mWindowParams.gravity = Gravity.TOP | Gravity.START;
        mWindowParams.x = mX;
        mWindowParams.y = mY;
        mWindowManager.addView(mFrame, mWindowParams);
    }

    private void detach() {
        if (mWindowManager != null && mFrame.getParent() != null && mHost == null) {
            mWindowManager.removeView(mFrame);
            return;
        }
        removeFromParent();
    }

    private void removeFromParent() {
        if (mFrame.getParent() instanceof ViewGroup) {
            ((ViewGroup) mFrame.getParent()).removeView(mFrame);
        }
        mHost = null;
    }

    private void applyPosition() {
        if (mWindowParams != null && mHost == null) {
            mWindowParams.x = mX;
            mWindowParams.y = mY;
            if (mFrame.getParent() != null) {
                mWindowManager.updateViewLayout(mFrame, mWindowParams);
            }
        } else {
            mFrame.setTranslationX(mX);
            mFrame.setTranslationY(mY);
        }
    }

    /** After a drag: slide to the nearer side edge (move type 3) or back to where the drag started (4). */
    private void settle(int startX, int startY) {
        int targetX;
        int targetY = mY;
        if (mB.moveType == FloatWindow.MOVE_SLIDE) {
            int screenWidth = mB.screenSize(FloatWindow.SCREEN_WIDTH);
            targetX = mX + mFrame.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - mFrame.getWidth();
        } else if (mB.moveType == FloatWindow.MOVE_BACK) {
            targetX = startX;
            targetY = startY;
        } else {
            return;
        }
        final int fromX = mX, fromY = mY, toX = targetX, toY = targetY;
        mSlide = ValueAnimator.ofFloat(0f, 1f);
        mSlide.setDuration(mB.duration);
        if (mB.interpolator != null) {
            mSlide.setInterpolator(mB.interpolator);
        }
        mSlide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                mX = (int) (fromX + (toX - fromX) * f);
                mY = (int) (fromY + (toY - fromY) * f);
                applyPosition();
            }
        });
        mSlide.start();
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // The in-app window follows the activity in front.
    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = activity;
        if (mShowing && !mB.desktopShow) {
            attach();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            if (mHost != null) {
                removeFromParent();
            }
            mActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /** Holds the view; takes over a gesture as a drag once it moves past the touch slop (move types 2 to 4). */
    private class DragFrame extends FrameLayout {
        private final int mSlop;
        private float mDownRawX;
        private float mDownRawY;
        private int mStartX;
        private int mStartY;
        private boolean mDragging;

        DragFrame(Context context) {
            super(context);
            mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private boolean draggable() {
            return mB.moveType >= FloatWindow.MOVE_ACTIVE;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!draggable()) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownRawX = ev.getRawX();
                    mDownRawY = ev.getRawY();
                    mStartX = mX;
                    mStartY = mY;
                    mDragging = false;
                    if (mSlide != null) {
                        mSlide.cancel();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getRawX() - mDownRawX) > mSlop || Math.abs(ev.getRawY() - mDownRawY) > mSlop) {
                        mDragging = true;
                    }
                    break;
                default:
                    break;
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!draggable()) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onInterceptTouchEvent(ev);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    mX = mStartX + (int) (ev.getRawX() - mDownRawX);
                    mY = mStartY + (int) (ev.getRawY() - mDownRawY);
                    applyPosition();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    settle(mStartX, mStartY);
                    return true;
                default:
                    return true;
            }
        }
    }
}
