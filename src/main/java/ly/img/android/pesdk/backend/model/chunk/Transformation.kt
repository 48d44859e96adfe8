package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Matrix

/**
 * A pooled matrix: take one with [obtain] and hand it back with [recycle].
 */
class Transformation private constructor() : Matrix() {

    /**
     * Puts this matrix back into the pool; it must not be used afterwards.
     */
    fun recycle() {
        pool.add(this)
    }

    companion object {
        private val pool = ArrayList<Transformation>()

        /**
         * An identity matrix, recycled from the pool when it holds one.
         */
        @JvmStatic
        fun obtain(): Transformation {
            val transformation = if (pool.isEmpty()) Transformation() else pool.removeAt(pool.size - 1)
            transformation.reset()
            return transformation
        }
    }
}
