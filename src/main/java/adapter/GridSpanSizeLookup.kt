/*
 * Adapts a lambda into a grid SpanSizeLookup: each getSpanSize call passes the position, the
 * stored layout manager cast to GridLayoutManager, and a second lookup to spanSizeFn.
 */
package adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpanSizeLookup(
    val spanSizeFn: (
        layoutManager: GridLayoutManager,
        spanSizeLookup: GridLayoutManager.SpanSizeLookup,
        position: Int
    ) -> Int,
    val recycler: RecyclerView.LayoutManager,
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return spanSizeFn(recycler as GridLayoutManager, spanSizeLookup, position)
    }
}
