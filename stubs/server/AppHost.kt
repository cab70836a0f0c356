// Stands in for a device: `mvn -B test -Dtest=AppHost` runs the app under Robolectric against the stub server.
package stubs.server

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import app.cylatix.duome.LauncherUI
import app.cylatix.duome.chatroom.ChatRoomUI
import app.cylatix.duome.idle
import app.cylatix.duome.startServer
import app.cylatix.duome.texts
import app.cylatix.duome.waitUntil
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Not a test (Surefire's default includes skip it): prints what each window shows and saves target/room.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
class AppHost {
    @Test
    fun show() {
        startServer()
        val launcher = Robolectric.buildActivity(LauncherUI::class.java).setup().get()
        idle()
        launcher.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        waitUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        val room = Robolectric.buildActivity(ChatRoomUI::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val end = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > end }
        val wm = WindowManagerGlobal.getInstance()
        for (name in wm.viewRootNames) println("== $name\n" + texts(wm.getRootView(name)).joinToString("\n"))
        val root = room.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/room.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/room.png ${bitmap.width}x${bitmap.height}")
    }
}
