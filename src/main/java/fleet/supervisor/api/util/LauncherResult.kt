package fleet.supervisor.api.util

/**
 * What the launcher printed until its connection message: [hostAndPort] and [debugPort] stay null when
 * none came.
 */
data class LauncherResult(
  val hostAndPort: String?,
  val debugPort: Int?,
  val errors: List<String>,
  val output: List<String>,
)
