/*
 * Lists Reminder items as priced rows with optional check boxes and keeps a running total of the
 * checked prices. Check state lives in checkedStates, keyed by position, rather than in the views,
 * so recycled rows show the right state. setTotalPrice seeds the total. Each toggle then adds or
 * subtracts the item's price and reports its title and new state to the listener set through
 * setOnCheckBoxChangeListener. showCheckBox is read only while binding, so it takes effect on rows
 * bound after it is set.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.disease;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import java.text.DecimalFormat;

import app.model.Reminder;

public class DiseasePkgDetailAdapter extends BaseAdapter<DiseasePkgDetailAdapter.PkgDetailHolder> {

    private Context mContext;
    /**
     * Separate from the BaseAdapter listener; onCheckedChanged calls it without a null check, so
     * it must be set before any box can be toggled.
     */
    private OnCheckBoxChangedListener listener;
    /**
     * Seeded by setTotalPrice, then moved by each toggle: seed 200, check a 35 item for 235,
     * uncheck it for 200 again.
     */
    private float totalPrice;
    private boolean showCheckBox;
    /**
     * Positions never stored read as false, so every box starts unchecked.
     */
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();

    public DiseasePkgDetailAdapter(Context context) {
        mContext = context;
    }

    public void setOnCheckBoxChangeListener(OnCheckBoxChangedListener listener) {
        this.listener = listener;
    }

    public void setTotalPrice(float price) {
        totalPrice = price;
    }

    public void showCheckBox(boolean show) {
        showCheckBox = show;
    }

    @Override
    public void onBindViewHolder(PkgDetailHolder holder, int position) {
        Reminder model = (Reminder) getItem(position);
        if (showCheckBox) {
            holder.cbPkg.setVisibility(View.VISIBLE);
        } else {
            holder.cbPkg.setVisibility(View.GONE);
        }

        // The box can only be toggled by the user when model.checkable is true.
        holder.cbPkg.setEnabled(model.checkable);
        // The old listener is removed first; otherwise restoring the state of a recycled box would
        // fire the previous row's listener and change the total.
        holder.cbPkg.setOnCheckedChangeListener(null);
        holder.cbPkg.setChecked(checkedStates.get(position));
        // Keep the running total in step with the checked items
        holder.cbPkg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recorded so that a rebind after scrolling restores this box's state.
                checkedStates.put(position, isChecked);
                if (isChecked) {
                    totalPrice += model.price;
                } else {
                    totalPrice -= model.price;
                }
                listener.onChanged(model.title, isChecked);
            }
        });
        // Fresco's SimpleDraweeView loads the image from this URI string.
        holder.ivImage.setImageURI(model.imageUrl);
        holder.tvTitle.setText(model.title);
        float money = model.price;
        // "0.##" keeps at most two decimals and drops trailing zeros, e.g. 35.0 shows as "35".
        DecimalFormat df = new DecimalFormat("0.##");
        String money_ = df.format(money);
        holder.tvMoney.setText("￥" + money_);
    }

    @Override
    public PkgDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PkgDetailHolder(LayoutInflater.from(mContext).inflate(R.layout.item_disease_pkg_detail, parent, false));
    }

    public class PkgDetailHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;
        TextView tvTitle;
        TextView tvMoney;
        CheckBox cbPkg;

        public PkgDetailHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMoney = itemView.findViewById(R.id.tvMoney);
            cbPkg = itemView.findViewById(R.id.cbPkgDetail);
        }
    }

    public interface OnCheckBoxChangedListener {
        void onChanged(String productName, boolean checked);
    }
}
