/*
 * Base RecyclerView adapter that keeps an untyped item list for subclasses, which cast what
 * getItem returns. Each mutator changes the list while holding a private lock and then notifies
 * RecyclerView, so the list redraws after every change. Item ids and view types are both the
 * position, so holders and ids follow slots, not items.
 */
package com.calrolio.zhitaixin.user.ui.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * getItems returns this live list, so changes made through it skip both the lock and the
     * notify call.
     */
    private List items = new ArrayList();
    private Object locker = new Object();

    protected OnItemClickListener listener;

    public BaseAdapter() {
        setHasStableIds(true);
    }

    public final void add(Object item) {
        synchronized (locker) {
            items.add(item);
        }
        // Notification runs outside the lock and redraws every row.
        notifyDataSetChanged();
    }

    public final void add(int index, Object item) {
        synchronized (locker) {
            items.add(index, item);
        }
        notifyDataSetChanged();
    }

    public final void addAll(Collection c) {
        // Reading size outside the lock means the insert index can be stale if another thread
        // changes the list in between.
        addAll(items.size(), c);
    }

    public final void addAll(int index, Collection c) {
        synchronized (locker) {
            items.addAll(index, c);
        }
        notifyDataSetChanged();
    }


    public final void clear() {
        synchronized (locker) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, an id names a slot: after an insert, the item that moved into slot 2
        // still has id 2.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position means a holder is reused only for the same position,
        // never for another row.
        return position;
    }

    public final List getItems() {
        return items;
    }

    public final int indexOf(Object item) {
        return items.indexOf(item);
    }

    public final void remove(int index) {
        synchronized (locker) {
            items.remove(index);
        }
        notifyDataSetChanged();
    }

    public final void reset(Collection collection) {
        synchronized (locker) {
            items.clear();
            items.addAll(collection);
        }
        notifyDataSetChanged();
    }

    public final void set(int index, Object item) {
        synchronized (locker) {
            items.set(index, item);
        }
        // Unlike the other mutators, this redraws only the changed index.
        notifyItemChanged(index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void OnClick(int pos);
    }
}
