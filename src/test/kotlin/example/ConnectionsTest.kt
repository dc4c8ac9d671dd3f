/*
 * Drives the connections and host pages through text commands: creating and editing hosts,
 * following connection status, listing a host's own workspaces and checking the entries of the
 * More menu. Helpers find a host by its decoded id, read the More menu by opening it, keeping the
 * MenuItem lines of the rendered tree and closing it again, and pick an entry by opening the menu
 * and clicking it. Tests that need internal-only entries set the internal system property and
 * clear it in finally. Plain is a supervisor that only names hosts, used to show that Edit… is
 * withheld.
 */
package example

import fleet.frontend.workspace.RecentWorkspace
import fleet.frontend.workspace.WorkspaceRemoteStatus
import fleet.kernel.change
import fleet.supervisor.api.HostConnectionStatus
import fleet.supervisor.api.ShipHostConnectionEntity
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.ShipHostSupervisor
import fleet.supervisor.api.SupervisorKey
import fleet.supervisor.impl.ship.ShipHostSupervisorEntity
import fleet.util.openmap.SerializedValue
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ConnectionsTest {
  /**
   * WSL gets a third argument of 5 and SSH none; the new-connection form test expects WSL to be
   * listed before SSH.
   */
  private val data = Data(supervisors = listOf(Data.Supervisor("ssh", "SSH"), Data.Supervisor("wsl", "WSL", 5)), hosts = listOf(Data.Host("ssh", "box")))

  /**
   * Decodes each hostId with the String serializer and matches the plain id; single() throws if no
   * host or several hosts match.
   */
  private fun host(id: String) = ShipHostEntity.all().single { it.hostId.get(String.serializer()) == id }

  /** The entries of the first More menu, with their flags. */
  private suspend fun Welcome.menu(): List<String> {
    run("click moreVertical")
    // Each entry is a MenuItem line with its prefix and quotes removed, so flags such as [checked]
    // stay in the string; the second click closes the menu so later commands see the page again.
    return show().lines().filter { "MenuItem" in it }.map { it.trim().removePrefix("MenuItem ").replace("\"", "") }.also { run("click moreVertical") }
  }

  private suspend fun Welcome.pick(entry: String) {
    run("click moreVertical")
    // The click must answer with an empty string, which these tests treat as a command that went
    // through.
    assertEquals("", run("click $entry"))
  }

  @Test
  fun `the connections page opens, creates and edits hosts`() = welcome(data) {
    run("click Connections")
    run("open box")
    assertEquals("SSH: box", selected(show()))
    // Opening the host from the connections page stamps its latestUseDate.
    assertNotNull(host("box").latestUseDate)
    run("click Connections")
    run("click New Connection")
    val form = show()
    // The form must show the back arrow first, then WSL, then SSH; the 0..< range also fails when
    // arrowLeft is missing and indexOf gives -1.
    assertTrue(form.indexOf("arrowLeft") in 0..<form.indexOf("\"WSL\"") && form.indexOf("\"WSL\"") < form.indexOf("\"SSH\""), form)
    run("type devbox")
    run("click OK")
    until { "WSL: devbox" in show() }
    assertContains(show(), "Text \"devbox\"")
    pick("Edit…")
    assertContains(show(), "Text \"Editing box\"")
    run("type box.lan")
    run("click OK")
    // The edit lands in the host's params; the wait decodes them with
    // StandInHostParams.serializer() until the address is the typed box.lan.
    until { host("box").hostParams.get(StandInHostParams.serializer()).address == "box.lan" }
    assertContains(show(), "Button \"New Connection\"")
  }

  @Test
  fun `the host page follows the status, and Remove takes the host away`() = welcome(data) {
    // Internal-only entries such as Simulate Test Failure show only while this property is set,
    // and it is cleared in finally.
    System.setProperty("internal", "true")
    try {
      run("click SSH: box")
      assertContains(show(), "Text \"Remote machine has been disconnected\"")
      run("click Connect")
      // Open… is only clickable once the connection is up, so the loop repeats the click until it
      // answers empty.
      until { run("click Open…") == "" }
      pick("Simulate Test Failure")
      until { "Text \"Connection Failed\"" in show() }
      assertContains(show(), "Button \"Edit\"")
      // In the failed state the menu starts with Reconnect and, with internal set, ends with Clear
      // Test Failure.
      menu().let { assertTrue(it.first() == "Reconnect" && it.last() == "Clear Test Failure", "$it") }
      run("click Reconnect")
      // After Reconnect the page offers Clone from Git… again, which the loop waits for; arrowLeft
      // then returns to the host page.
      until { run("click Clone from Git…") == "" }
      run("click arrowLeft")
      pick("Disconnect…")
      until { "Remote machine has been disconnected" in show() }
      pick("Remove…")
      until { "SSH: box" !in show() }
    } finally {
      System.clearProperty("internal")
    }
  }

  @Test
  fun `the host page lists the host's own workspaces, opens them and makes new ones`() = welcome(data.copy(
    recentWorkspaces = listOf(
      Data.Workspace(listOf("/srv/beta"), lastOpened = 1, remote = Data.Remote("SSH", "box")),
      Data.Workspace(listOf("/srv/gamma"), lastOpened = 2, remote = Data.Remote("SSH", "other")),
      Data.Workspace(listOf("/home/alpha"), lastOpened = 3),
    ),
    hosts = listOf(Data.Host("ssh", "box", connected = true)),
  )) {
    run("click SSH: box")
    val tree = show()
    // Only the workspace whose remote is SSH box is listed; the one on host other and the local
    // one are not.
    assertTrue("Text \"beta\"" in tree && "gamma" !in tree && "alpha" !in tree, tree)
    assertContains(printed { run("open beta") }, "host: opened workspace \"beta\" (/srv/beta)")
    // New Workspace… opens an empty workspace, reported with an empty name and no locations, and
    // the recent entry it leaves carries the host's remote status.
    assertContains(printed { run("click New Workspace…") }, "host: opened workspace \"\" ()")
    assertEquals(WorkspaceRemoteStatus("SSH", "box"), RecentWorkspace.all().single { it.isEmpty() }.remoteStatus)
  }

  @Test
  fun `the More menu offers what the host's status allows`() = welcome(data.copy(hosts = listOf(Data.Host("ssh", "box"), Data.Host("ssh", "up", connected = true)))) {
    try {
      run("click SSH: box")
      // A disconnected host offers exactly these four entries in this order, with nothing internal
      // while the property is unset.
      assertEquals(listOf("Connect", "Connect Automatically", "Edit…", "Remove…"), menu())
      pick("Connect Automatically")
      assertEquals("Connect Automatically [checked]", menu()[1])
      System.setProperty("internal", "true")
      assertEquals("Simulate Test Failure", menu().last())
      // A Connecting connection is enough to turn the first entry into Disconnect…, as it is for
      // the connected host up.
      change { ShipHostConnectionEntity.new { it[ShipHostConnectionEntity.host] = host("box"); it[ShipHostConnectionEntity.status] = HostConnectionStatus.Connecting } }
      assertContains(show(), "Text \"Connecting...\"")
      assertEquals("Disconnect…", menu().first())
      run("click SSH: up")
      assertEquals("Disconnect…", menu().first())
      change {
        // A supervisor keyed plain with priority 0 and a host with String id and params, which the
        // page shows as Plain: bare.
        ShipHostSupervisorEntity.new { it[ShipHostSupervisorEntity.key] = SupervisorKey("plain"); it[ShipHostSupervisorEntity.supervisor] = Plain; it[ShipHostSupervisorEntity.priority] = 0 }
        ShipHostEntity.new {
          it[ShipHostEntity.hostId] = SerializedValue.fromDeserializedValue("bare", String.serializer())
          it[ShipHostEntity.supervisorKey] = SupervisorKey("plain")
          it[ShipHostEntity.hostParams] = SerializedValue.fromDeserializedValue("", String.serializer())
        }
      }
      assertEquals("", run("click Plain: bare"))
      // Edit… is left out of the menu for a host whose supervisor is Plain.
      assertFalse("Edit…" in menu())
    } finally {
      System.clearProperty("internal")
    }
  }

  /** A supervisor that can neither edit nor create connections. */
  private object Plain : ShipHostSupervisor<Any, Any> {
    override val name = "Plain"
    override val icon = null
    /**
     * The unchecked cast lets one String serializer serve the Any type parameters; hostParams
     * reuses it, matching the String values written for the host above.
     */
    override val hostIdSerializer = String.serializer() as KSerializer<Any>
    override val hostParamsSerializer = hostIdSerializer
    override fun shortDisplayName(hostId: Any, hostParams: Any) = "$hostId"
    override suspend fun connect(host: ShipHostEntity) {}
    override suspend fun disconnect(host: ShipHostEntity) {}
  }
}
