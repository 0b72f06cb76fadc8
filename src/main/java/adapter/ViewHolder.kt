/*
 * A RecyclerView holder that caches child views by id in a SparseArray, so a view that is found is
 * looked up only once per holder. getView assumes the id exists and casts unchecked, while
 * findViewOrNull uses a safe cast and returns null when the view is absent or of another type.
 */
package adapter

import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 万能的ViewHolder
 */
class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val views = SparseArray<View>() //缓存item内按id查找过的子控件
    companion object {
        const val defaultType = 0
    }

    //通过控件的Id获取对应的控件，如果没有则加入views
    fun <T : View> getView(viewId: Int): T {
        var childView = views.get(viewId)
        if (childView == null) {
            childView = view.findViewById(viewId)
            views.put(viewId, childView)
        }
        return childView as T
    }

    fun <T : View> findViewOrNull(resId: Int): T? {
        var childView = views.get(resId)
        if (childView == null) {
            childView = view.findViewById(resId)
            views.put(resId, childView)
        }
        return childView as? T
    }
}
