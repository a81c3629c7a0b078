/*
 * Shows a list of strings in a RecyclerView popup and reports the tapped row's position through a
 * callback, then closes. Data may be given before or after the views exist: setData stores it, and
 * initAfterViews applies the stored copy to the adapter it creates.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.ui.adapter.pop.SpinnerAdapter

class PopSpinner(context: Context) : BasePopupWindow(context) {

    private var data: List<String>? = null

    fun setData(data: List<String>) {
        this.data = data
        // Adapter is still null before initAfterViews; the stored data covers that case.
        this.adapter?.setNewInstance(data.toMutableList())
    }

    override fun getAnimId(): Int {
        return R.style.pop_top_scale
    }

    override fun initLayout(): Int {
        return R.layout.pop_spinner
    }

    private var adapter: SpinnerAdapter? = null

    /**
     * Must be set before any row is tapped, or reading it throws.
     */
    private lateinit var callback: (Int) -> Unit

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun initAfterViews() {
        adapter = SpinnerAdapter()
        val rvData = mView.findViewById<RecyclerView>(R.id.rvData)
        rvData.adapter = adapter
        this.data?.let {
            adapter?.setNewInstance(it.toMutableList())
        }
        adapter?.setOnItemClickListener { _, _, position ->
            callback.invoke(position)
            // Dismissing after the callback keeps the popup from taking a second pick.
            this@PopSpinner.dismiss()

        }
    }

}
