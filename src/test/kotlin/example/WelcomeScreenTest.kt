/*
 * Tests the welcome screen through console commands, against a database holding one SSH supervisor
 * and one host named box. The cases cover side bar navigation and its analytics output, navigation
 * requests to the clone page, the fallback when the selected host is deleted, the two banners and
 * the four-host limit on the side bar.
 */
package example

import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.kernel.change
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.impl.welcomescreen.requestWelcomeScreenNavigation
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class WelcomeScreenTest {
  private val data = Data(supervisors = listOf(Data.Supervisor("ssh", "SSH")), hosts = listOf(Data.Host("ssh", "box")))

  @Test
  fun `side bar items show their panels and log the navigation`() = welcome(data) {
    // Output printed while the body runs is captured, so the analytics lines are checked after the
    // body ends.
    val log = printed {
      run("click Join Session")
      assertContains(show(), "Text \"Session URL or workspace ID\"")
      run("click SSH: box")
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
    // Runs twice, so a second request made after going back with arrowLeft must still reopen the
    // clone page.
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
    // The tree may not show the deletion yet, so this polls show until the host's entry is gone.
    until { "SSH: box" !in show() }
    val tree = show()
    assertEquals("Workspaces", selected(tree))
    assertContains(tree, "Text \"New File\"")
  }

  @Test
  fun `the customize banner shows once to a new user`(@TempDir dir: Path) {
    val storage = dir.resolve("storage.properties")
    welcome(data.copy(newUser = true), storage) {
      until { "under the Settings icon" in show() }
      run("click close")
      assertFalse("under the Settings icon" in show())
    }
    // The second run reuses the same storage file, so the banner closed in the first run must stay
    // hidden for the same new user.
    welcome(data.copy(newUser = true), storage) {
      assertContains(show(), "Text \"Workspaces\"")
      assertFalse("under the Settings icon" in show())
    }
  }

  @Test
  fun `the recruit banner shows while its flag is on and goes with its close button`() {
    // The flag is a system property, and it is cleared in finally so that it does not carry over
    // into other tests.
    System.setProperty("recruitBannerVisible", "true")
    try {
      welcome(data) {
        assertContains(show(), "Text \"Help us improve\"")
        run("click close")
        assertFalse("Help us improve" in show())
      }
    } finally {
      System.clearProperty("recruitBannerVisible")
    }
  }

  @Test
  fun `the side bar lists four hosts at most`() = welcome(data.copy(hosts = (1..5).map { Data.Host("ssh", "h$it") })) {
    assertEquals(4, Regex("Text \"SSH: h").findAll(show()).count())
  }
}
