// Stand-in for the host: unique ids and small helpers.
package fleet.util

import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
@JvmInline
value class UID(val id: String) {
  companion object {
    fun random(): UID = UID(UUID.randomUUID().toString())
  }
}

/** [body] applied to this when [condition] holds, else this. */
inline fun <T : R, R> T.letIf(condition: Boolean, body: (T) -> R): R = if (condition) body(this) else this
