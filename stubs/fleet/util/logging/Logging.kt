// Stand-in for the host: named loggers that print each line with its level to standard error.
package fleet.util.logging

import kotlin.reflect.KClass

class KLogger(val name: String) {
  fun error(e: Throwable? = null, message: () -> Any?) = log("ERROR", e, message)
  fun warn(e: Throwable? = null, message: () -> Any?) = log("WARN", e, message)
  fun info(e: Throwable? = null, message: () -> Any?) = log("INFO", e, message)

  private fun log(level: String, e: Throwable?, message: () -> Any?) {
    System.err.println("[$level] $name: ${message()}" + (e?.let { " ($it)" } ?: ""))
  }
}

object KLoggers {
  fun logger(kclass: KClass<*>): KLogger = KLogger(kclass.java.name)
  inline fun <reified T : Any> logger(): KLogger = logger(T::class)
}

inline fun <reified T : Any> logger(): KLogger = KLoggers.logger(T::class)
