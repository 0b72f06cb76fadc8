/*
 * Binds each AccompanyModel to an order row showing: creation time, a resized product image, the
 * treatment date with weekday and half-day, order status, used and remaining counts, escort
 * contact, hospital and price. The model's button status sets the action button's label and
 * callback. The detail link is wired on every bind. Each click is forwarded with the row position
 * to the OnMoreItemClickListener set by the owning screen. Items come from BaseAdapter's getItem;
 * besides them, the adapter keeps only the context and the listener.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import util.DateUtils;

public class AccompanyOrderAdapter extends BaseAdapter<AccompanyOrderAdapter.OrderHolder> {
    private Context mContext;
    private OnMoreItemClickListener onMoreItemClickListener;

    /**
     * May be left unset; each click handler checks for null before forwarding.
     */
    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }

    public AccompanyOrderAdapter(Context context) {
        mContext=context;
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item= LayoutInflater.from(mContext).inflate(R.layout.item_accompany_order,parent,false);
        return new OrderHolder(item);
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, final int position) {
        AccompanyModel mItem=(AccompanyModel) getItem(position);
        holder.tvTime.setText(DateUtils.format(mItem.getCreateTime(),"yyyy-MM-dd  HH:mm"));
        // Fresco decodes the image down to 75x56 dp rather than at full size.
        ImageRequestBuilder mRequestBuilder=ImageRequestBuilder.newBuilderWithSource(Uri.parse(mItem.getImageUrl()));
        mRequestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext,75.0F),CommonUtils.dp2px(mContext,56.0F)));
        ImageRequest mRequest = mRequestBuilder.build();
        PipelineDraweeControllerBuilder mControllerBuilder = Fresco.newDraweeControllerBuilder();
        mControllerBuilder.setImageRequest(mRequest);
        DraweeController mController = mControllerBuilder.build();
        holder.ivImage.setController(mController);
        // The treatment date is formatted to a day and parsed back, so the Calendar holds midnight
        // of that day in the default time zone. If parsing fails, the trace is printed and the
        // Calendar keeps the current time.
        AccompanyModel.DetailModel detailModel=mItem.getCurDetail();
        SimpleDateFormat mFormat=new SimpleDateFormat("yyyy-MM-dd");
        String dateString=mFormat.format(new Date(detailModel.getTreatDate()));
        Calendar mC=Calendar.getInstance();
        try {
            mC.setTime(mFormat.parse(dateString));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value appends the
        // matching weekday label.
        int week=mC.get(Calendar.DAY_OF_WEEK);
        StringBuilder mBuilder=new StringBuilder();
        if (week==1) {
            mBuilder.append("周日");
        }
        if (week==2) {
            mBuilder.append("周一");
        }
        if (week==3) {
            mBuilder.append("周二");
        }
        if (week==4) {
            mBuilder.append("周三");
        }
        if (week==5) {
            mBuilder.append("周四");
        }
        if (week==6) {
            mBuilder.append("周五");
        }
        if (week==7) {
            mBuilder.append("周六");
        }

        // Example: a treatment on a Monday with time type 0 shows the date as yyyy/MM/dd, the
        // Monday label and the morning label. Any non-zero time type shows the afternoon label
        // instead.
        holder.tvAccompanyDate.setText(mContext.getString(R.string.accompany_data)+"："+DateUtils.format(detailModel.getTreatDate(),"yyyy/MM/dd")+" "+
                mBuilder.toString()+" "+(detailModel.getTreatTimeType()==0?"上午":"下午"));
        // Status 0 hides the count, escort and phone lines. Other statuses show them again, which
        // matters because holders are recycled.
        if (mItem.getStatus()==0) {
            holder.tvStatus.setText(R.string.order_status_unpaid);
            holder.tvRestCount.setVisibility(View.GONE);
            holder.tvStaff.setVisibility(View.GONE);
            holder.tvContactPhone.setVisibility(View.GONE);
        } else {
            holder.tvRestCount.setVisibility(View.VISIBLE);
            holder.tvStaff.setVisibility(View.VISIBLE);
            holder.tvContactPhone.setVisibility(View.VISIBLE);
            // The first format argument is the used count: a total of 5 with 2 remaining gives 3
            // and 2.
            holder.tvRestCount.setText(mContext.getString(R.string.total_and_rest_count,mItem.getTotalCount()-mItem.getRestCount(),mItem.getRestCount()));
            holder.tvStaff.setText(mContext.getString(R.string.accompany_staff_)+detailModel.getEscortorName());
            holder.tvContactPhone.setText(mContext.getString(R.string.contact_phone_)+detailModel.getEscortorPhone());
            if (mItem.getStatus()==1) {
                holder.tvStatus.setText(R.string.order_paid);
            } else if (mItem.getStatus()==2) {
                holder.tvStatus.setText(R.string.using);
            } else if (mItem.getStatus()==4 || mItem.getStatus()==3) {
                holder.tvStatus.setText(R.string.completed);
            }
        }

        holder.tvTitle.setText(mItem.getTitle());
        // The float price is concatenated directly, so 199.0f prints as 199.0.
        holder.tvPrice.setText("￥"+mItem.getCurPrice());
        holder.tvHospital.setText(mContext.getString(R.string.accompany_hospital)+"："+mItem.getHospitalName());
        holder.tvTotalPrice.setText(mContext.getString(R.string.total_)+mItem.getCurPrice());
        // Reset to visible on each bind, because a recycled holder may have hidden it.
        holder.tvAction.setVisibility(View.VISIBLE);
        // Button status picks the action: 0 pay, 1 next appointment, 2 comment, and any other
        // value hides the button. The listener is replaced on each bind so it carries this row's
        // position.
        if (mItem.getButtonStatus()==0) {
            holder.tvAction.setText(R.string.go_pay);
            holder.tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMoreItemClickListener!=null) {
                        onMoreItemClickListener.onPay(position);
                    }
                }
            });
        } else if (mItem.getButtonStatus()==1) {
            holder.tvAction.setText(R.string.appoint_next);
            holder.tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMoreItemClickListener!=null) {
                        onMoreItemClickListener.onAppointNext(position);
                    }
                }
            });
        } else if (mItem.getButtonStatus()==2) {
            holder.tvAction.setText(R.string.commit);
            holder.tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMoreItemClickListener!=null) {
                        onMoreItemClickListener.onCommit(position);
                    }
                }
            });
        } else {
            holder.tvAction.setVisibility(View.GONE);
        }
        holder.tvOrderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreItemClickListener!=null) {
                    onMoreItemClickListener.onDetail(position);
                }
            }
        });
    }

    /**
     * Looks up the row's child views once per created holder so binding does not search the layout
     * again.
     */
    public class OrderHolder extends RecyclerView.ViewHolder {
        TextView tvTime,tvStatus,tvTitle,tvPrice,tvHospital,tvAccompanyDate,tvStaff,tvContactPhone;
        TextView tvRestCount,tvTotalPrice,tvAction,tvOrderDetail;
        SimpleDraweeView ivImage;

        public OrderHolder(View itemView) {
            super(itemView);
            tvTime=itemView.findViewById(R.id.tvTime);
            tvStatus=itemView.findViewById(R.id.tvStatus);
            tvTitle=itemView.findViewById(R.id.tvTitle);
            tvPrice=itemView.findViewById(R.id.tvPrice);
            ivImage=itemView.findViewById(R.id.ivImage);
            tvHospital=itemView.findViewById(R.id.tvHospital);
            tvAccompanyDate=itemView.findViewById(R.id.tvAccompanyDate);
            tvStaff=itemView.findViewById(R.id.tvStaff);
            tvContactPhone=itemView.findViewById(R.id.tvContactPhone);
            tvRestCount=itemView.findViewById(R.id.tvRestCount);
            tvTotalPrice=itemView.findViewById(R.id.tvTotalPrice);
            tvAction=itemView.findViewById(R.id.tvAction);
            tvOrderDetail=itemView.findViewById(R.id.tvOrderDetail);
        }
    }

    /**
     * Each callback receives the adapter position of the clicked row; the owner reads the model
     * back with getItem.
     */
    public interface OnMoreItemClickListener {
        void onPay(int postion);
        void onAppointNext(int position);
        void onCommit(int position);
        void onDetail(int position);
    }
}
