package fleet.supervisor.impl.dockui.licensing.parser

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.FontWeight
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextDecoration
import androidx.compose.ui.text.buildAnnotatedString
import noria.NoriaContext

/** An agreement text parsed from its markup: plain text, and elements (`h1`, `p`, `b`, `a href`) holding more nodes. */
sealed interface Node {
  data class TextNode(val text: String) : Node
  data class ParentNode(val tag: String, val attributes: Map<String, String>, val children: List<Node>) : Node
}

private val tagRegex = Regex("""<(/?)([a-z0-9]+)((?:\s+[a-z]+="[^"]*")*)\s*>""")
private val attributeRegex = Regex("""([a-z]+)="([^"]*)"""")
private val whitespace = Regex("""\s+""")

/**
 * Parses `<tag attr="value">...</tag>` elements and the text between them into a tree under a "root" node.
 * Runs of whitespace become one space; each element's text is trimmed at its ends, and blank text between
 * top-level elements is dropped. An unmatched closing tag or an unclosed element throws.
 */
fun parseAgreement(markup: String): Node.ParentNode {
  class Open(val tag: String, val attributes: Map<String, String>, val children: MutableList<Node> = mutableListOf())

  val stack = ArrayDeque(listOf(Open("root", emptyMap())))
  fun addText(text: String) {
    if (text.isNotEmpty()) stack.last().children.add(Node.TextNode(text.replace(whitespace, " ")))
  }

  fun close(open: Open): Node.ParentNode {
    val children = open.children.filter { open.tag != "root" || it !is Node.TextNode || it.text.isNotBlank() }.toMutableList()
    (children.firstOrNull() as? Node.TextNode)?.let { children[0] = Node.TextNode(it.text.trimStart()) }
    (children.lastOrNull() as? Node.TextNode)?.let { children[children.lastIndex] = Node.TextNode(it.text.trimEnd()) }
    return Node.ParentNode(open.tag, open.attributes, children.filter { it !is Node.TextNode || it.text.isNotEmpty() })
  }

  var position = 0
  for (match in tagRegex.findAll(markup)) {
    addText(markup.substring(position, match.range.first))
    position = match.range.last + 1
    val (closing, tag, attributes) = match.destructured
    if (closing.isEmpty()) {
      stack.addLast(Open(tag, attributeRegex.findAll(attributes).associate { it.groupValues[1] to it.groupValues[2] }))
    }
    else {
      require(stack.size > 1 && stack.last().tag == tag) { "Unexpected </$tag> at $position" }
      val element = close(stack.removeLast())
      stack.last().children.add(element)
    }
  }
  addText(markup.substring(position))
  require(stack.size == 1) { "Unclosed <${stack.last().tag}>" }
  return close(stack.single())
}

/** The tree as one text: headings and paragraphs separated by a blank line, `h1` and `b` bold, links underlined with their URL. */
fun nodeToAnnotatedString(context: NoriaContext, root: Node.ParentNode): AnnotatedString = buildAnnotatedString {
  fun appendNode(node: Node) {
    when (node) {
      is Node.TextNode -> append(node.text)
      is Node.ParentNode -> {
        if ((node.tag == "h1" || node.tag == "p") && length > 0) append("\n\n")
        val style = when (node.tag) {
          "h1", "b" -> SpanStyle(fontWeight = FontWeight.Bold)
          "a" -> SpanStyle(textDecoration = TextDecoration.Underline)
          else -> null
        }
        val url = node.attributes["href"]
        style?.let { pushStyle(it) }
        url?.let { pushStringAnnotation("URL", it) }
        node.children.forEach { appendNode(it) }
        url?.let { pop() }
        style?.let { pop() }
      }
    }
  }
  appendNode(root)
}
