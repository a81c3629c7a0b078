/*
 * Shows a picker of 57 fixed colours in a list and reports the tapped colour to a caller-supplied
 * listener. The colour list and the list view are set up in initAfter, and the list must be built
 * before the list view reads it. FixedColorAdapter draws each entry as a swatch with its two-digit
 * index and its RGB values. A tap sends the colour at that position to the listener and closes the
 * dialog. With no listener set, taps do nothing.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

class SelectFixedColorDialog constructor(context: Context) :
    BaseDialog(context) {
    /**
     * Filled only by initColorList, so reading it before initAfter runs throws an
     * uninitialized-property error.
     */
    private lateinit var mListColor: MutableList<Int>
    private val mAdapter: FixedColorAdapter = FixedColorAdapter()
    /**
     * Stays null until addSelectColorListener is called.
     */
    private var clickListener: ((color: Int) -> Unit)? = null

    /**
     * Returns the dialog itself so the call can be chained, e.g. before show().
     */
    fun addSelectColorListener(listener: (color: Int) -> Unit):SelectFixedColorDialog {
        clickListener = listener
        return this
    }

    override fun initAfter() {
        // Order matters: initRecycler indexes mListColor, which initColorList creates.
        initColorList()
        initRecycler()
    }

    private fun initColorList() {
        // Holds 12 soft tints, then a 42-step fully saturated ramp, then 3 extra colours, 57 in
        // all (indices 00 to 56).
        mListColor = ArrayList()
        mListColor.add(Color.rgb(255, 127, 127))
        mListColor.add(Color.rgb(255, 127, 191))
        mListColor.add(Color.rgb(255, 127, 255))
        mListColor.add(Color.rgb(191, 127, 255))
        mListColor.add(Color.rgb(127, 127, 255))
        mListColor.add(Color.rgb(127, 191, 255))
        mListColor.add(Color.rgb(127, 255, 255))
        mListColor.add(Color.rgb(127, 255, 191))
        mListColor.add(Color.rgb(127, 255, 127))
        mListColor.add(Color.rgb(191, 255, 127))
        mListColor.add(Color.rgb(255, 255, 127))
        mListColor.add(Color.rgb(255, 191, 127))

        // Ramp keeps one channel at 40 and one at 255 while the third moves in steps of 30.
        mListColor.add(Color.rgb(255, 40, 60))
        mListColor.add(Color.rgb(255, 40, 90))
        mListColor.add(Color.rgb(255, 40, 120))
        mListColor.add(Color.rgb(255, 40, 150))
        mListColor.add(Color.rgb(255, 40, 180))
        mListColor.add(Color.rgb(255, 40, 210))
        mListColor.add(Color.rgb(255, 40, 240))
        mListColor.add(Color.rgb(240, 40, 255))
        mListColor.add(Color.rgb(210, 40, 255))
        mListColor.add(Color.rgb(180, 40, 255))
        mListColor.add(Color.rgb(150, 40, 255))
        mListColor.add(Color.rgb(120, 40, 255))
        mListColor.add(Color.rgb(90, 40, 255))
        mListColor.add(Color.rgb(60, 40, 255))
        mListColor.add(Color.rgb(40, 60, 255))
        mListColor.add(Color.rgb(40, 90, 255))
        mListColor.add(Color.rgb(40, 120, 255))
        mListColor.add(Color.rgb(40, 150, 255))
        mListColor.add(Color.rgb(40, 180, 255))
        mListColor.add(Color.rgb(40, 210, 255))
        mListColor.add(Color.rgb(40, 240, 255))
        mListColor.add(Color.rgb(40, 255, 240))
        mListColor.add(Color.rgb(40, 255, 210))
        mListColor.add(Color.rgb(40, 255, 180))
        mListColor.add(Color.rgb(40, 255, 150))
        mListColor.add(Color.rgb(40, 255, 120))
        mListColor.add(Color.rgb(40, 255, 90))
        mListColor.add(Color.rgb(40, 255, 60))
        mListColor.add(Color.rgb(60, 255, 40))
        mListColor.add(Color.rgb(90, 255, 40))
        mListColor.add(Color.rgb(120, 255, 40))
        mListColor.add(Color.rgb(150, 255, 40))
        mListColor.add(Color.rgb(180, 255, 40))
        mListColor.add(Color.rgb(210, 255, 40))
        mListColor.add(Color.rgb(240, 255, 40))
        mListColor.add(Color.rgb(255, 240, 40))
        mListColor.add(Color.rgb(255, 210, 40))
        mListColor.add(Color.rgb(255, 180, 40))
        mListColor.add(Color.rgb(255, 150, 40))
        mListColor.add(Color.rgb(255, 120, 40))
        mListColor.add(Color.rgb(255, 90, 40))
        mListColor.add(Color.rgb(255, 60, 40))

        mListColor.add(Color.rgb(255, 255, 255))
        mListColor.add(Color.rgb(211, 245, 255))
        mListColor.add(Color.rgb(0, 204, 255))
    }

    private fun initRecycler() {
        val mRecycler= findViewById<RecyclerView>(R.id.mRecycler)
        mRecycler.adapter=mAdapter
        mAdapter.setNewInstance(mListColor)
        // The position indexes the same list handed to the adapter, so it maps straight to a
        // colour.
        mAdapter.setOnItemClickListener{_,_,position->
            clickListener?.apply {
                this.invoke(mListColor[position])
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        // Makes the window full width and as tall as its content.
        setDialogWindowAttr(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun initLayout(): Int = R.layout.dialog_select_fixed_color

    inner class FixedColorAdapter :BaseQuickAdapter<Int,BaseViewHolder>(R.layout.item_fixed_color){
        override fun convert(holder: BaseViewHolder, item: Int) {
            holder.setBackgroundColor(R.id.viewColor,item)
            // Zero-pads the index, e.g. position 5 becomes "05".
            val num = String.format("%02d", holder.layoutPosition)
            holder.setText(R.id.tvNumber,num)
            // Writes text onto the swatch view itself, e.g. rgb(255,127,127) shows "R:255  G:127
            // B:127".
            holder.setText(R.id.viewColor,"R:${Color.red(item)}  " +
                    "G:${Color.green(item)}  " +
                    "B:${Color.blue(item)}")
        }
    }
}
