package text

/** The whole number the text holds, ignoring surrounding spaces; null when it holds none. */
fun String.toNumberOrNull(): Int? = trim().toIntOrNull()
