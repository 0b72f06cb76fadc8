/*
 * Concrete ServiceBindingBase for a layout with twenty mapped views and no binding variables. The
 * constructor collects the views into slots through mapBindings and passes twelve of them to the
 * base class. It clears the root layout's tag, registers this binding on the root and calls
 * invalidateAll to schedule a first rebind. After that, executeBindings only clears the dirty
 * flag.
 */
package app.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.widget.NumPicker;

public final class ServiceRenewBinding extends ServiceBindingBase {

    /**
     * Twenty ids map to slots 1 to 20, and slot 0 holds the root, which gives the size of 21
     * passed to mapBindings.
     */
    public static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.tvServiceTitle, 1);
        viewIdMap.put(R.id.serviceDataLayout, 2);
        viewIdMap.put(R.id.remainingServiceDaysTitle, 3);
        viewIdMap.put(R.id.remainingServiceDays, 4);
        viewIdMap.put(R.id.deviceReturnDateTitle, 5);
        viewIdMap.put(R.id.deviceReturnDate, 6);
        viewIdMap.put(R.id.renewTypeLayout, 7);
        viewIdMap.put(R.id.renewTypes, 8);
        viewIdMap.put(R.id.renewTypeDays, 9);
        viewIdMap.put(R.id.renewTypeMenu, 10);
        viewIdMap.put(R.id.dividerForRenewType, 11);
        viewIdMap.put(R.id.renewTypeMenuLayout, 12);
        viewIdMap.put(R.id.rentTypeGroup, 13);
        viewIdMap.put(R.id.menuPrice, 14);
        viewIdMap.put(R.id.renewTypeDaysLayout, 15);
        viewIdMap.put(R.id.tvServiceMoney, 16);
        viewIdMap.put(R.id.pickServiceDays, 17);
        viewIdMap.put(R.id.dividerForDetail, 18);
        viewIdMap.put(R.id.returnDateAfterRenewalLayout, 19);
        viewIdMap.put(R.id.afterRenewDate, 20);
    }

    /**
     * -1 sets every bit, so hasPendingBindings() returns true until executeBindings() runs. invalidateAll() later sets it to 1.
     */
    public long mDirtyFlags = -1L;

    public ServiceRenewBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, null, viewIdMap));
    }

    private ServiceRenewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go in base-class order: slot 20 to titleView, 6 to dataView, 14 to unitView,
        // 17 to numPicker, 4 to menuPriceView, 9 to renewRadio, 15 to renewTypesLayout, 12 to
        // renewDaysLayout, 8 to renewGroup, 13 to flexLayout, 16 to extraTextOne and 1 to
        // extraTextTwo. Slots 2, 3, 5, 7, 10, 11, 18 and 19 are looked up but not kept.
        super(bindingComponent, root, ((AppCompatTextView) bindings[20]), ((AppCompatTextView) bindings[6]), ((AppCompatTextView) bindings[14]), ((NumPicker) bindings[17]), ((AppCompatTextView) bindings[4]), ((AppCompatRadioButton) bindings[9]), ((LinearLayoutCompat) bindings[15]), ((LinearLayoutCompat) bindings[12]), ((RadioGroup) bindings[8]), ((FlexboxLayout) bindings[13]), ((AppCompatTextView) bindings[16]), ((AppCompatTextView) bindings[1]));
        ((ConstraintLayout) bindings[0]).setTag(null);
        // With this tag, DataBindingUtil.getBinding(root) returns this object; invalidateAll then
        // schedules the first executeBindings.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // There are no bound expressions, so clearing the flag is all a rebind does.
            mDirtyFlags = (long) 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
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
