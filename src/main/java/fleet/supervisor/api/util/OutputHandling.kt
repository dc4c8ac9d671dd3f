/*
 * Reads launcher stdout line by line until a connection event arrives, collecting plain lines as
 * output and treating lines that start with ### as JSON protocol messages. Download progress
 * messages update progress bars kept in a map keyed by string, and error messages are gathered in
 * order. The host and port from the connection event become the LauncherResult. If the flow ends
 * before that event, both stay null.
 */
package fleet.supervisor.api.util

import fleet.supervisor.impl.output.ArtifactProgressBar
import fleet.supervisor.impl.output.ProtocolMessage
import fleet.util.async.catching
import fleet.util.logging.KLoggers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.takeWhile
import kotlinx.serialization.json.Json

/** Names this file's logger. */
private object OutputHandling

private val logger = KLoggers.logger(OutputHandling::class)

suspend fun processLauncherOutput(stdout: Flow<String>): LauncherResult {
  var host: String? = null
  var port: Int? = null
  val MSG_PREFIX = "###"
  val errors = mutableListOf<String>()
  val output = mutableListOf<String>()
  val progressBars = mutableMapOf<String, ArtifactProgressBar>()

  stdout
    .takeWhile { line ->
      if (!line.startsWith(MSG_PREFIX)) {
        output.add(line)
        return@takeWhile true
      }
      // Any exception raised while handling a decoded message is logged and the line skipped, so
      // one bad message does not end the read.
      try {
        val maybeMsg = catching {
          Json.decodeFromString<ProtocolMessage>(line.substring(MSG_PREFIX.length))
        }.onFailure {
          logger.error { "Input contains $MSG_PREFIX, but was not handled: $line" }
        }
        if (maybeMsg.isFailure) return@takeWhile true
        // reading stops once the connection event has been received
        when (val msg = maybeMsg.getOrThrow()) {
          is ProtocolMessage.ConnectionEvent -> {
            port = msg.port
            host = msg.host
            return@takeWhile false
          }
          is ProtocolMessage.AbstractDownloadProgress -> msg.processEvent(progressBars)
          is ProtocolMessage.ErrorEvent -> errors.add(msg.msg)
          else -> {}
        }
        true
      }
      catch (e: Throwable) {
        logger.error(e) { "Error while handling line: $line" }
        true
      }
    }
    .onCompletion {
      // Runs whether the flow stopped at the connection event, ran out or failed, so every bar
      // that was started gets finished before the map is emptied.
      progressBars.values.forEach { it.finish() }
      progressBars.clear()
    }
    .collect()

  return LauncherResult(
    hostAndPort = host,
    debugPort = port,
    errors = errors,
    output = output,
  )
}
