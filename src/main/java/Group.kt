/**
 * Holds one group's values with a nested Ctl record; equality compares all ten fields.
 */
data class Group(
    val alive: Int,
    val ctl: Ctl,
    val func: Int,
    val funcs: List<Int>,
    val groupId: Int,
    val level: Int,
    val name: String,
    val onoff: Boolean,
    val roomId: Int,
    val type: Int
)
