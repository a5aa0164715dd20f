// The start command's host run (README): starts the app from its launcher as a device would and
// reports the screen it ends on.
package host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val splash = Host.launch()
        Host.run(2000)
        val screen = Host.follow()
        Host.run(500)
        val png = Host.screenshot(screen, File("target/screen.png"))
        println("Screen: ${screen.javaClass.name}")
        Host.texts(screen).forEach { println("  $it") }
        println("Screenshot: ${png.absolutePath}")
        splash.finish()
    }
}
