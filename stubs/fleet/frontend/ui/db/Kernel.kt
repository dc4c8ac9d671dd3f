// Stand-in for the host: runs UI content with a kernel (the one in-memory database serves every kernel).
package fleet.frontend.ui.db

import androidx.compose.runtime.Composable
import fleet.kernel.Kernel
import noria.NoriaContext

@Composable
fun NoriaContext.withKernel(kernel: Kernel, body: @Composable NoriaContext.() -> Unit) = body()
