/*
 * Adapts BaseItemDelegate to ItemDelegate: both binding paths call its convert and ignore
 * payloads, the layout id is forwarded, and recycling does nothing.
 */
package adapter

class WrappedDelegate<T>(val delegate: BaseItemDelegate<T>) : ItemDelegate<T> {

    override fun onViewRecycled() {
    }

    override fun onBindViewHolder(holder: ViewHolder, item: T, position: Int, payloads: List<Any>) {
        delegate.convert(holder, item, position)
    }

    override fun getLayoutId(): Int {
        return delegate.layoutId
    }

    override fun convert(holder: ViewHolder, item: T, position: Int) {
        delegate.convert(holder, item, position)
    }

}
