package ly.img.android.pesdk.utils

object MathUtils {
    /**
     * The angle wrapped into [0, 360), e.g. -90 gives 270 and 450 gives 90.
     */
    @JvmStatic
    fun wrapTo360(angle: Float): Float {
        val wrapped = angle % 360f
        return if (wrapped < 0f) wrapped + 360f else wrapped
    }
}
