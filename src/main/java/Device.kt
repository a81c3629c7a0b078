/**
 * Holds one device's values as read-only properties, nesting a Ctl and an Hsl record; group is an
 * untyped List<Any>, and equality compares every field.
 */
data class Device(
    val alive: Int,
    val appId: Int,
    val apperanceType: String,
    val btAddr: String,
    val cid: Int,
    val ctl: Ctl,
    val func: Int,
    val funcs: List<Int>,
    val group: List<Any>,
    val hsl: Hsl,
    val index: Int,
    val isLoad: Boolean,
    val level: Int,
    val name: String,
    val onoff: Boolean,
    val pid: Int,
    val switchKeys: Int,
    val type: Int
)
