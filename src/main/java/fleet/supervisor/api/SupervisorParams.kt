package fleet.supervisor.api

import kotlinx.serialization.Serializable

/**
 * [hostParams] and [shipParams] could be the same type.
 */
@Deprecated("combined supervisor params are no longer used and only kept for backward compatibility.")
@Serializable
data class SupervisorParams<H : Any, P : Any, S>(
  val hostId: H,
  val hostParams: P,
  val shipParams: S?,
)
