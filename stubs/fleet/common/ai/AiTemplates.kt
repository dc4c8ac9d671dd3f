// Stand-in for the host: the AI project templates it offers (the example fills them from its data).
package fleet.common.ai

import java.util.concurrent.CopyOnWriteArrayList

val aiProjectTemplates: MutableList<String> = CopyOnWriteArrayList()

fun aiProjectTemplateAvailable(): Boolean = aiProjectTemplates.isNotEmpty()
