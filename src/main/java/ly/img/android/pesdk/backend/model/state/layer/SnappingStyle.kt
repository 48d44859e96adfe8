/*
 * Holds the colors used to draw position, rotation and bounding-box snap indicators, each read
 * once from the app's color resources. As @JvmField vars in an object, Java code sees them as
 * static fields, and any code can overwrite them.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.support.v4.content.res.ResourcesCompat

import ly.img.android.PESDK
import ly.img.android.R

object SnappingStyle {
    /**
     * Position snap indicator color.
     */
    @JvmField
    var posSnapLineColor: Int

    /**
     * Rotation snap indicator color.
     */
    @JvmField
    var rotationSnapLineColor: Int

    /**
     * Bounding box snap indicator color.
     */
    @JvmField
    var boundingBoxSnapLineColor: Int

    /**
     * Runs once, on first access to SnappingStyle, resolving each color against the app context's
     * theme at that moment, so later theme changes only show if the fields are reassigned.
     */
    init {
        posSnapLineColor = ResourcesCompat.getColor(
                PESDK.getAppResource(),
                R.color.imgly_editor_position_snap_indicator_color,
                PESDK.getAppContext().theme
        )

        rotationSnapLineColor = ResourcesCompat.getColor(
                PESDK.getAppResource(),
                R.color.imgly_editor_rotation_snap_indicator_color,
                PESDK.getAppContext().theme
        )

        boundingBoxSnapLineColor = ResourcesCompat.getColor(
                PESDK.getAppResource(),
                R.color.imgly_editor_bounding_snap_indicator_color,
                PESDK.getAppContext().theme
        )
    }
}
