// Stand-in for the host: the usage statistics service; the caller decides where events go (a log, say).
package fleet.reporting.fus.api

fun interface FusApi {
  fun logEvent(group: String, eventId: String, data: Map<String, String>)
}
