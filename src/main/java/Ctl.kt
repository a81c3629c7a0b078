/**
 * Holds deltaUv, lightness and temperature as integers; Device and Group each nest one.
 */
data class Ctl(
    val deltaUv: Int,
    val lightness: Int,
    val temperature: Int
)
