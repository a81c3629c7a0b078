/*
 * Wraps a Switch with a label and an optional tip line, configured from the MGSwitch styleable
 * attributes. Each constructor reads the attributes after the base class is built and writes them
 * into child views found by id. A registered OnCheckChangeListener receives each check change,
 * with this MGSwitch as the source view.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Switch
import android.widget.TextView

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout

class MGSwitch : BaseRelativeLayout {

    constructor(context: Context) : super(context) {
        initAttrs(context, null)
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs)
    }

    private var mListener: OnCheckChangeListener? = null


    override fun initAfter() {

    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MGSwitch) ?: return
        // A missing label becomes a single space; a missing tip becomes empty, which hides the tip
        // view below.
        val labelText = typedArray.getString(R.styleable.MGSwitch_label) ?: " "
        val tip = typedArray.getString(R.styleable.MGSwitch_tips) ?: ""
        // Read by raw index 0 rather than a named styleable constant, and defaults to true when
        // the attribute is absent.
        val enabled = typedArray.getBoolean(0, true)
        typedArray.recycle()
        findViewById<TextView>(R.id.tvLabel).text = labelText
        findViewById<Switch>(R.id.switchView).isEnabled = enabled
        if (TextUtils.isEmpty(tip)) {
            findViewById<TextView>(R.id.tvTip).visibility = GONE
        } else {
            findViewById<TextView>(R.id.tvTip).visibility = VISIBLE
            findViewById<TextView>(R.id.tvTip).text = tip
        }

    }

    fun setOnCheckedChangeListener(listener: OnCheckChangeListener) {
        this.mListener = listener
        // Replaces any earlier listener on the inner Switch, and passes this MGSwitch, not the
        // Switch, as buttonView.
        findViewById<Switch>(R.id.switchView).setOnCheckedChangeListener { _, isChecked ->
            listener.onCheckedChanged(this@MGSwitch, isChecked)
        }

    }

    fun setCheck(isCheck: Boolean) {
        // A real state change here also reaches the registered listener, because the Switch
        // notifies it for programmatic changes too; set the state before registering to avoid
        // that.
        findViewById<Switch>(R.id.switchView).isChecked = isCheck
    }

    fun setLabel(label: String) {
        findViewById<TextView>(R.id.tvLabel).text = label
    }

    fun setTip(tips: String) {
        // Empty text hides the tip entirely instead of leaving a blank line, the same way the
        // attribute is handled at construction.
        if (TextUtils.isEmpty(tips)) {
            findViewById<TextView>(R.id.tvTip).visibility = GONE
        } else {
            findViewById<TextView>(R.id.tvTip).visibility = VISIBLE
            findViewById<TextView>(R.id.tvTip).text = tips
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.view_mg_switch
    }

    public interface OnCheckChangeListener {
        fun onCheckedChanged(buttonView: View, isChecked: Boolean)
    }

}
