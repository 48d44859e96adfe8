package ly.img.android.pesdk.utils

/**
 * The snap system: values near a snap point are pulled onto it.
 */
object VectorUtils {

    /**
     * The snap range in degrees for a point [pointDistance] pixels away from the center of rotation:
     * the angle whose arc at that radius is [snapRangeInPixel] long. Infinite at distance 0.
     */
    @JvmStatic
    fun calcAngleSnapDistance(pointDistance: Float, snapRangeInPixel: Float): Float {
        return Math.toDegrees((snapRangeInPixel / pointDistance).toDouble()).toFloat()
    }

    /**
     * Maps a value of the snap system back to a real value.
     *
     * @param value the value in the snap system
     * @param snapPoints the snap points, sorted ascending
     * @param snapRange the distance within which a value snaps to a point
     * @param releaseSmoothly if true, a value between one and two snap ranges from its point is
     * stretched back toward the point, so that it leaves the point without a jump
     * @param isSnapped receives at index 0 whether the value snapped
     * @return the nearest point if the value snapped, else the (stretched) value
     */
    @JvmStatic
    fun mapFromSnapSystem(value: Float, snapPoints: FloatArray, snapRange: Float, releaseSmoothly: Boolean,
                          isSnapped: BooleanArray? = null): Float {
        val point = nearestPoint(value, snapPoints)
        val distance = value - point
        val snapped = Math.abs(distance) <= snapRange
        isSnapped?.set(0, snapped)
        return when {
            snapped -> point
            releaseSmoothly && Math.abs(distance) < 2 * snapRange ->
                point + Math.signum(distance) * 2 * (Math.abs(distance) - snapRange)
            else -> value
        }
    }

    /**
     * Maps a real value into the snap system, the inverse of [mapFromSnapSystem].
     *
     * @param releaseSmoothly if true, a value within two snap ranges of its point is moved out to
     * between one and two snap ranges; if false, a value within one snap range becomes the point
     */
    @JvmStatic
    fun mapToSnapSystem(value: Float, snapPoints: FloatArray, snapRange: Float, releaseSmoothly: Boolean): Float {
        val point = nearestPoint(value, snapPoints)
        val distance = value - point
        return if (releaseSmoothly) {
            if (distance != 0f && Math.abs(distance) < 2 * snapRange) {
                point + Math.signum(distance) * (snapRange + Math.abs(distance) / 2)
            } else value
        } else {
            if (Math.abs(distance) <= snapRange) point else value
        }
    }

    private fun nearestPoint(value: Float, snapPoints: FloatArray): Float {
        var nearest = snapPoints[0]
        for (point in snapPoints) {
            if (Math.abs(value - point) < Math.abs(value - nearest)) nearest = point
        }
        return nearest
    }
}
