// Stand-in for the host: tracing spans, as named coroutine scopes.
package fleet.tracing

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

suspend fun <T> spannedScope(name: String, body: suspend CoroutineScope.() -> T): T = withContext(CoroutineName(name), body)
