// Stand-in for the host: an entity that shows a list of backend progresses.
package fleet.common

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.BackendProgress

interface SimpleProgressProvider : LegacyEntity {
  var progresses: List<BackendProgress>
}
