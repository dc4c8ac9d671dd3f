/*
 * Tests the start screen: its side bar entries appear in order ahead of the alpha workspace, and
 * clicking Connections shows a New Connection button.
 */
package example

import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertTrue

class StartTest {
  private val data = Data(
    recentWorkspaces = listOf(Data.Workspace(listOf("/work/alpha"), lastOpened = 2)),
    supervisors = listOf(Data.Supervisor("ssh", "SSH")),
    hosts = listOf(Data.Host("ssh", "box")),
  )

  @Test
  fun `the start renders the side bar and the workspaces panel`() = welcome(data) {
    val tree = show()
    // A label that is not found gives -1, so the next check needs every index to be non-negative
    // and ascending.
    val sideBar = listOf("Workspaces", "Connections", "SSH: box", "COLLABORATION", "Join Session").map { tree.indexOf("\"$it\"") }
    assertTrue(sideBar.all { it >= 0 } && sideBar == sideBar.sorted(), tree)
    assertTrue(tree.indexOf("\"alpha\"") > sideBar.last(), tree)
    run("click Connections")
    assertContains(show(), "Button \"New Connection\"")
  }
}
