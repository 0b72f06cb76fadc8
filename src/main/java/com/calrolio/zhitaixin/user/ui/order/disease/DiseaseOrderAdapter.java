/*
 * Binds each order Record to a card showing title, creation time, price, icon, doctor, status and
 * remaining service, and routes its buttons to a listener supplied by the host screen. Two fields
 * set the card's status and main button. Status 1 with a positive day count is an active order
 * that offers contacting the doctor. Any other combination shows completed and offers buying
 * again. Records come from the base adapter's item list, which the activity fills.
 */
package com.calrolio.zhitaixin.user.ui.order.disease;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import java.text.DecimalFormat;

import app.model.Record;

import util.DateUtils;

public class DiseaseOrderAdapter extends BaseAdapter<DiseaseOrderAdapter.holder> {

    /**
     * Callbacks for the card buttons; the host decides where each one leads.
     */
    public interface OnMoreItemClickListener {
        void onBuy(Record data);

        void onContactDoctor(Record data);

        void onContactService();
    }

    private Context mContext;
    private OnMoreItemClickListener mMoreItemClickListener;

    public DiseaseOrderAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Must be set before any card is clicked, because the click handlers call it without a null
     * check.
     */
    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        mMoreItemClickListener = onMoreItemClickListener;
    }

    @Override
    public holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new holder(LayoutInflater.from(mContext).inflate(R.layout.item_disease_order, parent, false));
    }

    @Override
    public void onBindViewHolder(holder h, int p) {
        // The base adapter stores items untyped, so each one is cast to Record here.
        final Record model = (Record) getItem(p);
        h.tvOrderTitle.setText(model.type);
        h.tvOrderCreateTime.setText(DateUtils.format(model.expires, "yyyy-MM-dd  HH:mm"));
        // Drops trailing zeros: 30.0 prints as "30", 25.5 as "25.5", and 19.999 rounds to "20".
        DecimalFormat df = new DecimalFormat("0.##");
        String strMoney = df.format(model.ratio);
        h.tvMoney.setText("￥" + strMoney);
        // Status 1 is shown as in service. Every other value, including 0 from a missing field,
        // shows completed.
        if (model.status == 1) {
            h.tvStatus.setText(mContext.getString(R.string.processing));
            h.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.main));
            h.tvContactDoctor.setText(mContext.getString(R.string.contact_doctor));
        } else {
            h.tvStatus.setText(mContext.getString(R.string.completed));
            h.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorFirstTitle));
            h.tvContactDoctor.setText(mContext.getString(R.string.buy_again));
        }
        h.ivOrderIcon.setImageURI(model.owner);
        h.tvDoctorName.setText(mContext.getString(R.string.service_doctor) + model.code);
        // A non-positive day count overrides the status block above, so an in-service order with
        // no days left still reads completed. INVISIBLE keeps the rows' space. The else branch
        // restores visibility because recycled holders keep the previous card's state.
        if (model.level <= 0) {
            h.tvStatus.setText(mContext.getString(R.string.completed));
            h.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorFirstTitle));
            h.tvContactDoctor.setText(mContext.getString(R.string.buy_again));
            h.tvDays.setVisibility(View.INVISIBLE);
            h.tvExpireTime.setVisibility(View.INVISIBLE);
        } else {
            h.tvDays.setVisibility(View.VISIBLE);
            h.tvExpireTime.setVisibility(View.VISIBLE);
        }
        h.tvDays.setText(mContext.getString(R.string.service_time) + model.level + "天");
        h.tvExpireTime.setText(mContext.getString(R.string.expire_time) + DateUtils.format(model.created, "yyyy/MM/dd HH:mm"));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        h.tvContactDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the labels set above: only status 1 with days left contacts the doctor,
                // and every other case starts a new purchase.
                if (model.status == 1) {
                    if (model.level <= 0) {
                        mMoreItemClickListener.onBuy(model); //再买一单
                    } else {
                        mMoreItemClickListener.onContactDoctor(model); //联系医生
                    }
                } else {
                    mMoreItemClickListener.onBuy(model); //再买一单
                }
            }
        });
        h.tvContactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreItemClickListener.onContactService(); //联系客服
            }
        });
    }

    public class holder extends RecyclerView.ViewHolder {

        TextView tvOrderCreateTime;
        TextView tvStatus;
        SimpleDraweeView ivOrderIcon;
        TextView tvOrderTitle;
        TextView tvMoney;
        TextView tvDoctorName;
        TextView tvDays;
        TextView tvExpireTime;
        TextView tvContactService;
        TextView tvContactDoctor;

        public holder(View inflate) {
            super(inflate);
            tvOrderCreateTime = (TextView) inflate.findViewById(R.id.tvOrderCreateTime);
            tvStatus = (TextView) inflate.findViewById(R.id.tvStatus);
            ivOrderIcon = (SimpleDraweeView) inflate.findViewById(R.id.ivOrderIcon);
            tvOrderTitle = (TextView) inflate.findViewById(R.id.tvOrderTitle);
            tvMoney = (TextView) inflate.findViewById(R.id.tvMoney);
            tvDoctorName = (TextView) inflate.findViewById(R.id.tvDoctorName);
            tvDays = (TextView) inflate.findViewById(R.id.tvDays);
            tvExpireTime = (TextView) inflate.findViewById(R.id.tvExpireTime);
            tvContactService = (TextView) inflate.findViewById(R.id.tvContactService);
            tvContactDoctor = (TextView) inflate.findViewById(R.id.tvContactDoctor);
            // Renders the title bold without needing a bold typeface.
            tvOrderTitle.getPaint().setFakeBoldText(true);
        }

    }

}
