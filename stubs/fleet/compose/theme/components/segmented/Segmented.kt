// Stand-in for the host: segmented button rows.
package fleet.compose.theme.components.segmented

import androidx.compose.foundation.layout.RowScope

interface SingleChoiceSegmentedButtonRowScope : RowScope
