/*
 * Lists passcards that reuse a password as expandable groups. reloadData puts passcards with the
 * same account and the same sorted set of password-type values into a ParentBean. mDataList holds
 * those parents, plus the children of any expanded parent inserted right after it. Tapping a
 * parent inserts or removes its children, flips isExpend, scrolls through OnScrollListener and
 * animates the arrow. Tapping a child reports its passcard through Callback. Row type comes only
 * from whether the mDataList entry is a ParentBean.
 */
package com.pelsavio.directpass.fragment.doctor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DoctorRiskReusedListAdapter extends DoctorRiskListAdapter {

    /**
     * Holds a mix of ParentBean and PasscardBean entries. Adapter positions index it directly, so
     * its size is the row count.
     */
    private ArrayList mDataList = new ArrayList();
    private static final int ITEM_TYPE_PARENT = 0;
    private static final int ITEM_TYPE_CHILD = 1;

    public DoctorRiskReusedListAdapter(Context context, Callback listener) {
        super(context, listener);
    }

    // Groups items that share the same account and the same set of password values
    @Override
    public void reloadData() {
        // Rebuilt from scratch on each reload. Previously expanded children are dropped and every
        // new parent starts collapsed.
        mDataList = new ArrayList();
        // Marks passcards already placed in a group. A marked passcard is never compared again and
        // never starts a group of its own.
        boolean isHandledIdArray[] = new boolean[mItems.size()];
        Arrays.fill(isHandledIdArray, false);

        for (int i = 0; i < mItems.size(); i++) {
            UserDataResponse.DataBean.PasscardBean thisPasscardBean = mItems.get(i);
            SparseArray<PasswordField> thisPasswordArray = getPasswordArray(thisPasscardBean);
            ArrayList<Integer> thisSameIdArray = new ArrayList<Integer>();
            ArrayList<String> thisPasswordValues = new ArrayList<>();

            // Password values are collected before the handled check. Only fields that
            // checkTypeIsPassword accepts take part in the comparison.
            for (int k = 0; k < thisPasswordArray.size(); k++)
                if (PassCardUtils.checkTypeIsPassword(thisPasswordArray.get(k).getType()))
                    thisPasswordValues.add(thisPasswordArray.get(k).getValue());

            if (isHandledIdArray[i]) continue;

            // Compares item i with every other unhandled item. Each match joins the same parent.
            for (int j = 0; j < mItems.size(); j++) {
                if (i == j || isHandledIdArray[j]) continue;

                UserDataResponse.DataBean.PasscardBean nextPasscardBean = mItems.get(j);
                boolean isSameAccount = TextUtils.equals(thisPasscardBean.getAccount(), nextPasscardBean.getAccount());
                if (isSameAccount) {
                    SparseArray<PasswordField> nextPasswordArray = getPasswordArray(nextPasscardBean);
                    ArrayList<String> nextPasswordValues = new ArrayList<>();
                    ParentBean currentParentBean;
                    for (int l = 0; l < nextPasswordArray.size(); l++)
                        if (PassCardUtils.checkTypeIsPassword(nextPasswordArray.get(l).getType()))
                            nextPasswordValues.add(nextPasswordArray.get(l).getValue());
                    // Lists of different lengths cannot hold the same values, so the pair is
                    // skipped before sorting.
                    if (thisPasswordValues.size() != nextPasswordValues.size()) continue;
                    // Sorting both lists makes field order irrelevant. For example, [b, a] and [a,
                    // b] both become [a, b] and match.
                    Collections.sort(thisPasswordValues);
                    Collections.sort(nextPasswordValues);

                    boolean isSamePassword = Arrays.equals(thisPasswordValues.toArray(), nextPasswordValues.toArray());
                    if (isSamePassword) {
                        // The first match for item i creates the parent and adds item i itself.
                        // Later matches append to that same parent. It is still the last entry in
                        // mDataList because nothing else is added while item i is processed.
                        if (!isHandledIdArray[i]) {
                            currentParentBean = new ParentBean(thisPasscardBean.getDisplayName());
                            mDataList.add(currentParentBean);
                            currentParentBean.addChildItem(thisPasscardBean);
                            addGroupID(thisSameIdArray, thisPasscardBean.getGroupID());

                        } else {
                            currentParentBean = (ParentBean) mDataList.get(mDataList.size() - 1);
                        }
                        currentParentBean.addChildItem(nextPasscardBean);
                        addGroupID(thisSameIdArray, nextPasscardBean.getGroupID());
                        isHandledIdArray[j] = true;
                        isHandledIdArray[i] = true;
                    }
                }
            }

            // Keep the new group only if it spans several group IDs or includes group 0
            if (thisSameIdArray.isEmpty() || thisSameIdArray.size() > 1 || (thisSameIdArray.size() > 0 && thisSameIdArray.get(0) == 0)) {
                continue;
            }

            // Reached only when exactly one group ID other than 0 was recorded, so the parent just
            // added for item i is dropped. For example, [5] drops the group, while [0] or [3, 5]
            // keep it. Its items stay marked as handled and are not regrouped later.
            mDataList.remove(mDataList.size() - 1);
        }
    }

    /**
     * Keeps distinct group IDs but stops adding once two are held, because the keep-or-drop test
     * only checks for a single ID. ID 0 goes to the front. For example, adding 4 and then 0 gives
     * [0, 4]; a following 7 is ignored.
     */
    private void addGroupID(ArrayList<Integer> groupIDArray, int id) {
        int size = groupIDArray.size();

        if (size > 1) return;

        boolean isNeedToAdd = true;
        for (Integer integer : groupIDArray) {
            if (integer == id) {
                isNeedToAdd = false;
                break;
            }
        }

        if (isNeedToAdd) {
            if (id == 0) groupIDArray.add(0, id);
            else groupIDArray.add(id);
        }
    }


    /**
     * Counts passcards across all groups, not rows. Child entries inserted by expanding are not
     * ParentBean instances, so an expanded group is not counted twice.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i) instanceof ParentBean) {
                count += ((ParentBean) mDataList.get(i)).items.size();
            }
        }
        return count;
    }

    /**
     * Includes parents and any inserted children, so the number changes as groups expand and
     * collapse.
     */
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A parent row is recognised by its entry type. Every other entry is treated as a child
        // passcard.
        if (mDataList.get(position) instanceof ParentBean)
            return ITEM_TYPE_PARENT;
        else
            return ITEM_TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CHILD) {
            return new DoctorPasscardChildViewHolder(mInflater.inflate(R.layout.fragment_password_doctor_reused_child_item, parent, false));
        } else {
            return new DoctorPasscardParentViewHolder(mInflater.inflate(R.layout.fragment_password_doctor_reused_parent_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);

        if (viewHolder instanceof DoctorPasscardParentViewHolder) {
            ParentBean bean = (ParentBean) mDataList.get(position);
            // The display name is wrapped in bold tags for Html.fromHtml, and the format receives
            // count minus one, for example 2 for a group of three. The arrow is then set to -90
            // when the group is expanded and 90 when collapsed, matching the sign flip the click
            // animation performs.
            String boldName = "<b>" + bean.displayName + "</b>";
            ((DoctorPasscardParentViewHolder) viewHolder).title.setText(Html.fromHtml(mContext.getResources().getString(R.string.password_doctor_reused_parent_item_desc, boldName, bean.count - 1)));
            ((DoctorPasscardParentViewHolder) viewHolder).arrowImage.setRotation(bean.isExpend ? -90f : 90f);

        } else {
            // A child row is a passcard inserted by addChildItem. The shared helpers fill its
            // opacity, icon, domain text and title, and its account and strength views are hidden.
            UserDataResponse.DataBean.PasscardBean bean = (UserDataResponse.DataBean.PasscardBean) mDataList.get(position);
            DoctorPasscardViewHolder dpvh = (DoctorPasscardChildViewHolder) viewHolder;
            showEditableView(bean, dpvh);
            showDomainText(bean, dpvh);

            dpvh.title.setText(bean.getDisplayName());
            dpvh.account.setVisibility(View.GONE);
            dpvh.strengthImage.setVisibility(View.GONE);
        }
    }


    /**
     * count equals items.size() because addChildItem is its only writer after construction.
     * isExpend records whether the children are currently inserted in mDataList.
     */
    private class ParentBean {

        public String displayName;
        public int count;
        public boolean isExpend;

        public List<UserDataResponse.DataBean.PasscardBean> items;

        public ParentBean(String displayName) {
            this.displayName = displayName;
            this.count = 0;
            this.isExpend = false;
            this.items = new ArrayList<>();
        }

        public void addChildItem(UserDataResponse.DataBean.PasscardBean bean) {
            items.add(bean);
            count++;
        }
    }

    /**
     * Inserts the parent's children right after it, in order, and notifies each insertion. For
     * example, a parent at 2 with 3 children places them at 3, 4 and 5. Call it only while the
     * group is collapsed.
     */
    public void addChildItem(int position) {
        ParentBean parentBean = (ParentBean) mDataList.get(position);
        for (int i = 0; i < parentBean.items.size(); i++) {
            mDataList.add(position + i + 1, parentBean.items.get(i));
            notifyItemInserted(position + i + 1);
        }
    }

    /**
     * Removes from the last child back to the first, so the indices still to be removed do not
     * shift. For example, a parent at 2 with 3 children removes 5, then 4, then 3. The children
     * must currently sit right after the parent.
     */
    public void removeChildItem(int position) {
        ParentBean parentBean = (ParentBean) mDataList.get(position);
        int count = parentBean.items.size();

        for (int i = position + count; i > position; i--) {
            mDataList.remove(i);
            notifyItemRemoved(i);
        }
    }

    /**
     * Decrypts the passcard's encrypted fields before parsing them. A passcard without fields is
     * parsed from BaseCreator's empty fields array instead.
     */
    private SparseArray<PasswordField> getPasswordArray(UserDataResponse.DataBean.PasscardBean bean) {
        SparseArray<PasswordField> passwordArray = null;
        if (bean.getFields() != null) {
            passwordArray = PassCardUtils.getPasswordArray(CommonUtils.decryptString(mContext, bean.getFields().getEncrypted()));
        } else
            passwordArray = PassCardUtils.getPasswordArray(BaseCreator.getEmptyFieldsArray());
        return passwordArray;
    }

    private class DoctorPasscardParentViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView title;
        ImageView arrowImage;

        public DoctorPasscardParentViewHolder(View view) {
            super(view);
            this.view = view;
            title = (TextView) view.findViewById(R.id.password_title);
            arrowImage = view.findViewById(R.id.arrow_img);
            // Expanding scrolls to the last inserted child at position plus the number of
            // children. Collapsing scrolls back to the parent. isExpend is flipped only after the
            // list change, and the arrow turns from its current angle to the opposite sign, for
            // example from 90 to -90.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getCurrentIndex();
                    ParentBean parentBean = (ParentBean) mDataList.get(position);

                    if (parentBean.isExpend) {
                        removeChildItem(position);
                        mOnScrollListener.scrollTo(position);
                    } else {
                        addChildItem(position);
                        mOnScrollListener.scrollTo(position + parentBean.items.size());
                    }

                    parentBean.isExpend = !parentBean.isExpend;
                    rotationExpandIcon(arrowImage.getRotation(), arrowImage.getRotation() * -1f);
                }
            });
        }

        /**
         * Maps the holder's adapter position through updateCurrentPosition. Returns 0 when
         * mDataList is empty or the lookup throws.
         */
        private int getCurrentIndex() {
            try {
                int currentPosition = getAdapterPosition();
                int updatedPosition = updateCurrentPosition(currentPosition);
                if (mDataList.size() > 0) return updatedPosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Animates the arrow over 500 ms with a decelerating curve, applying each intermediate
         * angle to the image.
         */
        private void rotationExpandIcon(float from, float to) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    arrowImage.setRotation(value);
                }
            });
            valueAnimator.start();
        }
    }

    private class DoctorPasscardChildViewHolder extends DoctorPasscardViewHolder {

        public DoctorPasscardChildViewHolder(View view) {
            super(view);
            // The callback receives the raw adapter position, while the passcard is looked up
            // through updateCurrentPosition.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDataResponse.DataBean.PasscardBean item = getCurrentItem();
                    if (item == null) {
                        return;
                    }
                    mListener.onPasswordItemClick(getAdapterPosition(), item);
                }
            });
        }

        /**
         * Returns null when the list is empty or the lookup throws; the click handler then
         * ignores the tap.
         */
        private UserDataResponse.DataBean.PasscardBean getCurrentItem() {
            UserDataResponse.DataBean.PasscardBean passcardBean = null;
            try {
                int currentPosition = getAdapterPosition();
                int updatedPosition = updateCurrentPosition(currentPosition);
                // The position is used only when the list has rows. A non-passcard entry at that
                // position makes the cast throw, which yields null.
                if (mDataList.size() > 0)
                    passcardBean = (UserDataResponse.DataBean.PasscardBean) mDataList.get(updatedPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return passcardBean;
        }
    }
}
