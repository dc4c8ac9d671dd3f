package fleet.supervisor.api.util

/**
 * Private, so nothing outside this file can reference it.
 */
private object RemoteFsd
