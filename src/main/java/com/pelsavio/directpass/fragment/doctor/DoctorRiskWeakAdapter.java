/*
 * Lists weak passcards for the password doctor, wrapping each passcard in a PasscardDoctorBean so
 * its strength icon is computed once and reused on later binds. reloadData rebuilds that wrapper
 * list from the base adapter's mItems, and the row count, binding and click lookups all read the
 * wrapper list. Binding also decrypts the account in place the first time a passcard is shown and
 * marks it decrypted. A row tap resolves the passcard through updateCurrentPosition and hands it
 * to the Callback, which opens the reminder dialog.
 */
package com.pelsavio.directpass.fragment.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DoctorRiskWeakAdapter extends DoctorRiskListAdapter {
    /**
     * One wrapper per passcard, in the same order as mItems; replaced as a whole by reloadData.
     */
    private List<PasscardDoctorBean> mDataList = new ArrayList<>();

    public DoctorRiskWeakAdapter(Context context, Callback listener) {
        super(context, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_password_doctor_weak_item, parent, false);
        return new DoctorPasscardWeakViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof DoctorPasscardWeakViewHolder) {
            UserDataResponse.DataBean.PasscardBean bean = mDataList.get(position).bean;
            DoctorPasscardViewHolder h = (DoctorPasscardViewHolder) holder;

            showEditableView(bean, h);
            showDomainText(bean, h);

            h.title.setText(bean.getDisplayName());

            // Decrypts on the passcard object itself and sets the flag, so later binds and other
            // holders of the same bean get the plain account without decrypting twice.
            if (!bean.isAccountDecrypted()) {
                bean.setAccount(CommonUtils.decryptString(mContext, bean.getAccount()));
                bean.setAccountDecrypted(true);
            }

            h.account.setText(bean.getAccount());

            // Computed only on the first bind of a row and cached in its wrapper; a reload creates
            // new wrappers with null info, so the strength is recomputed after new data arrives.
            // Element 0 is used as the image resource.
            int[] strengthInfo = mDataList.get(position).getStrengthInfo();
            if (strengthInfo == null) {
                strengthInfo = PassCardUtils.getStrengthInformation(DoctorUtils.getMostStrongPassword(mContext, bean));
                mDataList.get(position).setStrengthInfo(strengthInfo);
            }
            h.strengthImage.setImageResource(strengthInfo[0]);
        }
    }

    @Override
    public void reloadData() {
        // Builds a new list rather than clearing the old one, which drops all cached strength
        // info.
        mDataList = new ArrayList<>();
        for (UserDataResponse.DataBean.PasscardBean bean : mItems) {
            mDataList.add(new PasscardDoctorBean(bean));
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void replaceData(@Nullable List<UserDataResponse.DataBean.PasscardBean> items) {
        super.replaceData(items);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type is used.
        return 0;
    }

    /**
     * Wraps a passcard and holds its cached strength result, which stays null until the first bind
     * fills it.
     */
    public class PasscardDoctorBean extends UserDataResponse.DataBean.PasscardBean {
        UserDataResponse.DataBean.PasscardBean bean;
        int[] strengthInfo;

        public PasscardDoctorBean(UserDataResponse.DataBean.PasscardBean item) {
            bean = item;
            strengthInfo = null;
        }

        public int[] getStrengthInfo() {
            return strengthInfo;
        }

        public void setStrengthInfo(int[] info) {
            strengthInfo = info;
        }
    }

    private class DoctorPasscardWeakViewHolder extends DoctorPasscardViewHolder {
        public DoctorPasscardWeakViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDataResponse.DataBean.PasscardBean item = getCurrentItem();
                    if (item == null) {
                        return;
                    }
                    // Passes the raw adapter position together with the item found through the
                    // mapped index.
                    mListener.onPasswordItemClick(getAdapterPosition(), item);
                }
            });
        }

        /**
         * Returns null when the list is empty or the index lookup throws; the click handler then
         * ignores the tap.
         */
        private UserDataResponse.DataBean.PasscardBean getCurrentItem() {
            UserDataResponse.DataBean.PasscardBean item = null;
            try {
                int index = getAdapterPosition();
                index = updateCurrentPosition(index);
                if (mDataList.size() > 0) {
                    item = mDataList.get(index).bean;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }
    }

}
