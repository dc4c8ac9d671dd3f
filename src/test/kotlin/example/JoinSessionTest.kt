/*
 * Tests the join-session dialog and the Clone from Git page of the welcome screen. A refused join
 * must mark the input with an error style and keep the window, while an accepted URL is reported
 * by the host and deletes the window. GitItem registers a detail that renders one text, so the
 * clone page can be checked both with and without an item under the git key.
 */
package example

import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.getOrCreate
import fleet.dock.connectors.CommonWelcomeScreenItemKeys
import fleet.kernel.change
import fleet.supervisor.api.WelcomeScreenItem
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity
import noria.NoriaContext
import noria.openNode
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class JoinSessionTest {
  @Test
  fun `a refused join shows the error style until the next edit and keeps the window`() = welcome(Data()) {
    run("click Join Session")
    run("click Connect")
    // Connect with an empty input is refused, and the input is flagged.
    assertContains(show(), "TextInput \"\" [error]")
    run("type not a url")
    run("key Confirm")
    assertContains(show(), "TextInput \"not a url\" [error]")
    run("type -")
    val tree = show()
    // Typing one more character drops the error flag, so the line ends right after the text with
    // no [error].
    assertContains(tree, "TextInput \"not a url-\"\n")
    assertFalse("disabled" in tree)
    assertTrue(window.exists())
  }

  @Test
  fun `an accepted join deletes the window`() = welcome(Data()) {
    run("click Join Session")
    run("type https://sessions.example/abc")
    val log = printed { run("click Connect") }
    assertContains(log, "host: joining https://sessions.example/abc")
    until { !window.exists() }
    assertContains(show(), "(no window)")
  }

  @Test
  fun `the clone page shows the item registered under the git key, else its title alone`() = welcome(Data()) {
    run("click Clone from Git…")
    assertContains(show(), "Text \"Clone from Git\"\n  Box\n")
    run("click arrowLeft")
    change {
      // Registers GitItem under the git key, so the second visit renders its detail inside the
      // focused Box.
      getOrCreate(WelcomeScreenItemExtensionEntity::key, CommonWelcomeScreenItemKeys.git) {
        key = CommonWelcomeScreenItemKeys.git
        item = GitItem
      }
    }
    run("click Clone from Git…")
    assertContains(show(), "Text \"Clone from Git\"\n            Box [focused]\n              Text \"Repository URL\"")
  }

  private object GitItem : WelcomeScreenItem {
    override fun key() = CommonWelcomeScreenItemKeys.git

    override fun NoriaContext.renderDetail(externalParams: Map<String, String>) {
      openNode("Text") { it.text = "Repository URL" }
    }
  }
}
