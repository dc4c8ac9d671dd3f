/*
 * Registers the welcome screen as the workspace empty state and builds its content: a side bar of
 * section items beside a panel that shows the selected section. The side bar list is built first,
 * and its first item becomes the view model's initial selection. Three routes change the
 * selection: side bar clicks, a context action that carries the focused item's key, and navigation
 * requests read from the window entity. A background effect moves the selection back to that first
 * item whenever the selected item stops existing, and two reporting composables log that the
 * screen was shown.
 */
package fleet.supervisor.impl.welcomescreen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.lookupOne

import fleet.common.currentWorkspace
import fleet.common.log
import fleet.common.plugins.currentShipVersion
import fleet.common.workspaceId
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.focusTraversalScope
import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.VerticalDivider
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.dock.api.RecentShips
import fleet.dock.connectors.CommonWelcomeScreenItemKeys
import fleet.dock.connectors.LocalWorkspaceParams
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.dock.connectors.workspaceId
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.reportedActions
import fleet.frontend.reporting.PerformanceReports
import fleet.frontend.ui.layout.EmptyTabsDroppable
import fleet.frontend.ui.layout.window.LocalWindowEntity
import fleet.frontend.ui.reporting.LaunchedOnFirstFrameFinished
import fleet.frontend.ui.workspaces.emptyStateRenderer
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.rete.collect
import fleet.kernel.rete.queryNotNull
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.impl.ship.WelcomeScreenStartupTracingEntity
import fleet.supervisor.impl.welcomescreen.banner.RecruitBanner
import fleet.supervisor.impl.welcomescreen.banner.rememberRecruitBannerState
import fleet.supervisor.impl.welcomescreen.sidebar.HostListItem
import fleet.supervisor.impl.welcomescreen.sidebar.KeyListItem
import fleet.supervisor.impl.welcomescreen.sidebar.SideBar
import fleet.supervisor.impl.welcomescreen.sidebar.CollaborationHeaderItem
import fleet.supervisor.impl.welcomescreen.sidebar.SectionSeparatorItem

import noria.ClosureContext
import noria.NoriaContext
import noria.model.buildAction
import noria.ui.components.list.ListItem
import noria.ui.core.boundary

fun ContributionScope.welcomeScreen() {
  reportedActions {
    welcomeScreenActions()
  }

  emptyStateRenderer {
    workspaceEmptyState()
  }
}

@Composable
fun NoriaContext.workspaceEmptyState() {
  WelcomeScreenReporting()
  val windowEntity = LocalWindowEntity.current

  ReportWelcomeScreenShown()

  val sideBarItems = sideBarListItems()
  // remember runs only on first composition, so a later change to the side bar list leaves the
  // initial selection as it was. first() cannot fail here, because sideBarListItems always adds
  // the two primary items.
  val viewModel = remember { WelcomeScreenViewModel(sideBarItems.first().item) }
  CollectExternalNavigationRequests(viewModel)
  // The fallback is the list's first entry, which is RecentWorkspaces given the primary section's
  // order.
  KeepSideBarItemAlive(viewModel, sideBarItems.first().item)

  val recruitBanner = rememberRecruitBannerState()

  // The selectSideBarItem context action on this container calls the same view model setter as the
  // side bar's onSelect, so keyboard or action-driven selection and clicks stay consistent.
  EmptyTabsDroppable(
    windowEntity.mainPanel.active,
    Modifier
      .background(theme[ThemeKeys.backgroundPrimary])
      .focusTraversalScope()
      .selectSideBarItem { viewModel.setCurrentSideBarItem(it) },
  ) {
    Column(
      Modifier.wrapContentWidth(Alignment.CenterHorizontally)
        .padding(8.dp)
        .width(IntrinsicSize.Max),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      if (recruitBanner != null) {
        RecruitBanner(recruitBanner)
      }

      // aspectRatio(2f) makes the row twice as wide as it is tall: a 1000 dp wide row is 500 dp
      // high.
      Row(Modifier.fillMaxSize()
        .aspectRatio(2f)
        .background(theme[ThemeKeys.backgroundPrimary])
        .border(1.dp, theme[ThemeKeys.borderDefault])
        .border(2.dp, theme[ThemeKeys.borderFloat]),
      ) {
        // onConfirm only moves focus into the panel's content, while onSelect changes which
        // section is shown.
        SideBar(
          items = sideBarItems,
          selection = viewModel.getCurrentSideBarItem(),
          modifier = Modifier.width(250.dp).fillMaxHeight(),
          onConfirm = { viewModel.contentFocusRequester.requestFocus() },
          onSelect = { viewModel.setCurrentSideBarItem(it) },
        )
        VerticalDivider()
        // weight(1f) gives the panel all the width left after the fixed 250 dp side bar and the
        // divider.
        WelcomeScreenPanel(
          viewModel = viewModel,
          modifier = Modifier.weight(1f),
        )
      }
    }
    Box(contentAlignment = Alignment.BottomEnd) {
      PublicPreviewVersion(Modifier.padding(8.dp))
    }
  }
}

@Composable
private fun NoriaContext.ReportWelcomeScreenShown() {
  val tracingEntity = lookupOne(WelcomeScreenStartupTracingEntity::window, LocalWindowEntity.current)
  // A missing tracing entity gives a null openReason, so the report is skipped; it is sent only
  // for windows opened by a new ship start, after the first frame finishes.
  if (tracingEntity?.openReason == LocalWorkspaceParams.ShipStartReason.New) {
    LaunchedOnFirstFrameFinished {
      PerformanceReports.reportOnce(
        PerformanceReports.EventType.WelcomeScreenShown,
        PerformanceReports.StartType.Hot,
        tracingEntity.runningShipsCount
      )
    }
  }
}

// Context action that passes the focused side bar item to onSelect.
private fun Modifier.selectSideBarItem(onSelect: ClosureContext.(WelcomeScreenItemKey) -> Unit): Modifier {
  // The action reads the side bar key from the context data and passes that key's value to
  // onSelect when it is invoked.
  return contextActions(
    buildAction(WelcomeScreenActionIds.SelectSideBarItem.id, "Select Active Side Bar Item") {
      val key = required(WelcomeScreenInternalDataKeys.sideBarKey)
      callback {
        onSelect(key.value)
      }
    }
  )
}

@Composable
private fun NoriaContext.KeepSideBarItemAlive(viewModel: WelcomeScreenViewModel, defaultItem: WelcomeScreenItemKey) {
  // The effect is keyed on the existence check, so it restarts each time that result flips. The
  // inner check skips the reset when the item exists again.
  LaunchedBackgroundEffect(viewModel.isItemExists()) {
    if (!viewModel.isItemExists()) {
      viewModel.setCurrentSideBarItemExisted(defaultItem)
    }
  }
}

@Composable
private fun NoriaContext.CollectExternalNavigationRequests(viewModel: WelcomeScreenViewModel) {
  val windowEntity = LocalWindowEntity.current
  LaunchedBackgroundEffect(windowEntity) {
    // Only non-null requests are emitted, and each one passes both its key and its params to the
    // view model. Keying on windowEntity restarts collection if the window changes.
    queryNotNull { windowEntity.welcomeScreenNavigationRequest }.collect { request ->
      viewModel.setCurrentSideBarItem(request.key, request.params)
    }
  }
}

/**
 * The content is measured with the incoming constraints and reports its own size, but it is drawn
 * 10 dp higher without changing that size. At density 2 it shifts up 20 px; toInt truncates
 * fractional pixels.
 */
internal fun Modifier.welcomeScreenTopInset(): Modifier = layout { measurable, constraints ->
  val placeable = measurable.measure(constraints)
  layout(placeable.measuredWidth, placeable.measuredHeight) {
    placeable.placeRelative(0, -10.dp.toPx().toInt())
  }
}

fun sideBarListItems(): List<ListItem<WelcomeScreenItemKey>> {
  return buildList {
    val primarySection = sideBarPrimarySectionItems()
    val connectionsSection = sideBarConnectionItems()
    val collaborationSection = sideBarCollaborationSectionItems()

    addAll(primarySection)
    addAll(connectionsSection)
    // The separator is added only when the collaboration section follows other items. For example,
    // 2 primary items, 3 hosts, the separator and 2 collaboration items give 8 entries.
    if (primarySection.isNotEmpty() || connectionsSection.isNotEmpty()) {
      if (collaborationSection.isNotEmpty()) {
        add(SectionSeparatorItem)
      }
    }
    addAll(collaborationSection)
  }
}

private fun sideBarPrimarySectionItems(): List<ListItem<WelcomeScreenItemKey>> {
  return listOf(
    KeyListItem(WelcomeScreenItemKey.RecentWorkspaces),
    KeyListItem(WelcomeScreenItemKey.Connections),
  )
}

private fun sideBarConnectionItems(): List<ListItem<WelcomeScreenItemKey>> {
  // The hosts are sorted by their natural order. mapNotNull drops hosts with no list item, and
  // take(4) caps the result after that filtering. Because this runs as a sequence, mapping stops
  // once four items are produced.
  return ShipHostEntity.all()
    .sorted()
    .asSequence()
    .mapNotNull(::HostListItem)
    .take(4)
    .toList()
}

private fun sideBarCollaborationSectionItems(): List<ListItem<WelcomeScreenItemKey>> {
  return listOf(
    CollaborationHeaderItem,
    KeyListItem(CommonWelcomeScreenItemKeys.joinSession),
  )
}


@Composable
internal fun NoriaContext.PublicPreviewVersion(modifier: Modifier = Modifier) {
  boundary {
    UiText(
      value = "Public Preview Version ${currentShipVersion().version}",
      color = theme[ThemeKeys.textSecondary],
      style = TextStyleKeys.default,
      modifier = modifier.background(theme[ThemeKeys.backgroundPrimary]).padding(horizontal = 4.dp, vertical = 4.dp)
    )
  }
}

@Composable
private fun NoriaContext.WelcomeScreenReporting() {
  // Counts the recent ships whose workspace differs from the current one. The count is 0 when
  // RecentShips is absent from the plugin scope or its state is null.
  val recentsCount = LocalPluginScope.current.coroutineContext[RecentShips]?.state?.value?.filterValues {
    it.shipState.workspaceId != currentWorkspace()?.workspaceId?.uid?.id
  }?.size ?: 0
  // Keying on Unit logs the event once each time this composable enters composition, not on
  // recomposition.
  DisposableEffect(Unit) {
    log(WelcomeScreenReports.welcomeShownEvent, recentsCount)

    onDispose { }
  }
}
