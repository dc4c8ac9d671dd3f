/*
 * Database entity mapping an indexed welcome-screen item key to its item.
 */
package fleet.supervisor.api

import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.dock.connectors.WelcomeScreenItemKey

interface WelcomeScreenItemExtensionEntity : LegacyEntity {
  @Indexed
  var key: WelcomeScreenItemKey
  
  var item: WelcomeScreenItem
}
