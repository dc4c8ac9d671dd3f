// Stand-in for the host: reads the front end's resources from the class path.
package frontend.icons

import fleet.compose.theme.ResourceReader
import java.io.InputStream

class FrontendResourceReader : ResourceReader {
  override fun read(path: String): InputStream? = FrontendResourceReader::class.java.classLoader.getResourceAsStream(path)
}
