/*
 * Backs the vaccine list with a mixed item list: String entries are category headers (view type 0)
 * and VaccineModel entries are vaccine rows (view type 1). Rows show title, dose, description, a
 * must tag, an own-expense tag and a vaccinated checkbox. Releasing a touch on the checkbox sends
 * a mark request, and only a successful reply flips both the model's flag and the checkbox.
 * Tapping elsewhere on a row goes to the item click listener.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;

import org.json.JSONException;

import api.ApiUrls;

public class VaccineAdapter extends BaseAdapter {

    private Context mContext;

    public VaccineAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided by the item's class alone; the layout choice and the list spacing
        // both rely on 0 meaning header.
        if (getItem(position) instanceof String) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vaccine_catrgory, parent, false)) {
            };
        } else if (viewType == 1) {
            return new VaccineHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vaccine, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VaccineHolder) {
            final VaccineModel model = (VaccineModel) getItem(position);
            final VaccineHolder vaccineHolder = (VaccineHolder) holder;
            vaccineHolder.tvTitle.setText(model.getTitle());
            vaccineHolder.tvDose.setText(model.getDose());
            vaccineHolder.tvDesc.setText(model.getDesc());
            vaccineHolder.tvMust.setVisibility(model.isMust() ? View.VISIBLE : View.GONE);
            // The own-expense tag is the inverse of the free flag: it is shown when the vaccine is
            // not free.
            vaccineHolder.tvOwnExpense.setVisibility(model.isFree() ? View.GONE : View.VISIBLE);
            vaccineHolder.cbCheck.setChecked(model.isVaccine());
            // Returning true consumes every touch, so the checkbox never toggles itself; its
            // checked state changes only after the server accepts the mark request. The request is
            // sent only on ACTION_UP.
            vaccineHolder.cbCheck.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        requestMark(model, vaccineHolder.cbCheck);
                    }

                    return true;
                }
            });

            // The position is captured at bind time and passed to the listener, which the list
            // screen uses to pick the model.
            vaccineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnClick(position);
                    }
                }
            });
        } else {
            TextView tvName = holder.itemView.findViewById(R.id.tvName);
            tvName.setText((String) getItem(position));
        }
    }

    /**
     * Sends the same request, carrying the model id, whether the row is being marked or unmarked.
     * On success the model flag and the checkbox are each flipped from their current values rather
     * than set from the reply. On a server failure, a parse error or a network failure nothing
     * changes and a toast is shown.
     */
    private void requestMark(final VaccineModel model, final CheckBox checkBox) {
        DialogUtils.showLoadingDialog(mContext, R.string.waiting);
        HttpManager.request(ApiUrls.VACCINE_MARK, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    SafeJSONObject resData = new SafeJSONObject(response);
                    boolean success = resData.optBoolean("success");
                    if (success) {
                        model.setVaccine(!model.isVaccine());
                        checkBox.setChecked(!checkBox.isChecked());

                    } else {
                        if (!TextUtils.isEmpty(resData.optString("msg"))) {
                            DialogUtils.showToast(mContext, resData.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException mE) {
                    DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Dismisses the waiting dialog opened at the start of this method, on each
                    // path through the try.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(true, model.getId()).toString(), true);
    }

    /**
     * Holds the row's views, looked up once per inflated row and reused on each bind.
     */
    public class VaccineHolder extends RecyclerView.ViewHolder {

        CheckBox cbCheck;
        TextView tvTitle, tvDose, tvDesc, tvOwnExpense, tvMust;

        public VaccineHolder(View itemView) {
            super(itemView);
            cbCheck = itemView.findViewById(R.id.cbCheck);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDose = itemView.findViewById(R.id.tvDose);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvOwnExpense = itemView.findViewById(R.id.tvOwnExpense);
            tvMust = itemView.findViewById(R.id.tvMust);
        }
    }
}
