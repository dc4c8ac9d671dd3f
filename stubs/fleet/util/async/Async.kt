// Stand-in for the host: coroutine helpers.
package fleet.util.async

import kotlinx.coroutines.Job
import kotlin.coroutines.cancellation.CancellationException

/** Like runCatching, but a cancellation is never caught. */
inline fun <T> catching(body: () -> T): Result<T> =
  try {
    Result.success(body())
  } catch (e: CancellationException) {
    throw e
  } catch (e: Throwable) {
    Result.failure(e)
  }

/** Runs [body], then cancels this job. */
suspend infix fun <T> Job.use(body: suspend () -> T): T = useAll(this, body = body)

/** Runs [body], then cancels [jobs]. */
suspend fun <T> useAll(vararg jobs: Job, body: suspend () -> T): T =
  try {
    body()
  } finally {
    jobs.forEach { it.cancel() }
  }
