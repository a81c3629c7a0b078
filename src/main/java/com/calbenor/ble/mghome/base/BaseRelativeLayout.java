/*
 * Compound RelativeLayout that, from its constructor, inflates the subclass layout into itself,
 * binds ButterKnife views, then calls initAfter.
 */
package com.calbenor.ble.mghome.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public abstract class BaseRelativeLayout extends RelativeLayout{

    protected Context mContext;
    protected View mView;

    public BaseRelativeLayout(Context context) {
        this(context, null);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        // Runs inside the constructor, before subclass field initializers, so getLayoutId and
        // initAfter must not rely on subclass fields.
        initLayout();
    }

    protected void initLayout() {
        // With a root given, inflate attaches the layout to this and returns this, so mView is
        // this view, not the layout's own root.
        mView = LayoutInflater.from(mContext).inflate(getLayoutId(),this);
        ButterKnife.bind(this, mView);
        initAfter();
    }

    protected  abstract int getLayoutId();

    protected abstract void initAfter();
}
