/*
 * Wraps another ItemOpts and changes two of its flags: focus is dropped while the row is being
 * renamed, and the row counts as hovered while its menu is visible. Cursor and selection pass
 * through unchanged.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import fleet.compose.theme.components.ItemOpts

internal class RenamingItemOpts(private val opts: ItemOpts, private val isRenaming: Boolean, private val isMenuVisible: Boolean) : ItemOpts {
  override val isCursor: Boolean
    get() {
      return opts.isCursor
    }

  override val isSelected: Boolean
    get() {
      return opts.isSelected
    }

  override val isFocused: Boolean
    get() {
      return opts.isFocused && isRenaming.not()
    }

  override val isHovered: Boolean
    get() {
      return opts.isHovered || isMenuVisible
    }
}
