/*
 * Concrete LinearTextBinding for a layout whose root is a LinearLayoutCompat and whose one mapped
 * child, id text, sits in slot 1. The constructor fills both slots, clears the root's tag,
 * registers itself on the root and requests a first rebind. With no bound values, executeBindings
 * just clears the dirty flag.
 */
package app.bindings;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.R;

public final class TextOnlyBinding extends LinearTextBinding {

    public static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.text, 1);
    }

    public long mDirtyFlags = -1L;

    public TextOnlyBinding(DataBindingComponent bindingComponent, View root) {
        // Size 2 covers slot 0 for the root and slot 1 for the text view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIdMap));
    }

    private TextOnlyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((LinearLayoutCompat) bindings[0]), ((AppCompatTextView) bindings[1]));
        // container is the slot 0 view, so this clears the tag on the root layout.
        container.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Zeroing the flag is the whole rebind, because there is nothing to write into the
            // text view.
            mDirtyFlags = (long) 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any flag bit is set. This is true from construction until executeBindings()
        // clears it.
        synchronized (this) {
            if ((mDirtyFlags != (long) 0)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = (long) 1;
        }
        requestRebind();
    }

}
