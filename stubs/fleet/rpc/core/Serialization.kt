// Stand-in for the host: RPC serialisation settings and remote API descriptors.
package fleet.rpc.core

import kotlin.reflect.KClass

/** The serialisation settings of a client; in-process calls pass objects as they are. */
class Serialization

/** Names a remote API by its interface. */
open class RemoteApiDescriptor<T : Any>(val api: KClass<T>)
