// Stand-in for the host: the local file system's address of a path.
package fleet.frontend.fsd

import fleet.api.ProtocolPath

/** The path as this machine's file system spells it. */
fun localFileAddress(path: ProtocolPath): String = path.path
