/*
 * Tests the supervisor API against a seeded welcome screen: a host's status derived from its
 * connection and failure entities, the welcome-screen item kept for each host, one URI handler per
 * contribution scope, and startup tracing tied to a window. Most tests run inside welcome(data),
 * change the database in change blocks, and then check derived properties or the rendered tree
 * that show() returns. The URI handler test builds its own coroutine scope and deletes every
 * handler entity in finally, so later tests start without them.
 */
package example

import com.jetbrains.rhizomedb.lookupOne
import fleet.dock.connectors.LocalWorkspaceParams
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.supervisor.api.HostConnectionStatus
import fleet.supervisor.api.ShipHostConnectionEntity
import fleet.supervisor.api.UriHandler
import fleet.supervisor.api.UriHandlerEntity
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity
import fleet.supervisor.api.components.HostStatus
import fleet.supervisor.api.components.canBeConnected
import fleet.supervisor.api.components.hostStatus
import fleet.supervisor.api.uriHandler
import fleet.supervisor.impl.ship.ShipHostFailureEntity
import fleet.supervisor.impl.ship.WelcomeScreenStartupTracingEntity
import fleet.supervisor.impl.welcomescreen.host.toWelcomeScreenItemKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ApiTest {
  /**
   * One SSH supervisor and one host named box, so ShipHostEntity.all().single() in the first test
   * finds exactly that host.
   */
  private val data = Data(supervisors = listOf(Data.Supervisor("ssh", "SSH")), hosts = listOf(Data.Host("ssh", "box")))

  @Test
  fun `a host's status follows its connection and failure`() = welcome(data) {
    val host = fleet.supervisor.api.ShipHostEntity.all().single()
    // With no connection entity yet, the host reads as disconnected and connectable; pairing the
    // two values checks both in one assertion.
    assertEquals(HostStatus.Disconnected to true, host.hostStatus to host.canBeConnected)
    change {
      ShipHostConnectionEntity.new {
        it[ShipHostConnectionEntity.host] = host
        it[ShipHostConnectionEntity.status] = HostConnectionStatus.Ready
      }
    }
    assertEquals(HostStatus.Connected to false, host.hostStatus to host.canBeConnected)
    assertContains(show(), "Marker [fill #5FB865]")
    // The failure entity is added while the Ready connection still exists, and the status still
    // becomes Failed, so a failure outranks a ready connection.
    change {
      ShipHostFailureEntity.new {
        it[ShipHostFailureEntity.host] = host
        it[ShipHostFailureEntity.title] = "down"
      }
    }
    assertEquals(HostStatus.Failed, host.hostStatus)
    assertContains(show(), "Marker [fill #F75464]")
  }

  @Test
  fun `each ship host gets a welcome-screen item that goes with it`() = welcome(data) {
    val other = change { standInHost("ssh", "other", "other.lan") }
    val key = other.toWelcomeScreenItemKey()
    fun item() = lookupOne(WelcomeScreenItemExtensionEntity::key, key)
    // Waits for the item to exist before the tree is checked; the same wait is used after the
    // deletion below.
    until { item() != null }
    assertContains(show(), "\"SSH: other\"")
    change { delete(other) }
    until { item() == null }
    assertFalse("SSH: other" in show())
  }

  @Test
  fun `one URI handler per contributor scope`() {
    val scope = CoroutineScope(SupervisorJob())
    try {
      val first = ContributionScope(PluginScope(scope))
      val handler = object : UriHandler {}
      first.uriHandler(handler)
      // A second registration in the same ContributionScope throws, but a fresh scope on the same
      // coroutine scope may register again, which gives two handler entities.
      assertFailsWith<IllegalStateException> { first.uriHandler(handler) }
      ContributionScope(PluginScope(scope)).uriHandler(handler)
      assertEquals(2, UriHandlerEntity.all().size)
    } finally {
      // Handlers are deleted in finally so a failed assertion doesn't leave them for other tests,
      // and the scope is cancelled after that.
      change { UriHandlerEntity.all().forEach { delete(it) } }
      scope.cancel()
    }
  }

  @Test
  fun `the startup tracing entity goes with its window and reports a new ship`() {
    val log = printed {
      welcome(data) {
        change {
          new(WelcomeScreenStartupTracingEntity::class) {
            this.window = this@welcome.window
            openReason = LocalWorkspaceParams.ShipStartReason.New
            runningShipsCount = 3
          }
        }
        show()
        // Deleting the window must remove the tracing entity too, checked by looking it up through
        // its window attribute.
        change { delete(window) }
        assertNull(lookupOne(WelcomeScreenStartupTracingEntity::window, window))
      }
    }
    // The log is the text printed during the block; it must carry the shown event and the running
    // ship count of 3 set above.
    assertTrue("performance: WelcomeScreenShown" in log && "runningShips=3" in log, log)
  }
}
