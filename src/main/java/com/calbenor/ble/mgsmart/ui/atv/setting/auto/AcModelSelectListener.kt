/*
 * Handles a pick in the air-conditioner mode spinner by showing the chosen label, passing the
 * matching mode constant to the presenter, and redrawing the device list.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.widget.TextView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.ComfortConst

internal class AcModelSelectListener(private val atv: AdvancedSceneAtv) : (Int) -> Unit {
    override fun invoke(no: Int) {
        val tvAcModel = atv.findViewById<TextView>(R.id.tvAcModel)
        tvAcModel.text = atv.mAcModelList[no]
        // The index order must match mAcModelList, because index 0 to 2 map to cold, heat and day,
        // and every other index falls through to wind.
        val typeM = when (no) {
            0 -> ComfortConst.AC_MODEL_COLD
            1 -> ComfortConst.AC_MODEL_HEAT
            2 -> ComfortConst.AC_MODEL_DAY
            else -> ComfortConst.AC_MODEL_WIND
        }
        atv.mPresenter.setAcModel(typeM)
        atv.mAdapter.notifyDataSetChanged()
    }

}
