/*
 * Checks SnappingHelper against the numbers of one 1000x800 area and a 200x100 layer. It runs
 * under Robolectric with native graphics, so drawn guides can be read back as pixels. Each test
 * sets the app context first and builds a fresh helper. The tests check mapped positions and
 * angles, the snapped flags and offsets left by the last mapping, and reset. They also cover
 * non-finite paddings, turned-off centre lines, density scaling, and guides drawn into a bitmap
 * larger than the area.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.TransformedVector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Area 0,0-1000,800 and a 200x100 layer: at density 1 the snap range is 10 px, the x snap lines
 * are 140, 500 and 860, the y lines 90, 400 and 710.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SnappingHelperTest {
    /**
     * The points are in degrees; when an angle wraps just below 360, the point 0 is returned as
     * 360.
     */
    private val rotationPoints = floatArrayOf(0f, 90f, 180f, 270f)
    private val area = MultiRect(0f, 0f, 1000f, 800f)
    /**
     * The layer is centred on the area's centre, 500, 400.
     */
    private val sprite = MultiRect(400f, 350f, 600f, 450f)

    /**
     * PESDK must hold a context before any helper is built.
     */
    @Before
    fun giveAppContext() {
        PESDK.init(RuntimeEnvironment.getApplication())
    }

    private fun helper() = SnappingHelper(rotationSnapPoints = rotationPoints)

    @Test
    fun snapsPositionToCentreAndPaddingLines() {
        val helper = helper()
        assertEquals(500f, helper.mapXFromSnapSystem(505f, area, sprite))
        assertTrue(helper.isSnappedAtX)
        assertEquals(90f, helper.mapYFromSnapSystem(93f, area, sprite))
        assertTrue(helper.isSnappedAtY)
        assertEquals(300f, helper.mapXFromSnapSystem(300f, area, sprite))
        assertFalse(helper.isSnappedAtX)
        assertEquals(250f, helper.mapYFromSnapSystem(250f, area, sprite))
        assertFalse(helper.isSnappedAtY)
    }

    @Test
    fun snapsRotationNearAPoint() {
        val helper = helper()
        // -272 wraps to 88, which is 2 degrees from 90, and at 200 px the 10 px range spans about
        // 2.86 degrees. 80 lies 10 degrees off, so it is left as it is.
        assertEquals(90f, helper.mapRotationToSnapSystem(-272f, 200f))
        assertEquals(90f, helper.mapRotationFromSnapSystem(88f, 200f, true))
        assertTrue(helper.isSnappedAtRotation)
        assertEquals(80f, helper.mapRotationFromSnapSystem(80f, 200f, true))
        assertFalse(helper.isSnappedAtRotation)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun drawsCentreGuidesAndRotationGuideInsideTheVisibleArea() {
        val helper = helper()
        // 505 and 395 snap to the centre lines and 88 snaps to 90, so the guides are drawn for a
        // layer at 500, 400 turned 90 degrees.
        helper.mapXFromSnapSystem(505f, area, sprite)
        helper.mapYFromSnapSystem(395f, area, sprite)
        helper.mapRotationFromSnapSystem(88f, 200f, true)
        val layer = TransformedVector().apply {
            destinationPositionX = 500f
            destinationPositionY = 400f
            destinationRotation = 90f
        }
        val bitmap = drawGuides(helper, layer, sprite, MultiRect(450f, 300f, 550f, 500f))

        val centreColumn = bitmap.pixels(500, 0, 1, 800)
        assertTrue(SnappingStyle.posSnapLineColor in centreColumn)
        // The rotation guide runs through the layer at 90 degrees, along the centre column.
        assertTrue(SnappingStyle.rotationSnapLineColor in centreColumn)
        // The horizontal centre guide fills the whole row from the area's left edge up to x 480.
        assertTrue(bitmap.pixels(0, 400, 480, 1).all { it == SnappingStyle.posSnapLineColor })
        // The bitmap is 1000 px tall but the area ends at 800, so the rows from 800 on must stay
        // transparent.
        assertTrue(bitmap.pixels(0, 800, 1000, 200).all { it == 0 })
    }

    @Test
    fun resetClearsSnapStateAndOffsets() {
        val helper = helper()
        helper.mapXFromSnapSystem(505f, area, sprite)
        helper.mapYFromSnapSystem(402f, area, sprite)
        helper.mapRotationFromSnapSystem(88f, 200f, true)
        // Each offset is the snapped value minus the given one: 500 - 505 and 400 - 402.
        assertEquals(-5f, helper.appliedOffsetX)
        assertEquals(-2f, helper.appliedOffsetY)
        // 530 is 30 px off, past twice the range, so the x offset drops to 0. The y offset of -2
        // still makes hasOffset true.
        helper.mapXFromSnapSystem(530f, area, sprite)
        assertEquals(0f, helper.appliedOffsetX)
        assertTrue(helper.hasOffset())

        helper.reset()
        assertFalse(helper.isSnappedAtX || helper.isSnappedAtY || helper.isSnappedAtRotation)
        assertFalse(helper.hasOffset())
    }

    @Test
    fun nonFinitePaddingsAndCentreFlagsTurnSnapLinesOff() {
        val onlyRight = SnappingHelper(snapPaddingInPercentageLeft = Float.NaN, snapToHorizontalCenter = false,
                rotationSnapPoints = rotationPoints)
        assertEquals(142f, onlyRight.mapXFromSnapSystem(142f, area, sprite))
        assertEquals(502f, onlyRight.mapXFromSnapSystem(502f, area, sprite))
        assertEquals(860f, onlyRight.mapXFromSnapSystem(858f, area, sprite))

        // With every padding non-finite and both centres off, no line is left on either axis.
        // Values then pass through in both directions and no flag is set.
        val none = SnappingHelper(snapPaddingInPercentageLeft = Float.NaN,
                snapPaddingInPercentageTop = Float.NEGATIVE_INFINITY,
                snapPaddingInPercentageRight = Float.POSITIVE_INFINITY,
                snapPaddingInPercentageBottom = Float.NaN,
                snapToHorizontalCenter = false, snapToVerticalCenter = false, rotationSnapPoints = rotationPoints)
        assertEquals(502f, none.mapXFromSnapSystem(502f, area, sprite))
        assertEquals(92f, none.mapYFromSnapSystem(92f, area, sprite))
        assertEquals(398f, none.mapYToSnapSystem(398f, area, sprite))
        assertFalse(none.isSnappedAtX || none.isSnappedAtY)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun snapRangeIsTheDpRangeTimesTheDensity() {
        // At xhdpi the density is 2, so the 10 dp range is 20 px and 518 still snaps. A 5 dp range
        // gives 10 px, so 512, being 12 px off, is released to 500 + 2 × (12 - 10) = 504.
        assertEquals(500f, helper().mapXFromSnapSystem(518f, area, sprite))
        val narrow = SnappingHelper(snapRangeInDP = 5f, rotationSnapPoints = rotationPoints)
        assertEquals(504f, narrow.mapXFromSnapSystem(512f, area, sprite))
    }

    @Test
    fun positionLeavesASnapLineWithoutAJumpAndMapsBack() {
        val helper = helper()
        // 510 is exactly one range off and still snaps. 515 is released to 500 + 2 × (15 - 10) =
        // 510. Going the other way, 510 maps into the system as 500 + 10 + 10 / 2 = 515.
        assertEquals(500f, helper.mapXFromSnapSystem(510f, area, sprite))
        assertEquals(510f, helper.mapXFromSnapSystem(515f, area, sprite))
        assertFalse(helper.isSnappedAtX)
        assertEquals(530f, helper.mapXFromSnapSystem(530f, area, sprite))
        assertEquals(515f, helper.mapXToSnapSystem(510f, area, sprite))
        // Mapping a real value into the snap system and back must return it unchanged, on both
        // sides of the centre x line and the top y line.
        for (value in -30..30) {
            val x = 500f + value
            val y = 90f + value
            assertEquals(x, helper.mapXFromSnapSystem(helper.mapXToSnapSystem(x, area, sprite), area, sprite))
            assertEquals(y, helper.mapYFromSnapSystem(helper.mapYToSnapSystem(y, area, sprite), area, sprite))
        }
    }

    @Test
    fun anglesJustUnder360SnapToTheWrapPoint() {
        val helper = helper()
        // -1 wraps to 359, which is 1 degree below the point 0, and that point is returned as 360
        // rather than 0.
        assertEquals(360f, helper.mapRotationFromSnapSystem(-1f, 200f, true))
        assertTrue(helper.isSnappedAtRotation)
        // 0 and 359.95 lie (nearly) 360 apart: no 360 is added.
        val fullCircle = SnappingHelper(rotationSnapPoints = floatArrayOf(359.95f, 0f))
        // Here 0 is not taken as 360, so 359.95, just 0.04 away, is the point that snaps.
        assertEquals(359.95f, fullCircle.mapRotationFromSnapSystem(359.99f, 200f, true))
    }

    @Test
    fun rotationSnapStateNeedsKeepStateAndPoints() {
        val helper = helper()
        // With the third argument false, the angle still snaps to 90, but isSnappedAtRotation
        // stays false.
        assertEquals(90f, helper.mapRotationFromSnapSystem(88f, 200f, false))
        assertFalse(helper.isSnappedAtRotation)

        // With no rotation points, angles pass through unchanged in both directions and are not
        // even wrapped, so -272 stays -272.
        val noPoints = SnappingHelper(rotationSnapPoints = floatArrayOf())
        assertEquals(-272f, noPoints.mapRotationToSnapSystem(-272f, 200f))
        assertEquals(88f, noPoints.mapRotationFromSnapSystem(88f, 200f, true))
        assertFalse(noPoints.isSnappedAtRotation)
    }

    @Test
    fun angleSnapRangeShrinksWithDistanceAndIsCappedAt20() {
        val helper = helper()
        // The 10 px range is about 5.73 degrees at 100 px and 2.86 degrees at 200 px, so 87 snaps
        // only at 100 px. At distance 0 the range would be infinite; the cap of 20 degrees lets 71
        // snap but not 69.
        assertEquals(90f, helper.mapRotationFromSnapSystem(87f, 100f, true))
        assertEquals(87f, helper.mapRotationFromSnapSystem(87f, 200f, true))
        assertEquals(90f, helper.mapRotationFromSnapSystem(71f, 0f, true))
        assertEquals(69f, helper.mapRotationFromSnapSystem(69f, 0f, true))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun paddingSnapDrawsTheGuideOnTheMeetingEdgeAndTheBoundingBox() {
        // A layer narrower than the area at the left padding line, and one wider than the area:
        // both meet the line x 40 with their left edge.
        val narrowTall = MultiRect(40f, -50f, 140f, 850f)
        val wide = MultiRect(40f, 350f, 1240f, 450f)
        // Each layer's centre plus 5 px snaps back to the centre, which keeps its left edge on the
        // line x 40. The guide must show at x 40 but not at x 140, and the bounding box colour
        // must appear too.
        for (layerRect in listOf(narrowTall, wide)) {
            val helper = helper()
            assertEquals(layerRect.centerX(), helper.mapXFromSnapSystem(layerRect.centerX() + 5f, area, layerRect))
            val layer = TransformedVector().apply {
                destinationPositionX = layerRect.centerX()
                destinationPositionY = layerRect.centerY()
            }
            val bitmap = drawGuides(helper, layer, layerRect, layerRect)

            assertTrue(SnappingStyle.posSnapLineColor in bitmap.pixels(40, 0, 1, 800))
            assertFalse(SnappingStyle.posSnapLineColor in bitmap.pixels(140, 0, 1, 800))
            assertTrue(SnappingStyle.boundingBoxSnapLineColor in bitmap.pixels(0, 0, 1000, 800))
        }
    }

    private fun drawGuides(helper: SnappingHelper, layer: TransformedVector, spriteRect: MultiRect,
                           spriteRectBounds: MultiRect): Bitmap {
        // The bitmap is 1000 px square, taller than the 800 px area, so anything drawn outside the
        // area would show.
        val bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
        helper.drawSnappingGuides(Canvas(bitmap), layer, spriteRect, spriteRectBounds, area)
        return bitmap
    }

    /**
     * Reads a rectangle of pixels row by row, using the rectangle's width as the stride.
     */
    private fun Bitmap.pixels(x: Int, y: Int, width: Int, height: Int): IntArray =
            IntArray(width * height).also { getPixels(it, 0, width, x, y, width, height) }
}
