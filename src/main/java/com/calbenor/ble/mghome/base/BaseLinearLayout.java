/*
 * Base for compound views: every constructor ends in initLayout, which inflates the subclass
 * layout into this layout, binds its views and calls initAfter.
 */
package com.calbenor.ble.mghome.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

public abstract class BaseLinearLayout extends LinearLayout {

    protected View mView;
    protected Context mContext;

    public BaseLinearLayout(Context context) {
        // Chains to the three-argument constructor with no attributes and default style 0.
        this(context, null);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContext must be set before initLayout, which inflates with it.
        this.mContext = context;
        initLayout();
    }

    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initLayout();
    }

    protected abstract int getLayoutId();

    protected abstract void initAfter();

    protected void initLayout() {
        // Passing this as root attaches the inflated views as children; initAfter runs during
        // construction, before subclass field initializers.
        mView = LayoutInflater.from(mContext).inflate(getLayoutId(), this);
        ButterKnife.bind(this, mView);
        initAfter();
    }

}
