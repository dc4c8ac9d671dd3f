/*
 * Four states of a connection: connected, failed, disconnected or connecting.
 */
package fleet.supervisor.api.components

enum class HostStatus { Connected, Failed, Disconnected, Connecting }
