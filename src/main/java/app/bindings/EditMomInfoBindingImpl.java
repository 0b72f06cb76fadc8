/*
 * Creates the dialog binding from its view tree. mapBindings places the views listed in the static
 * table into an eight-slot array, and the constructor picks four of them for the base fields and
 * registers itself on the root. No variables exist, so a binding pass only resets the dirty flag.
 */
package app.bindings;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.calrolio.zhitaixin.user.R;

public final class EditMomInfoBindingImpl extends EditMomInfoBinding {

    public static final android.util.SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.bgImage, 1);
        viewsWithIds.put(R.id.title, 2);
        viewsWithIds.put(R.id.infoLayout, 3);
        viewsWithIds.put(R.id.birthday, 4);
        viewsWithIds.put(R.id.exceptedDate, 5);
        viewsWithIds.put(R.id.cancel, 6);
        viewsWithIds.put(R.id.save, 7);
    }

    public EditMomInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Eight slots: the root at index 0 plus the seven IDs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, viewsWithIds));
    }

    private EditMomInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order differs from slot order: birthday comes from slot 4, cancel from 6,
        // exceptedDate from 5 and save from 7.
        super(bindingComponent, root, (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[7]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Any nonzero value marks a pending pass, which requestRebind then schedules.
        synchronized (this) { this.mDirtyFlags = 1L; }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) { return mDirtyFlags != 0L; }
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L; }
    }

    public long mDirtyFlags = -1L;
}
