package com.calbenor.ble.mgsmart.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filter that drops emoji and other symbol characters (surrogate pairs, pictographs,
 * dingbats, variation selectors) from typed or pasted text; device names go to the mesh as UTF-8
 * and the devices can't show them.
 */
class EmojiExcludeFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var changed = false
        var i = start
        while (i < end) {
            val cp = Character.codePointAt(source, i)
            val len = Character.charCount(cp)
            if (isEmoji(cp)) changed = true else kept.appendCodePoint(cp)
            i += len
        }
        // null keeps the input as typed
        return if (changed) kept else null
    }

    private fun isEmoji(cp: Int): Boolean =
        cp > 0xFFFF ||                     // pictographs and emoji outside the basic plane
                cp in 0x2600..0x27BF ||    // miscellaneous symbols and dingbats
                cp in 0x2B00..0x2BFF ||    // arrows and symbols
                cp in 0xFE00..0xFE0F ||    // variation selectors
                cp == 0x200D ||            // zero-width joiner
                cp == 0x20E3 ||            // combining keycap
                Character.getType(cp) == Character.SURROGATE.toInt() ||
                Character.getType(cp) == Character.OTHER_SYMBOL.toInt()
}
