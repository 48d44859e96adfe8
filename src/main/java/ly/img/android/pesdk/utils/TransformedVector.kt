package ly.img.android.pesdk.utils

/**
 * The place of a layer on screen.
 */
class TransformedVector {
    /**
     * The x position in pixels.
     */
    var destinationPositionX: Float = 0f

    /**
     * The y position in pixels.
     */
    var destinationPositionY: Float = 0f

    /**
     * The rotation in degrees.
     */
    var destinationRotation: Float = 0f
}
