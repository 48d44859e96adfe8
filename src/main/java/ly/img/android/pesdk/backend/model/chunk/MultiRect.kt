package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF

/**
 * A rect that also offers its size as the properties [width] and [height].
 */
class MultiRect(left: Float, top: Float, right: Float, bottom: Float) : RectF(left, top, right, bottom) {
    /**
     * The same value as [RectF.width].
     */
    val width: Float
        get() = width()

    /**
     * The same value as [RectF.height].
     */
    val height: Float
        get() = height()
}
