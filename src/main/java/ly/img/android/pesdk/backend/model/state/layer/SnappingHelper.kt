package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.support.annotation.UiThread
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils

/**
 * This class manages the layer snapping
 */
class SnappingHelper(
        /** The snap range in dp */
        snapRangeInDP: Float = 10f,
        /** The padding in percentage to the left  */
        private val snapPaddingInPercentageLeft: Float = 0.05f,
        /** The padding in percentage to the top  */
        private val snapPaddingInPercentageTop: Float = 0.05f,
        /** The padding in percentage to the right  */
        private val snapPaddingInPercentageRight: Float = 0.05f,
        private val snapPaddingInPercentageBottom: Float = 0.05f,
        /** The boolean indicates if the helper should snap to the horizontal center  */
        private val snapToHorizontalCenter: Boolean = true,
        /** The boolean indicates if the helper should snap to the vertical center  */
        private val snapToVerticalCenter: Boolean = true,
        /** The array of rotation snapping points in degree  */
        rotationSnapPoints: FloatArray) {

    // Also used so that the guide strokes are 1 dp wide and the dashes are 3 dp on, 3 dp off.
    private val uiDensity: Float
    /**
     * The snap range in pixel
     */
    private val snapRangeInPixel: Float

    /**
     * The sorted rotation snapping points in degree
     */
    private val sortedRotationSnappingPoints: FloatArray

    /**
     * The boolean indicates if the helper snaps to the top
     */
    private val snapToTop: Boolean

    /**
     * The boolean indicates if the helper snaps to the left
     */
    private val snapToLeft: Boolean
    /**
     * The boolean indicates if the helper should snap to the right
     */
    private val snapToRight: Boolean
    /**
     * The boolean indicates if the helper snaps to the bottom
     */
    private val snapToBottom: Boolean

    /**
     * The x amount of snapping positions
     */
    private val horizontalSnapPointCount: Int

    /**
     * The y amount of snapping positions
     */
    private val verticalSnapPointCount: Int

    /**
     * The flag indicating rotation snapping
     */
    private val rotationSnapEnabled: Boolean

    /**
     * The flag indicating x position snapping
     */
    private val positionXSnapEnabled: Boolean
    /**
     * The flag indicating y position snapping
     */
    private val positionYSnapEnabled: Boolean

    /**
     * The Paint used to draw the position snapping lines
     */
    private val posSnapLinePaint: Paint
    /**
     * The Paint used to draw the rotation snapping lines
     */
    private val rotationSnapLinePaint: Paint
    private val boundingBoxSnapLinePaint: Paint


    /**
     * Flag indicates if the SpriteLayer is on a guide line for a specific axis
     */
    var isSnappedAtX: Boolean = false
        private set
    /**
     * Flag indicates if the SpriteLayer is on a guide line for a specific axis
     */
    var isSnappedAtY: Boolean = false
        private set
    /**
     * Flag indicates if the SpriteLayer is on a rotation guide line
     */
    var isSnappedAtRotation: Boolean = false
        private set

    /**
     * Properties used to update the sprite on snap helper changes
     */
    var appliedOffsetX: Float = 0f
        private set
    /**
     * Properties used to update the sprite on snap helper changes
     */
    var appliedOffsetY: Float = 0f
        private set

    private val isSnappedResult: BooleanArray

    private val snapPointsXPreAllocation: FloatArray
    private val snapPointsYPreAllocation: FloatArray


    init {
        val appResource = PESDK.getAppResource()
        uiDensity = appResource.displayMetrics.density
        // Example: the default 10 dp at density 2 gives a 20 px snap range.
        snapRangeInPixel = snapRangeInDP * uiDensity


        // if some snapping point are the same except the 360° modular,
        // we export a `sortedRotationSnappingPoints` array without the 360° rotation
        val minValue = rotationSnapPoints.min() ?: 0.0f
        // Empty points give 0 and 360 here, so the check below yields an empty array and rotation
        // snapping is turned off.
        val maxValue = rotationSnapPoints.max() ?: 360.0f
        // If the lowest and highest points already lie 360° apart (e.g. 0 and 360), the sorted
        // copy is used as is. Otherwise lowest + 360 is appended so that angles just under 360 can
        // snap to the first point. Example: {0, 90, 180, 270} becomes {0, 90, 180, 270, 360}.
        sortedRotationSnappingPoints =
                if (minValue + 360 - maxValue < 0.1) {
                    rotationSnapPoints.sortedArray()
                } else {
                    val points = rotationSnapPoints.copyOf(rotationSnapPoints.size + 1)
                    points[points.size - 1] = minValue + 360
                    points.sort()
                    points
                }


        // A NaN or infinite padding turns off snapping to that edge. Any finite padding, including
        // zero or a negative one, keeps the edge on.
        snapToTop = snapPaddingInPercentageTop.isFinite()
        snapToLeft = snapPaddingInPercentageLeft.isFinite()
        snapToRight = snapPaddingInPercentageRight.isFinite()
        snapToBottom = snapPaddingInPercentageBottom.isFinite()


        horizontalSnapPointCount = listOf(snapToHorizontalCenter, snapToLeft, snapToRight).count { it }
        verticalSnapPointCount = listOf(snapToVerticalCenter, snapToTop, snapToBottom).count { it }

        rotationSnapEnabled = sortedRotationSnappingPoints.isNotEmpty()
        positionXSnapEnabled = horizontalSnapPointCount > 0
        positionYSnapEnabled = verticalSnapPointCount > 0


        posSnapLinePaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            style = Paint.Style.STROKE
            color = SnappingStyle.posSnapLineColor
            strokeWidth = uiDensity
        }
        rotationSnapLinePaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            style = Paint.Style.STROKE
            color = SnappingStyle.rotationSnapLineColor
            strokeWidth = uiDensity
            strokeCap = Paint.Cap.ROUND
            pathEffect = DashPathEffect(floatArrayOf(3 * uiDensity, 3 * uiDensity), 0f)
        }
        boundingBoxSnapLinePaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            style = Paint.Style.STROKE
            color = SnappingStyle.boundingBoxSnapLineColor
            strokeWidth = uiDensity
            strokeCap = Paint.Cap.ROUND
            pathEffect = DashPathEffect(floatArrayOf(3 * uiDensity, 3 * uiDensity), 0f)
        }


        // A single-element out-value for mapFromSnapSystem, allocated once to avoid allocation on
        // each move.
        isSnappedResult = booleanArrayOf(false)

        // These arrays are sized to the number of enabled snap points and reused on every call.
        // getSnapPointsX and getSnapPointsY return them directly, so the next call overwrites a
        // previously returned result.
        snapPointsXPreAllocation = FloatArray(horizontalSnapPointCount)
        snapPointsYPreAllocation = FloatArray(verticalSnapPointCount)
    }

    /**
     * reset the local state of the SnappingHelper
     */
    fun reset() {
        // Clears the snap flags and offsets, so no guides are drawn until the next mapping call
        // sets them again.
        isSnappedAtX = false
        isSnappedAtY = false
        isSnappedAtRotation = false
        appliedOffsetX = 0f
        appliedOffsetY = 0f
    }

    /**
     * Calculate the current SnapPoints for x axis based on the
     * SpriteLayer Rect and the visibleArea
     * The visibleArea should be the current workspace
     *
     * @param area is the current workspace rect
     * @return the absolut x position (not relative to the given area)
     */
    @UiThread
    fun getSnapPointsX(area: MultiRect, spriteRect: MultiRect): FloatArray {
        // The array is filled in left, center, right order with exactly horizontalSnapPointCount
        // writes. The last write does not advance i, because no slot follows it.
        val snapPoints = snapPointsXPreAllocation
        // Use the shorter side of the area to get the most human readable padding
        val size = Math.min(area.width, area.height)
        var i = 0
        if (snapToLeft) {
            snapPoints[i++] = (area.left
                    + size * snapPaddingInPercentageLeft + spriteRect.width / 2f)
        }
        if (snapToHorizontalCenter) {
            snapPoints[i++] = area.centerX()
        }
        if (snapToRight) {
            snapPoints[i] = (area.left
                    + area.width() - size * snapPaddingInPercentageRight - spriteRect.width / 2f)
        }

        // Sorting keeps the points ascending even when a sprite wider than the area puts the left
        // point beyond the center or the right one.
        snapPoints.sort()

        return snapPoints
    }

    /**
     * Calculate the current SnapPoints for the y axis based on the
     * SpriteLayer Rect and the visibleArea
     * The visibleArea should be the current workspace
     *
     * @param area is the current workspace rect
     * @return the absolut y position (not relative to the given area)
     */
    @UiThread
    fun getSnapPointsY(area: MultiRect, spriteRect: MultiRect): FloatArray {
        // Same fill order as the x axis: top, center, bottom, with one slot per enabled point.
        val snapPoints = snapPointsYPreAllocation
        // Use the shorter side of the area to get the most human readable padding
        val size = Math.min(area.width, area.height)
        var i = 0
        if (snapToTop) {
            snapPoints[i++] = (area.top
                    + size * snapPaddingInPercentageTop + spriteRect.height / 2f)
        }
        if (snapToVerticalCenter) {
            snapPoints[i++] = area.centerY()
        }
        if (snapToBottom) {
            snapPoints[i] = (area.top
                    + area.height() - size * snapPaddingInPercentageBottom - spriteRect.height / 2f)
        }

        snapPoints.sort()

        return snapPoints
    }

    /**
     * Change x position based on the current snap points.
     *
     * @param x    is the absolute x which will be snapped
     * @param area is the current workspace rect
     * @return value if no possible snap has been found the result will be equal to the given x position
     */
    fun mapXToSnapSystem(x: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (positionXSnapEnabled) {
            VectorUtils.mapToSnapSystem(x, getSnapPointsX(area, spriteRect), snapRangeInPixel, true)
        } else {
            x
        }
    }

    /**
     * Change y position based on the current snap points.
     *
     * @param y    is the absolut y which will be snapped
     * @param area is the current workspace rect
     * @return value if no possible snap has been found the result will be equal to the given y position
     */
    fun mapYToSnapSystem(y: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (positionYSnapEnabled) {
            VectorUtils.mapToSnapSystem(y, getSnapPointsY(area, spriteRect), snapRangeInPixel, true)
        } else {
            y
        }
    }

    fun hasOffset(): Boolean {
        return appliedOffsetX != 0.0f || appliedOffsetY != 0.0f
    }

    /**
     * Checks the current rotation value if it is inside the snap border of one of the snap degree and
     * sets the degree if it is.
     *
     * @param rotation      The rotation to snap
     * @param pointDistance the distance of the point to the rotation point in pixels.
     * @return The mapped rotation to the snap system.
     */
    fun mapRotationToSnapSystem(rotation: Float, pointDistance: Float): Float {
        return if (rotationSnapEnabled)
            // The rotation is wrapped into the range of the snap points first. The snap range in
            // degrees is derived from the pixel range and the distance to the rotation point,
            // capped at 20°.
            VectorUtils.mapToSnapSystem(MathUtils.wrapTo360(rotation),
                    sortedRotationSnappingPoints,
                    VectorUtils.calcAngleSnapDistance(pointDistance, snapRangeInPixel).butMax(20f),
                    false)
        else rotation
    }

    /**
     * Checks the current rotation value if it is inside the snap border of one of the snap degree and
     * sets the degree if it is.
     *
     * @param rotation      the rotation to snap
     * @param pointDistance the distance of the point to the rotation point in pixels.
     * @return The mapped rotation to the snap system.
     */
    fun mapRotationFromSnapSystem(rotation: Float, pointDistance: Float, keepState: Boolean): Float {
        return if (rotationSnapEnabled) {
            val value = VectorUtils.mapFromSnapSystem(MathUtils.wrapTo360(rotation),
                    sortedRotationSnappingPoints,
                    VectorUtils.calcAngleSnapDistance(pointDistance, snapRangeInPixel).butMax(20f),
                    false)
            // Counts as snapped only when keepState is set and the result exactly equals a snap
            // point, including the appended wrap point.
            isSnappedAtRotation = keepState && sortedRotationSnappingPoints.contains(value)
            value
        } else rotation
    }

    /**
     * Change x position based on the current snap points.
     *
     * @param x    is the absolute x which will be snapped
     * @param area is the current workspace rect
     * @return value if no possible snap has been found the result will be equal to the given x position
     */
    fun mapXFromSnapSystem(x: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (positionXSnapEnabled) {
            // isSnappedResult is one shared out-value for both axes, so it must be read right
            // after each call.
            val mappedValue = VectorUtils.mapFromSnapSystem(x, getSnapPointsX(area, spriteRect), snapRangeInPixel, true, isSnappedResult)
            isSnappedAtX = isSnappedResult[0]
            appliedOffsetX = mappedValue - x
            mappedValue
        } else {
            x
        }
    }

    /**
     * Change y position based on the current snap points.
     *
     * @param y    is the absolute y which will be snapped
     * @param area is the current workspace rect
     * @return value if no possible snap has been found the result will be equal to the given y position
     */
    fun mapYFromSnapSystem(y: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (positionYSnapEnabled) {
            val mappedValue = VectorUtils.mapFromSnapSystem(y, getSnapPointsY(area, spriteRect), snapRangeInPixel, true, isSnappedResult)
            isSnappedAtY = isSnappedResult[0]
            appliedOffsetY = mappedValue - y
            mappedValue
        } else {
            y
        }
    }

    /**
     * This method check if the SpriteLayer is on a guide line
     * and draws then a indicating line or a rect around the layer into the given canvas
     *
     * @param canvas          is the instance which will be drawn to
     * @param spriteRect      is the transformation rect which should be drawn
     * @param spriteRectBounds represents the sprite rect
     * @param visibleArea     is the current workspace rect
     */
    fun drawSnappingGuides(
            canvas: Canvas,
            spriteVector: TransformedVector,
            spriteRect: MultiRect,
            spriteRectBounds: MultiRect,
            visibleArea: MultiRect) {
        var checkForBoundsLines = false

        // Paired with the restore at the end, so the clip does not leak into later drawing on this
        // canvas.
        canvas.save()
        // Clip to the visibleArea
        canvas.clipRect(visibleArea)

        // Check the x axis if we are snapped at it
        if (isSnappedAtX) {
            val referenceX = visibleArea.centerX()
            val relevantX = spriteRectBounds.centerX()
            val reverseStroke = spriteRectBounds.width - visibleArea.width < 0

            // Search for a reference point nearby the current x position.
            // If there is one render a static line guide
            // If there is none check if we are snapped at the edge of the render area
            // and render a bounding box on this edge
            // If we are somewhere in between, the sprite is hidden outside the visibleBounds
            val diff = relevantX - referenceX

            val guideX = when {
                // A sprite within 1 px of the area center gets a center guide. Otherwise the guide
                // sits on the sprite edge facing the nearer side of the area, or on the opposite
                // edge when the sprite is wider than the area.
                Math.abs(diff) <= 1 -> {
                    spriteRectBounds.centerX()
                }
                relevantX < referenceX == reverseStroke -> {
                    checkForBoundsLines = true
                    spriteRectBounds.left
                }
                relevantX > referenceX == reverseStroke -> {
                    checkForBoundsLines = true
                    spriteRectBounds.right
                }
                else -> 0f
            }

            canvas.drawLine(guideX, visibleArea.top, guideX, visibleArea.bottom, posSnapLinePaint)
        }

        // Check the y axis if we are snapped at it
        if (isSnappedAtY) {
            val referenceY = visibleArea.centerY()
            val relevantY = spriteRectBounds.centerY()
            // True when the sprite bounds are shorter than the visible area. It flips which edge
            // receives the guide.
            val reverseStroke = spriteRectBounds.height - visibleArea.height < 0

            // Search for a reference point nearby the current y position.
            // If there is one render a static line guide
            // If there is none check if we are snapped at the edge of the render area
            // and render a bounding box on this edge
            // If we are somewhere in between, the sprite is hidden outside the visibleBounds
            val diff = relevantY - referenceY

            val guideY = when {
                Math.abs(diff) <= 1 -> spriteRectBounds.centerY()
                relevantY < referenceY == reverseStroke -> {
                    checkForBoundsLines = true
                    spriteRectBounds.top
                }
                relevantY > referenceY == reverseStroke -> {
                    checkForBoundsLines = true
                    spriteRectBounds.bottom
                }
                else -> 0f
            }
            canvas.drawLine(visibleArea.left, guideY, visibleArea.right, guideY, posSnapLinePaint)
        }

        // If any axis snaps to the bounds draw a rect to showing both axis at once
        if (checkForBoundsLines) {
            // Saved separately so the rotation is undone before the rotation guide is drawn.
            canvas.save()
            // Rotating around the sprite center draws the unrotated spriteRect at the sprite's
            // on-screen angle.
            canvas.rotate(spriteVector.destinationRotation, spriteRect.centerX(), spriteRect.centerY())
            // Draw the rotated surrounding rect of the sprite
            canvas.drawRect(spriteRect, boundingBoxSnapLinePaint)
            canvas.restore()
        }

        if (isSnappedAtRotation) {
            // A horizontal segment much longer than any screen. After rotation and translation it
            // becomes a line through the sprite position at the sprite's angle, and the clip trims
            // it to the visible area.
            val shadowLinePts = floatArrayOf(-10000f, 0f, 10000f, 0f)
            // Visualize the rotation snapping by rendering line
            val spriteTransformation = Transformation.obtain()
            spriteTransformation.postRotate(spriteVector.destinationRotation)
            spriteTransformation.postTranslate(spriteVector.destinationPositionX, spriteVector.destinationPositionY)
            spriteTransformation.mapPoints(shadowLinePts)
            // The transformation is released once the points have been mapped; only the mapped
            // array is used afterwards.
            spriteTransformation.recycle()

            canvas.drawLine(shadowLinePts[0], shadowLinePts[1], shadowLinePts[2], shadowLinePts[3], rotationSnapLinePaint)
        }
        canvas.restore()
    }

}
