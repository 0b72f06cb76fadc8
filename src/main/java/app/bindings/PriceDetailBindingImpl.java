/*
 * Maps the buy-detail dialog's views into an 18-slot array and hands nine of them to the base
 * class. The odd slots 3 to 13 hold the value texts, and the even slots 2 to 12 hold their
 * layouts, which stay unexposed. With no variables, its binding pass only resets the dirty flag.
 */
package app.bindings;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.calrolio.zhitaixin.user.R;

public final class PriceDetailBindingImpl extends PriceDetailBinding {

    public static final android.util.SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.dialog_title_layout, 1);
        viewsWithIds.put(R.id.deposit_layout, 2);
        viewsWithIds.put(R.id.deposit_text, 3);
        viewsWithIds.put(R.id.rent_cost_layout, 4);
        viewsWithIds.put(R.id.rent_cost_text, 5);
        viewsWithIds.put(R.id.material_layout, 6);
        viewsWithIds.put(R.id.material_text, 7);
        viewsWithIds.put(R.id.belly_band_layout, 8);
        viewsWithIds.put(R.id.belly_band_text, 9);
        viewsWithIds.put(R.id.interpretation_money_layout, 10);
        viewsWithIds.put(R.id.interpretation_money_text, 11);
        viewsWithIds.put(R.id.pay_total_layout, 12);
        viewsWithIds.put(R.id.pay_total_text, 13);
        viewsWithIds.put(R.id.bottomBarLinear, 14);
        viewsWithIds.put(R.id.bottomBarPrice, 15);
        viewsWithIds.put(R.id.priceText, 16);
        viewsWithIds.put(R.id.tvCommit, 17);
    }

    public PriceDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 18 slots: the root at 0 plus the 17 IDs above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, viewsWithIds));
    }

    private PriceDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the base constructor, not the slots: belllyBandText takes slot 9,
        // bottomBarPrice 15, depositText 3, interpretationMoneyText 11, materialText 7,
        // payTotalText 13, priceText 16, rentCostText 5 and tvCommit 17.
        super(bindingComponent, root, (AppCompatTextView) bindings[9], (LinearLayoutCompat) bindings[15], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[11], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[13], (AppCompatTextView) bindings[16], (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[17]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Tagging the root lets DataBindingUtil.getBinding return this instance.
        root.setTag(R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) { this.mDirtyFlags = 1L; }

        // Schedules the pass; because the constructor calls this, hasPendingBindings stays true
        // until the first executeBindings.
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
