/*
 * Tests the dock-mode dialogs: the region and license agreement flow, the windows for unverified,
 * expired and incompatible ship descriptors, and the agreement text parser. Each dialog call is
 * started with async, the test drives the newest render loop with text commands, and answer()
 * awaits the result with a five-second timeout. dock() clears every entity and sets the saved
 * region before running withDockUi, then resets the region in finally, so tests don't see each
 * other's choices.
 */
package example

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.byEntityType
import fleet.common.region.RegionSettings
import fleet.dock.api.ShipDescriptor
import fleet.dock.api.ShipId
import fleet.dock.api.ShipVersion
import fleet.kernel.change
import fleet.reporting.fus.api.FusApi
import fleet.supervisor.impl.dockui.DockUi
import fleet.supervisor.impl.dockui.licensing.parser.Node.ParentNode
import fleet.supervisor.impl.dockui.licensing.parser.Node.TextNode
import fleet.supervisor.impl.dockui.licensing.parser.parseAgreement
import fleet.supervisor.impl.dockui.withDockUi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.ui.loop.RenderLoop
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DockUiTest {
  /**
   * Commands go to the most recently registered render loop runtime; the answer must be non-null,
   * or the call throws.
   */
  private suspend fun run(command: String) = RenderLoop.command(RenderLoop.runtimes.last(), command)!!

  /**
   * The five-second bound turns a dialog that never answers into a timeout failure instead of a
   * test that waits forever.
   */
  private suspend fun <T> Deferred<T>.answer() = withTimeout(5000) { await() }

  /** The dock mode of the example host, in an empty database; the saved region is [region] and is reset after. */
  private fun dock(region: String? = null, body: suspend CoroutineScope.(DockUi) -> Unit) = runBlocking {
    // Deletes every entity so no window or state left by an earlier test is in the database.
    change { byEntityType(Entity::class).forEach { delete(it) } }
    RegionSettings.default.setRegionId(region)
    try {
      // The FusApi passed here ignores every reported event.
      withDockUi(FusApi { _, _, _ -> }, body)
    } finally {
      RegionSettings.default.setRegionId(null)
    }
  }

  @Test
  fun `without a saved region the region comes first, Back returns to it and Confirm stores it`() = dock { dockUi ->
    val answer = async { dockUi.showLicenseAgreement() }
    // Without a saved region, Continue starts disabled until a region is picked.
    assertContains(run("show"), "Button \"Continue\" [disabled]")
    run("click Europe")
    assertEquals("", run("click Continue"))
    // Continue alone doesn't store the region; only Confirm on the agreement does, as checked at
    // the end.
    assertNull(RegionSettings.default.regionId)
    assertContains(run("show"), "Window \"User Agreement\"")
    run("click Back")
    assertContains(run("show"), "Window \"Choose Your Region\"")
    run("click China")
    run("click Continue")
    // Picking China leads to the Cooperation Agreement window instead of the User Agreement.
    assertContains(run("show"), "Window \"Cooperation Agreement\"")
    assertEquals("", run("click Confirm"))
    assertEquals(true, answer.answer())
    assertEquals("china", RegionSettings.default.regionId)
  }

  @Test
  fun `with a saved region the agreement comes first, and Exit or closing the window answers false`() = dock("europe") { dockUi ->
    val answer = async { dockUi.showLicenseAgreement() }
    val tree = run("show")
    assertContains(tree, "Window \"User Agreement\"")
    // A saved region skips the region window, so the agreement offers no Back button.
    assertFalse("Choose Your Region" in tree || "Back" in tree, tree)
    assertEquals("", run("click Exit"))
    assertEquals(false, answer.answer())
    RegionSettings.default.setRegionId(null)
    val again = async { dockUi.showLicenseAgreement() }
    assertContains(run("show"), "Window \"Choose Your Region\"")
    // Closing the window answers false and leaves the region unset.
    assertEquals("", run("close"))
    assertEquals(false, again.answer())
    assertNull(RegionSettings.default.regionId)
  }

  @Test
  fun `an unsigned descriptor may be connected anyway, one signed by another only closed`() = dock { dockUi ->
    val unsigned = ShipDescriptor(ShipVersion("1.0"))
    val connect = async { dockUi.processUnverifiedShipDescriptor(unsigned) }
    // A descriptor with no signer is reported as unsigned and may still be connected.
    assertContains(run("show"), "unsigned")
    run("click Connect Anyway")
    assertEquals(true, connect.answer())
    val close = async { dockUi.processUnverifiedShipDescriptor(unsigned) }
    run("click Close")
    assertEquals(false, close.answer())
    // The second argument names a signer; such a descriptor only offers Close.
    val signed = async { dockUi.processUnverifiedShipDescriptor(ShipDescriptor(ShipVersion("1.0"), "other")) }
    val tree = run("show")
    assertContains(tree, "not signed")
    assertFalse("Connect Anyway" in tree, tree)
    // The ConfirmDialog key doesn't answer this window, so the result stays pending until Close.
    run("key ConfirmDialog")
    assertFalse(signed.isCompleted)
    run("click Close")
    assertEquals(false, signed.answer())
  }

  @Test
  fun `one Close answers every expired ship, and the incompatible window shows both API versions`() = dock { dockUi ->
    val expired = listOf("0.8", "0.9").map { version -> async { dockUi.handleExpiredShipDescriptor(ShipId(version), ShipDescriptor(ShipVersion(version))) } }
    val incompatible = async { dockUi.handleIncompatibleShipDescriptor(ShipId("1"), "1.2", "2.0") }
    val tree = run("show")
    assertContains(tree, "Window \"Incompatible Workspace\" [icons 2]\n  Column\n    Text \"The remote workspace is not compatible with this version of the app.\"\n    Text \"Current API version: 1.2\"\n    Text \"Required API version: 2.0\"")
    // Both expired versions are shown in one Workspace Expired window, since splitting on that
    // title gives exactly two parts.
    assertTrue("Text \"Version 0.8\"" in tree && "Text \"Version 0.9\"" in tree && tree.split("Workspace Expired").size == 2, tree)
    run("click Close")
    incompatible.answer()
    // The first Close answers only the incompatible window, and the expired ones are still
    // waiting.
    assertFalse(expired.any { it.isCompleted })
    run("click Close")
    // The second Close answers both expired descriptors together, after which no window is left.
    expired.forEach { it.answer() }
    assertEquals("(no window)\n", run("show"))
  }

  @Test
  fun `the parser builds the tree of an agreement text`() {
    // Runs of spaces and newlines become one space, and space at the start or end of h1 and p is
    // dropped, so " Terms " becomes "Terms" and "Read  the\n" becomes "Read the ".
    val text = "<h1> Terms </h1>\n<p>Read  the\n<a href=\"https://example.test/t\">full <b>text</b></a>. </p>"
    assertEquals(
      ParentNode("root", emptyMap(), listOf(
        ParentNode("h1", emptyMap(), listOf(TextNode("Terms"))),
        ParentNode("p", emptyMap(), listOf(
          TextNode("Read the "),
          ParentNode("a", mapOf("href" to "https://example.test/t"), listOf(TextNode("full "), ParentNode("b", emptyMap(), listOf(TextNode("text"))))),
          TextNode("."),
        )),
      )),
      parseAgreement(text),
    )
    // An unclosed tag and a mismatched closing tag both throw IllegalArgumentException.
    assertFailsWith<IllegalArgumentException> { parseAgreement("<p>open") }
    assertFailsWith<IllegalArgumentException> { parseAgreement("<p>a</b></p>") }
  }
}
