// Stand-in for FloatWindow's com.yhao.floatwindow.FloatWindow (the library is not served on Maven Central):
// builds one floating window over the app. Sizes and positions are pixels, or fractions of the screen width
// (screen type 0) or height (screen type 1). Move types: 0 fixed, 1 moved by code only, 2 dragged freely,
// 3 dragged then slides to the nearer side edge, 4 dragged then slides back; slides use setMoveStyle's duration
// and interpolator.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

public class FloatWindow {

    static final int SCREEN_WIDTH = 0;
    static final int SCREEN_HEIGHT = 1;

    static final int MOVE_FIXED = 0;
    static final int MOVE_INACTIVE = 1;
    static final int MOVE_ACTIVE = 2;
    static final int MOVE_SLIDE = 3;
    static final int MOVE_BACK = 4;

    private static IFloatWindow sWindow;

    private FloatWindow() {
    }

    /** The window built last, or null when none is built or it was destroyed. */
    public static IFloatWindow get() {
        return sWindow;
    }

    public static B with(Context context) {
        return new B(context);
    }

    public static void destroy() {
        if (sWindow != null) {
            sWindow.dismiss();
            sWindow = null;
        }
    }

    public static class B {
        final Context context;
        View view;
        int width = -2;
        int height = -2;
        int x;
        int y;
        boolean desktopShow;
        int moveType = MOVE_ACTIVE;
        long duration = 300;
        TimeInterpolator interpolator;

        private B(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            width = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            height = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setX(int x) {
            this.x = x;
            return this;
        }

        public B setY(int screenType, float ratio) {
            y = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setDesktopShow(boolean show) {
            desktopShow = show;
            return this;
        }

        public B setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("FloatWindow: setView first");
            }
            if (sWindow != null) {
                sWindow.dismiss();
            }
            sWindow = new FloatWindowImpl(this);
        }

        int screenSize(int screenType) {
            return screenType == SCREEN_HEIGHT
                    ? context.getResources().getDisplayMetrics().heightPixels
                    : context.getResources().getDisplayMetrics().widthPixels;
        }
    }
}
