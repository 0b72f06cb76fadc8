/*
 * Holds item delegates in a SparseArray keyed by integer; BaseItemDelegate appends each new one at
 * key size().
 */
package adapter

import android.util.SparseArray

class DelegateMap<T> {

    val delegates: SparseArray<ItemDelegate<T>> = SparseArray<ItemDelegate<T>>()

}
