package ly.img.android

import android.content.Context
import android.content.res.Resources

/**
 * The library's hold on the app. The app hands its context in once, with [init], before it creates
 * a SnappingHelper.
 */
object PESDK {
    private lateinit var appContext: Context

    /**
     * Keeps the application context of the given context.
     */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * The application context given to [init].
     */
    @JvmStatic
    fun getAppContext(): Context = appContext

    /**
     * The resources of the application context.
     */
    @JvmStatic
    fun getAppResource(): Resources = appContext.resources
}
