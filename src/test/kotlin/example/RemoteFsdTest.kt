/*
 * Tests the remote file system connection: topology updates served over an in-process endpoint
 * must be mirrored into the connection's endpoints, anyFsService must follow a provider of
 * fleet.api.FsApi, and the entities must be gone once the connection block ends. A second test
 * reads the launch request file and checks its paramsJson field and how the ship id is named.
 */
package example

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.topology.ApiFqn
import fleet.api.topology.ApiInstanceDescription
import fleet.api.topology.Provider
import fleet.api.topology.ProviderId
import fleet.api.topology.TopologyUpdate.Put
import fleet.api.topology.TopologyUpdate.Remove
import fleet.api.topology.TopologyUpdate.Reset
import fleet.common.topology.TopologyEndpointEntity
import fleet.common.topology.providers
import fleet.dock.api.ShipDescriptor
import fleet.dock.api.ShipVersion
import fleet.dock.connectors.FsdServerParams
import fleet.dock.connectors.LaunchShipRequest
import fleet.kernel.change
import fleet.net.HttpClientApi
import fleet.rpc.client.InProcessEndpoints
import fleet.rpc.client.TopologyFeed
import fleet.rpc.core.Serialization
import fleet.supervisor.api.util.RemoteFsdEndpointsEntity
import fleet.supervisor.api.util.anyFsService
import fleet.supervisor.api.util.fsdShipId
import fleet.supervisor.api.util.getLaunchFsdShipRequestFilePath
import fleet.supervisor.api.util.withRemoteFsdConnection
import fleet.util.UID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RemoteFsdTest {
  /**
   * Each provider offers one API at one route, described as api@route, so the test can read back
   * which instance anyFsService picked.
   */
  private fun provider(route: String, api: String) =
    Provider(route, UID.random(), capabilities = mapOf(ApiFqn(api) to ApiInstanceDescription("$api@$route")))

  @Test
  fun `remote topology is mirrored into the entity's endpoints`() = runBlocking {
    change { byEntityType(Entity::class).forEach { delete(it) } }
    val feed = TopologyFeed()
    InProcessEndpoints.serve("mem://fsd-test", feed.updates)
    withRemoteFsdConnection(MutableStateFlow("mem://fsd-test"), Serialization(), HttpClientApi()) { fsd ->
      fun state() = fsd.endpoints.associate { e -> e.routingToken to e.providers.map { it.providerId.id } } to
        fsd.anyFsService?.entity?.instanceId
      feed.send(Put(ProviderId("p0"), provider("r0", "other")))
      assertEquals(mapOf("r0" to listOf("p0")) to null, state())
      // Reset replaces p0 entirely: route r0 disappears and r1 gets both providers, of which p2
      // offers FsApi.
      feed.send(Reset(mapOf(ProviderId("p1") to provider("r1", "other"), ProviderId("p2") to provider("r1", "fleet.api.FsApi"))))
      assertEquals(mapOf("r1" to listOf("p1", "p2")) to "fleet.api.FsApi@r1", state())
      feed.send(Remove(ProviderId("p2")))
      // Removing p2 leaves no FsApi provider, so anyFsService becomes null while r1 keeps p1.
      assertEquals(mapOf("r1" to listOf("p1")) to null, state())
      feed.send(Remove(ProviderId("p1")))
      // Removing the last provider of a route removes the route itself.
      assertEquals(emptyMap<String, List<String>>() to null, state())
      // Sent just before the block ends; the check after it shows nothing is left either way.
      feed.send(Put(ProviderId("p3"), provider("r3", "other")))
    }
    // Leaving withRemoteFsdConnection deletes the connection and topology entities.
    assertTrue(RemoteFsdEndpointsEntity.all().isEmpty() && TopologyEndpointEntity.all().isEmpty())
  }

  @Test
  fun `launch request file holds the server params as a JSON string, its id follows the build kind`() = runBlocking {
    val descriptor = ShipDescriptor(ShipVersion("1.0"))
    val text = File(getLaunchFsdShipRequestFilePath(descriptor, "localhost")).readText()
    val params = Json.parseToJsonElement(text).jsonObject.getValue("paramsJson").jsonPrimitive
    assertTrue(params.isString)
    // paramsJson holds the server params as an encoded JSON string, decoded a second time here.
    assertEquals(FsdServerParams("localhost", 0), Json.decodeFromString(params.content))
    // The whole file decodes as a LaunchShipRequest whose id remotefsd-1.0 is built from the
    // version.
    assertEquals(LaunchShipRequest(descriptor, "fsd", params.content, "remotefsd-1.0"), Json.decodeFromString(text))
    System.setProperty("host.unpublishedBuild", "true")
    try {
      // With host.unpublishedBuild set, the ship id drops the remotefsd- prefix; the property is
      // cleared in finally.
      assertFalse(descriptor.fsdShipId.startsWith("remotefsd-"))
    } finally {
      System.clearProperty("host.unpublishedBuild")
    }
  }
}
