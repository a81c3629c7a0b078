package com.calbenor.ble.mghome.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.ble.mghome.R;

public class EmptyView extends LinearLayout {
    private int height;
    TextView tvHint;


    public EmptyView(Context context) {
        this(context,null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        // Inflated without a root, so the layout's root layout_ attributes are ignored and addView
        // uses default params.
        View  view = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, null);
        addView(view);
        tvHint = view.findViewById(R.id.tvHint);


    }

    public EmptyView setHint(String hint){
        tvHint.setText(hint);
        return this;
    }

    public EmptyView setHeight(int mHeight){
        // The height is in pixels. The width becomes MATCH_PARENT, and any earlier layout params
        // are replaced.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,mHeight));
        return this;
    }

}
