/*
 * Runs the snapping once, as an app would, and prints the results to be read rather than asserted.
 * It sets the app context and builds a helper with four rotation points. It sweeps a layer's x
 * across the area's centre line and its angle across 90 degrees, printing each mapped value with
 * the matching snapped flag. Then it leaves the helper in a snapped state and renders its guides
 * into a PNG.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.TransformedVector
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * An example, not a test: it does an app's part once and prints what the snapping gives.
 * Run it with `mvn -q test -Dtest=SnappingExample -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SnappingExample {

    @Test
    fun run() {
        // This has to come before the helper is created, as PESDK requires.
        PESDK.init(RuntimeEnvironment.getApplication())
        val helper = SnappingHelper(rotationSnapPoints = floatArrayOf(0f, 90f, 180f, 270f))
        val area = MultiRect(0f, 0f, 1000f, 800f)
        val layerRect = MultiRect(400f, 350f, 600f, 450f)

        println("A 200x100 layer dragged across the centre of a 1000x800 area (y 400):")
        // With the 10 px range at density 1, values from 490 to 510 land on 500. 485 and 515 are
        // released to 490 and 510, and 480 and 520 pass through unchanged.
        for (x in 480..520 step 5) {
            val mappedX = helper.mapXFromSnapSystem(x.toFloat(), area, layerRect)
            // The flag reflects only the x mapping just made.
            println("  x $x -> $mappedX, snapped: ${helper.isSnappedAtX}")
        }
        println("The layer turned across 90 degrees, touched 200 px from its centre:")
        // At 200 px from the centre, the angle range is about 2.86 degrees, so of these angles
        // only 88 and 92 lie within it of 90.
        for (angle in 80..100 step 4) {
            val mappedAngle = helper.mapRotationFromSnapSystem(angle.toFloat(), 200f, true)
            println("  $angle -> $mappedAngle, snapped: ${helper.isSnappedAtRotation}")
        }

        // These calls leave the helper snapped at the centre on both axes and at 90 degrees, which
        // is the state the guides are drawn from.
        helper.mapXFromSnapSystem(500f, area, layerRect)
        helper.mapYFromSnapSystem(400f, area, layerRect)
        helper.mapRotationFromSnapSystem(90f, 200f, true)
        val layer = TransformedVector().apply {
            destinationPositionX = 500f
            destinationPositionY = 400f
            destinationRotation = 90f
        }
        val bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
        helper.drawSnappingGuides(Canvas(bitmap), layer, layerRect, MultiRect(450f, 300f, 550f, 500f), area)
        // The path is relative to the working directory.
        val file = File("target/snapping-example.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The guides of the layer snapped at the centre, turned 90 degrees: ${file.absolutePath}")
    }
}
