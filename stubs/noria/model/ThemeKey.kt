// Stand-in for the host: a key into the theme (colours, icons, plain values); equal when the names are.
package noria.model

data class ThemeKey<T>(val name: String)
