package fleet.supervisor.api

import fleet.kernel.plugins.ContributionPoint
import fleet.kernel.plugins.ContributionScope

@ContributionPoint
fun ContributionScope.uriHandler(handler: UriHandler) {
  // Keyed by contributorScope, so each scope registers one handler.
  UriHandlerEntity.new {
    it[UriHandlerEntity.PluginScopeProperty] = contributorScope
    it[UriHandlerEntity.Handler] = handler
  }
}

/**
 * A plugin's handler of the URIs the host routes to it; stored by [uriHandler].
 */
interface UriHandler
