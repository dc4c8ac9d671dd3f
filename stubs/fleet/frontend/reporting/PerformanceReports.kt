// Stand-in for the host: performance reports, printed as log lines.
package fleet.frontend.reporting

object PerformanceReports {
  enum class EventType { WelcomeScreenShown }
  enum class StartType { Hot }

  private val reported = java.util.Collections.synchronizedSet(HashSet<EventType>())

  /** Reports [event] the first time it happens in this process; later calls do nothing. */
  fun reportOnce(event: EventType, startType: StartType, runningShipsCount: Int) {
    if (reported.add(event)) println("performance: $event start=$startType runningShips=$runningShipsCount")
  }
}
