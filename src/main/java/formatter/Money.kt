package formatter

import java.util.Locale

/** A price with two decimals, e.g. 12.5 gives "12.50". */
fun Double.money(): String = String.format(Locale.US, "%.2f", this)
