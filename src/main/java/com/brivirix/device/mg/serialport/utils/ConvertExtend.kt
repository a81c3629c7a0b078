/*
 * Helpers for protocol bytes: hex text to bytes and back, 16- and 32-bit unsigned reads in little
 * and big endian, Int to 2 or 4 bytes, and bit or zero-padded strings. Plain-call forms exist for
 * some helpers and delegate to the extension forms.
 */
package com.brivirix.device.mg.serialport.utils

/**
 *  String数据扩展
 */
internal fun String.checkHexString(): Boolean {
    for (c in this) {
        when (c) {
            in '0'..'9', in 'A'..'F', in 'a'..'f' -> {
                //什么都不做
            }
            else -> return false
        }
    }
    // An empty string passes because the loop never runs, and a string containing spaces fails.
    return true
}

/**
 * Plain-call form of String.hexToBytes, as PanelUART calls it.
 */
@JvmName("hexToBytesOf")
internal fun hexToBytes(hex: String) = hex.hexToBytes()

internal fun String.hexToBytes(): ByteArray {
    val plain = this.replace(" ", "")
    // With an odd length the last digit is dropped, e.g. "0A F" gives one byte 0x0A.
    val result = ByteArray(plain.length / 2)
    for (index in 0 until plain.length / 2) {
        val firstIndex = index * 2
        val endIndex = firstIndex + 2
        val pair = plain.substring(firstIndex, endIndex)
        // "FF" parses to 255 and toByte turns it into -1. Any non-hex pair throws
        // NumberFormatException.
        result[index] = pair.toInt(16).toByte()
    }
    return result
}

/**
 * Parsed in base 2, so "11111111" gives 255, stored as -1.
 */
internal fun String.bitToByte() = this.toInt(2).toByte()

/**
 *  Byte的扩展
 *  byte转换成其他类型
 */
internal fun ByteArray.toHexString(hasSpace: Boolean = true) =
    joinToString(separator = "") { "${it.toUByte().toString(16).padStart(2, '0').uppercase()}${if (hasSpace) " " else ""}" }

/** 小端 */
internal fun ByteArray.toUInt16L(): Int {
    // Needs at least two bytes or indexing throws. [0x34, 0x12] gives 0x1234.
    val low = this[0].toIntU()
    val high = this[1].toIntU()
    return (high shl 8) or low
}

/** 大端 */
internal fun ByteArray.toUInt16H(): Int {
    val high = this[0].toIntU()
    val low = this[1].toIntU()
    return (high shl 8) or low
}

/** 小端 */
internal fun ByteArray.toUInt32L() = if (this.size < 4) {
    -1L
} else {
    // Returns -1L when there are fewer than four bytes. Otherwise the result is a Long, so [0x78,
    // 0x56, 0x34, 0x12] gives 0x12345678 and values up to 0xFFFFFFFF stay positive.
    val b0 = this[0].toIntU().toLong()
    val b1 = this[1].toIntU().toLong()
    val b2 = this[2].toIntU().toLong()
    val b3 = this[3].toIntU().toLong()
    ((b3 shl 24) and 0xffffffff) or ((b2 shl 16) and 0xffffffff) or ((b1 shl 8) and 0xffffffff) or b0
}

/** 大端 */
internal fun ByteArray.toUInt32H() = if (this.size < 4) {
    -1L
} else {
    val b0 = this[0].toIntU().toLong()
    val b1 = this[1].toIntU().toLong()
    val b2 = this[2].toIntU().toLong()
    val b3 = this[3].toIntU().toLong()
    ((b0 shl 24) and 0xffffffff) or ((b1 shl 16) and 0xffffffff) or ((b2 shl 8) and 0xffffffff) or b3
}

/**
 * Int数据转换
 */
fun Int.toZeroString(num: Int = 2): String {
    // The width is a minimum: 7 gives "07", while 123 stays "123".
    return String.format("%0${num}d", this)
}

/**
 *  Byte的扩展
 */
internal fun Byte.toHexString(): String {
    // Lowercase output, unlike the uppercase ByteArray version, so -1 gives "ff".
    return toInt().and(0xFF).toString(16).run {
        if (this.length < 2) {
            "0${this}"
        } else {
            this
        }
    }
}

/**
 *  Byte的扩展
 */
fun Byte.toBitString(isZero: Boolean = true): String {
    // The byte is read as unsigned, so -1 gives 8 ones; padding only fills short results up
    // to 8.
    val targetIntString = Integer.toBinaryString(this.toInt() and 0xFF)
    return if (isZero) {
        var temp = targetIntString
        var length = targetIntString.length
        while (length < 8) {
            temp = StringBuffer().append("0").append(temp).toString()
            length = temp.length
        }
        temp
    } else {
        targetIntString
    }
}

/**
 * Only the low 16 bits survive: 0x12345 gives [0x23, 0x45].
 */
internal fun Int.to2ByteH() =
    byteArrayOf((this shr 8 and 0xff).toByte(), ((this shr 0) and 0xff).toByte())


internal fun Int.to2ByteL() =
    byteArrayOf((this shr 0 and 0xff).toByte(), ((this shr 8) and 0xff).toByte())

/**
 * Plain-call forms of Int.to2ByteH and Int.to2ByteL, as PanelUART calls them.
 */
@JvmName("to2ByteHOf")
internal fun to2ByteH(value: Int) = value.to2ByteH()

/**
 * The JvmName keeps this from clashing with the extension, which compiles to the same static
 * signature.
 */
@JvmName("to2ByteLOf")
internal fun to2ByteL(value: Int) = value.to2ByteL()

/**
 *  Int的扩展
 *  Int转换成byte类型
 *  大端模式
 */
internal fun Int.to4ByteH() =
    byteArrayOf(
        (this shr 24 and 0xFF).toByte(),
        ((this shr 16) and 0xFF).toByte(),
        ((this shr 8) and 0xFF).toByte(),
        ((this shr 0) and 0xFF).toByte(),
    )

/**
 *  Int的扩展
 *  Int转换成byte类型
 *  小端模式
 */
internal fun Int.to4ByteL() =
    byteArrayOf(
        (this shr 0 and 0xFF).toByte(),
        ((this shr 8) and 0xFF).toByte(),
        ((this shr 16) and 0xFF).toByte(),
        ((this shr 24) and 0xFF).toByte()
    )

//将byte强转int
fun Byte.toIntU() = toInt() and 0xFF
