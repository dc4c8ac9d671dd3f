// Stand-in for the host: the platform's file manager as the UI reads it (none unless the host provides one).
package androidx.compose.ui.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import noria.windowManagement.api.FileManager

val LocalFileManager: ProvidableCompositionLocal<FileManager?> = staticCompositionLocalOf { null }
