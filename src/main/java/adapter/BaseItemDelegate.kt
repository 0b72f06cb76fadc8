/*
 * Subclasses bind items in convert; construction registers a wrapper in the inherited delegate map
 * under the next integer key.
 */
package adapter

abstract class BaseItemDelegate<T>(val layoutId: Int, data: MutableList<T>) :
    ListDelegateAdapter<T>(data) {

    init {
        val wrappedDelegate = WrappedDelegate(this)
        delegateMap.delegates.put(delegateMap.delegates.size(), wrappedDelegate)
    }

    abstract fun convert(holder: ViewHolder, item: T, position: Int)
}
