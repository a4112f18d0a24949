package com.talvatec.live

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import com.talvatec.live.activity.mine.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): opens the app from the launcher as a person would, against the
 * server stand-in, follows it to the screen it lands on, prints that screen's texts and saves a
 * PNG of it. With -Dapp.login=mobile/password it then signs in on the login screen the same way.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class LaunchApp : AppTest() {

    @Test
    fun launch() {
        println("[start] server stand-in at ${server.url}")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            intent = shadowOf(screen).nextStartedActivity ?: break
        }
        show(screen, "launch")
        val credentials = System.getProperty("app.login").orEmpty().split('/')
        if (screen is LoginActivity && credentials.size == 2) {
            val b = screen.binding!!
            b.cbAgreePolicy.performClick()
            b.llOtherLoginIcon2.performClick()
            b.etUsername.setText(credentials[0])
            screen.findViewById<EditText>(R.id.et_password).setText(credentials[1])
            b.btnUsernameLogin.performClick()
            settle()
            val next = shadowOf(screen).nextStartedActivity ?: return show(screen, "login")
            @Suppress("UNCHECKED_CAST")
            val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            settle(40)
            show(main, "signed-in")
        }
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("[start] ${activity.javaClass.simpleName}:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] saved ${file.absolutePath}")
    }
}
