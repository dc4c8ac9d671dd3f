/*
 * Tests the recent workspaces list on the welcome screen: its order, search, and the More menu
 * actions Remove from Recents, Rename and Copy Path. The data seeds a local workspace under the
 * home folder, a more recent one with no locations and a renamed remote one on SSH box. more()
 * selects a workspace, opens its menu and clicks an entry that must answer with an empty string.
 */
package example

import fleet.frontend.clipboard.Clipboard
import fleet.frontend.workspace.RecentWorkspace
import com.jetbrains.rhizomedb.byEntityType
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RecentWorkspacesTest {
  private val home = System.getProperty("user.home")
  private val data = Data(listOf(
    Data.Workspace(listOf("$home/projects/alpha"), lastOpened = 1),
    Data.Workspace(emptyList(), name = "gamma", lastOpened = 3),
    Data.Workspace(listOf("/srv/beta"), name = "beta", lastOpened = 2, remote = Data.Remote("SSH", "box")),
  ))

  /** Opens the More menu of [name] and clicks [item] in it. */
  private suspend fun Welcome.more(name: String, item: String) {
    run("click $name")
    run("click moreVertical")
    assertEquals("", run("click $item"))
  }

  @Test
  fun `the non-empty workspaces are listed most recent first, a remote one with its label`() = welcome(data) {
    val tree = show()
    val order = listOf("Workspaces", "search", "Open…", "beta", "SSH: box", "/srv/beta", "alpha", "~/projects/alpha").map { tree.indexOf("\"$it\"") }
    // Every entry must be present in this order, so beta with lastOpened 2 precedes alpha with 1,
    // and alpha's path shows with ~ for the home folder.
    assertTrue(order.all { it >= 0 } && order == order.sorted(), tree)
    // gamma has no locations and is not listed, even though it has the newest lastOpened.
    assertFalse("gamma" in tree, tree)
    // The remote label appears once, only on beta.
    assertEquals(1, Regex("SSH: box").findAll(tree).count(), tree)
  }

  @Test
  fun `search filters on the home-collapsed path without a lone path's own name, and Cancel clears it`() = welcome(data) {
    run("click search")
    run("type ~/projects/ al")
    var tree = show()
    // The query matches alpha's ~ path; while searching, Open… is hidden and beta is filtered out.
    assertTrue("\"alpha\"" in tree && "\"beta\"" !in tree && "\"Open…\"" !in tree, tree)
    run("key Cancel")
    run("type ~/projects/alpha")
    assertFalse("\"alpha\"" in show(), "a lone path's name is matched once, after the path")
    run("key Cancel")
    run("type /srv/beta beta")
    tree = show()
    // For a renamed workspace a query with both its path and its name matches.
    assertTrue("\"beta\"" in tree && "\"alpha\"" !in tree, "a renamed workspace keeps its whole path: $tree")
    run("key Cancel")
    tree = show()
    // Cancel restores the full list and removes the search input.
    assertTrue("\"alpha\"" in tree && "\"beta\"" in tree && "\"Open…\"" in tree && "TextInput" !in tree, tree)
  }

  @Test
  fun `Remove from Recents removes the workspace`() = welcome(data) {
    more("alpha", "Remove from Recents…")
    // Waits until no recent workspace has a first location ending in alpha.
    until { byEntityType(RecentWorkspace::class).none { it.locations.firstOrNull()?.endsWith("alpha") == true } }
    val tree = show()
    assertTrue("\"alpha\"" !in tree && "\"beta\"" in tree, tree)
  }

  @Test
  fun `Rename edits the name in place`() = welcome(data) {
    more("alpha", "Rename…")
    assertContains(show(), "TextInput \"[alpha]\"")
    run("type Renamed")
    run("key Confirm")
    val tree = show()
    assertTrue("Text \"Renamed\"" in tree && "\"alpha\"" !in tree && "TextInput" !in tree, tree)
  }

  @Test
  fun `opening a workspace is reported by the host, and Copy Path puts its locations on the clipboard`() = welcome(data) {
    try {
      assertContains(printed { run("open alpha") }, "host: opened workspace \"alpha\" ($home/projects/alpha)")
      val tree = show()
      // Opening alpha moves it ahead of beta.
      assertTrue(tree.indexOf("\"alpha\"") in 0..<tree.indexOf("\"beta\""), tree)
      more("alpha", "Copy Path")
      until { Clipboard.text == "$home/projects/alpha" }
    } finally {
      // The clipboard is reset in finally so later tests don't see the copied path.
      Clipboard.text = null
    }
  }
}
