@file:JvmName("WelcomeScreenViewModelKt")

package fleet.supervisor.impl.welcomescreen

import com.jetbrains.rhizomedb.lookupOne

import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity

/**
 * Looked up on each read, never cached.
 */
internal val WelcomeScreenItemKey.exists: Boolean
  get() = lookupOne(WelcomeScreenItemExtensionEntity::key, this) != null
