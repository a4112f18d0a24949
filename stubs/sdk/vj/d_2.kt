package vj

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.util.Rational

/** Stand-in for the live kit's picture-in-picture helper (see ti.a_2). */
class d_2 private constructor() {

    /** False when the system refuses picture-in-picture for this activity. */
    fun j(activity: Activity): Boolean = try {
        activity.enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(9, 16)).build())
    } catch (e: IllegalStateException) {
        false
    }

    companion object {
        private val instance = d_2()

        @JvmStatic
        fun i(context: Context): d_2 = instance
    }
}
