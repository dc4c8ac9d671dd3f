// Stand-in for the host: build and mode preferences, read from system properties (false unless set).
package fleet.preferences

val isFleetDevMode: Boolean get() = java.lang.Boolean.getBoolean("host.devMode")

val isFleetInternalDefaultValue: Boolean get() = java.lang.Boolean.getBoolean("host.internal")

fun isFleetUnpublishedBuild(): Boolean = java.lang.Boolean.getBoolean("host.unpublishedBuild")
