/*
 * Checks that SnappingStyle exposes the three guide colours as these fixed ARGB values once the
 * app context is set.
 */
package ly.img.android.pesdk.backend.model.state.layer

import ly.img.android.PESDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SnappingStyleTest {

    @Test
    fun loadsTheGuideColoursOfColorsXml() {
        // The context is set before SnappingStyle is first read.
        PESDK.init(RuntimeEnvironment.getApplication())
        assertEquals(0xFF00E5FF.toInt(), SnappingStyle.posSnapLineColor)
        assertEquals(0xFFFF1744.toInt(), SnappingStyle.rotationSnapLineColor)
        assertEquals(0xFFFFEA00.toInt(), SnappingStyle.boundingBoxSnapLineColor)
    }
}
