/*
 * Checks how processLauncherOutput splits a flow of launcher lines: plain lines become output,
 * lines starting with ### carry JSON messages for errors, downloads and the connection, and a ###
 * line that isn't JSON lands in neither list. Download messages drive a progress provider entity,
 * which ends finished at ratio 1.0.
 */
package example

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.BackendProgressState.FINISHED
import fleet.common.SimpleProgressProvider
import fleet.kernel.change
import fleet.supervisor.api.util.processLauncherOutput
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class LauncherOutputTest {
  private fun bars() = byEntityType(SimpleProgressProvider::class).flatMap { it.progresses }

  @Test
  fun `launcher output rules`() = runBlocking {
    change { byEntityType(Entity::class).forEach { delete(it) } }
    val result = processLauncherOutput(flow {
      emit("plain")
      emit("""###{"type":"error","msg":"boom"}""")
      emit("""###{"type":"download_started","artifact":"a","size":400}""")
      emit("""###{"type":"download_progress","artifact":"a","downloaded":100}""")
      // Checked inside the flow, so the bar is read mid-stream: 100 downloaded of size 400 gives
      // 0.25.
      assertEquals(0.25, bars().single().completionRatio)
      emit("### not a message")
      emit("""###{"type":"connection","host":"localhost","port":5005}""")
      emit("late")
    })
    // late comes after the connection message and is not collected, nor is the malformed ### line.
    assertEquals(listOf("plain"), result.output)
    assertEquals(listOf("boom"), result.errors)
    assertEquals("localhost" to 5005, result.hostAndPort to result.debugPort)
    assertEquals(FINISHED to 1.0, bars().single().let { it.state to it.completionRatio })

    // Without a connection message every line is output, and host and debug port stay null.
    val noConnection = processLauncherOutput(flowOf("a", "b"))
    assertEquals(listOf("a", "b"), noConnection.output)
    assertNull(noConnection.hostAndPort)
    assertNull(noConnection.debugPort)
  }
}
