package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The operation history list: one row per logged message.
 */
class HistoryListAdapter : BaseQuickAdapter<HistoryMsgBean, BaseViewHolder>(R.layout.item_history_list) {

    override fun convert(holder: BaseViewHolder, item: HistoryMsgBean) {
        holder.setText(R.id.tvContent, item.content)
    }

    companion object {
        private const val SHOW_PATTERN = "yyyy-MM-dd HH:mm"

        /** Server time forms, tried in order. */
        private val SERVER_PATTERNS = arrayOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm"
        )

        /**
         * A server time (epoch milliseconds, or a date-time text such as "2021-06-01 08:30:00") as
         * "yyyy-MM-dd HH:mm". Text in no known form is returned as it is; null gives "".
         */
        @JvmStatic
        fun getTimeDate(time: String?): String {
            if (time.isNullOrBlank()) return ""
            time.trim().toLongOrNull()?.let { return getTimeDate(it) }
            for (pattern in SERVER_PATTERNS) {
                try {
                    val format = SimpleDateFormat(pattern, Locale.getDefault())
                    format.isLenient = false
                    val date = format.parse(time.trim()) ?: continue
                    return TimeUtils.date2String(date, SHOW_PATTERN)
                } catch (e: ParseException) {
                    // next form
                }
            }
            return time
        }

        @JvmStatic
        fun getTimeDate(millis: Long): String {
            return TimeUtils.millis2String(millis, SHOW_PATTERN)
        }
    }
}
