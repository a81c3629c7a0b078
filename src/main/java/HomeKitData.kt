/**
 * Bundles typed device and group lists with homeMeshUid; rooms and scene stay untyped.
 */
data class HomeKitData(
    val devices: List<Device>,
    val groups: List<Group>,
    val homeMeshUid: String,
    val rooms: List<Any>,
    val scene: List<Any>
)
