// Stand-in for FloatWindow's com.yhao.floatwindow.IFloatWindow (the library is not served on Maven Central):
// the handle of a built floating window.
package com.yhao.floatwindow;

public abstract class IFloatWindow {

    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

    /** Takes the window away for good (FloatWindow.destroy). */
    abstract void dismiss();
}
