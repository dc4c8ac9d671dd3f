// Stand-in for the host: the usage statistics of one workspace, sent through a FusApi.
package fleet.frontend.fus

import fleet.api.WorkspaceId
import fleet.reporting.fus.api.FusApi

data class FleetWorkspaceAnalytics(val fusApi: FusApi, val workspaceId: WorkspaceId)
