/**
 * Holds hue, saturation and lightness as integers; Device nests one as its hsl field.
 */
data class Hsl(
    val hue: Int,
    val lightness: Int,
    val saturation: Int
)
