/*
 * Database entity pairing a contributing plugin scope with its URI handler; the uriHandler
 * contribution point creates one per call.
 */
package fleet.supervisor.api

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

data class UriHandlerEntity(override val eid: Int) : Entity {
  companion object : EntityType<UriHandlerEntity>(UriHandlerEntity::class, ::UriHandlerEntity) {
    /**
     * Unique index, so no two entities may share one plugin scope value.
     */
    val PluginScopeProperty: Attributes<UriHandlerEntity>.Required<Any> = requiredTransient("pluginScope", Indexing.UNIQUE)
    val Handler: Attributes<UriHandlerEntity>.Required<UriHandler> = requiredTransient("handler")
  }

  val handler: UriHandler by Handler
}
