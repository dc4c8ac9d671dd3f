package example

import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.kernel.change
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.impl.welcomescreen.requestWelcomeScreenNavigation
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** What [body] printed to System.out. */
inline fun printed(body: () -> Unit): String {
  val out = System.out
  val buffer = ByteArrayOutputStream()
  System.setOut(PrintStream(buffer, true))
  try {
    body()
  } finally {
    System.setOut(out)
  }
  return buffer.toString()
}

class WelcomeScreenTest {
  private val data = Data(supervisors = listOf(Data.Supervisor("ssh", "SSH")), hosts = listOf(Data.Host("ssh", "box")))

  /** The text of the selected side bar item. */
  private fun selected(tree: String) = tree.substringAfter("ListItem [selected", "").lines().first { "Text" in it }.substringAfter('"').dropLast(1)

  @Test
  fun `side bar items show their panels and log the navigation`() = welcome(data) {
    val log = printed {
      run("click Join Session")
      assertContains(show(), "Text \"Session URL or workspace ID\"")
      run("click Connections")
      run("open box")
      val tree = show()
      assertEquals("SSH: box", selected(tree))
      assertContains(tree, "Remote machine has been disconnected")
    }
    assertContains(log, "analytics: welcome.screen.navigation join-session")
    assertContains(log, "analytics: welcome.screen.navigation host")
  }

  @Test
  fun `a navigation request with action git opens the clone page, each time`() = welcome(data) {
    run("click SSH: box")
    repeat(2) {
      requestWelcomeScreenNavigation(window, WelcomeScreenItemKey.RecentWorkspaces, mapOf("action" to "git"))
      val tree = show()
      assertEquals("Workspaces", selected(tree))
      assertContains(tree, "Text \"Clone from Git\"")
      run("click arrowLeft")
      assertContains(show(), "Text \"Clone from Git…\"")
    }
  }

  @Test
  fun `deleting the selected host falls back to Workspaces`() = welcome(data) {
    run("click SSH: box")
    change { ShipHostEntity.all().forEach { delete(it) } }
    withTimeout(5000) { while ("SSH: box" in show()) Unit }
    val tree = show()
    assertEquals("Workspaces", selected(tree))
    assertContains(tree, "Text \"New File\"")
  }

  @Test
  fun `the customize banner shows once to a new user`(@TempDir dir: Path) {
    val storage = dir.resolve("storage.properties")
    welcome(data.copy(newUser = true), storage) {
      withTimeout(5000) { while ("under the Settings icon" !in show()) Unit }
      run("click close")
      assertFalse("under the Settings icon" in show())
    }
    welcome(data.copy(newUser = true), storage) {
      assertContains(show(), "Text \"Workspaces\"")
      assertFalse("under the Settings icon" in show())
    }
  }
}
