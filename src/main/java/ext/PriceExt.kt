package ext

import java.util.Locale

/** A price with two decimals, e.g. 170.0 gives "170.00". */
fun Double.toPriceString(): String = String.format(Locale.US, "%.2f", this)
