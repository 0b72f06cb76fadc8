/*
 * Contract for one item type: its layout id, binding, and recycle callback.
 */
package adapter

interface ItemDelegate<T> {

    fun onViewRecycled()
    fun onBindViewHolder(holder: ViewHolder, item: T, position: Int, payloads: List<Any>)
    fun getLayoutId(): Int
    fun convert(holder: ViewHolder, item: T, position: Int)

}
