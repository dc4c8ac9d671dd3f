// Stand-in for the host: loading a theme by name.
package fleet.themes

import fleet.compose.theme.Theme

const val DEFAULT_THEME = "default"

fun loadFleetTheme(name: String): Theme = Theme()
