/*
 * Shows a list of text items in a RecyclerView as a single-choice (radio) or multi-choice
 * (checkbox) list and reports the checked items after each tap. setUserDataItems turns the strings
 * into unchecked UserDataItemState objects. On a tap, a row's click listener first clones the
 * states as a snapshot. It then toggles the live states in place and hands snapshot and live list
 * to UserDataItemsDiffCallback, which dispatches the row updates. Last, it passes the checked
 * states to the registered listener. The typeId given at construction decides both the selection
 * rule and the drawables of every state.
 */
package com.pelsavio.directpass.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.databinding.DwmUserDataItemHolderBinding;

import java.util.ArrayList;
import java.util.List;

public class UserDataItemsAdaptor extends RecyclerView.Adapter<UserDataItemsAdaptor.ItemViewHolder> {
    /**
     * Live states shown by the rows; replaced as a whole by setUserDataItems and changed in place
     * by taps.
     */
    private List<UserDataItemState> itemStateList;
    /**
     * Fixed for the adapter's lifetime and passed to every state and holder it creates.
     */
    private int typeId;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        /**
         * Receives the states that are checked after a tap, in list order; these are the adapter's
         * live state objects, not copies.
         */
        void onClickUserDataItem(List<UserDataItemState> selectedItemStates);
    }

    public UserDataItemsAdaptor(int typeId) {
        // typeId = 0 : radio
        // typeId = 1 : checkbox
        this.typeId = typeId;
    }

    /**
     * Observable state of one row: its text, its check state and a drawable id derived from typeId
     * and check state.
     */
    public static class UserDataItemState extends BaseObservable implements Cloneable {
        public enum CheckState {checked, uncheck}

        int typeId;
        String userData;
        CheckState checkState;
        /**
         * Set by setCheckState from typeId and checkState, or overridden through
         * setCheckboxImageId.
         */
        int checkboxImageId;

        /**
         * Going through the setters derives the drawable id at once and fires the change
         * notifications.
         */
        UserDataItemState(int typeId, String userData, CheckState checkState) {
            this.typeId = typeId;
            setUserData(userData);
            setCheckState(checkState);
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            super.clone();
            // The copy is built through the constructor, so its drawable id is recomputed from the
            // same type and check state rather than copied.
            return new UserDataItemState(this.typeId, this.userData, this.checkState);
        }

        void setCheckState(CheckState checkState) {
            this.checkState = checkState;

            // typeId 0 picks the radio drawables, any other value the checkbox ones; a null state
            // falls to the disabled drawable, since the enum has no third value.
            if (this.checkState == CheckState.checked) {
                this.checkboxImageId = (this.typeId == 0) ? R.drawable.btn_radio_checked : R.drawable.btn_checkbox_checked;
            } else if (this.checkState == CheckState.uncheck) {
                this.checkboxImageId = (this.typeId == 0) ? R.drawable.btn_radio_uncheck : R.drawable.btn_checkbox_uncheck;
            } else
                this.checkboxImageId = R.drawable.btn_checkbox_uncheck_disable;
            notifyPropertyChanged(7);
        }

        /**
         * Overrides the drawable without touching checkState; the next setCheckState call derives
         * it again.
         */
        public void setCheckboxImageId(int checkboxImageId) {
            this.checkboxImageId = checkboxImageId;
            notifyPropertyChanged(8);
        }

        void setUserData(String userData) {
            this.userData = userData;
            notifyPropertyChanged(36);
        }

        @Bindable
        int getCheckboxImageId() {
            return this.checkboxImageId;
        }

        @Bindable
        CheckState getCheckState() {
            return this.checkState;
        }

        @Bindable
        public String getUserData() {
            return this.userData;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        DwmUserDataItemHolderBinding dataItemHolderBinding;

        ItemViewHolder(@NonNull DwmUserDataItemHolderBinding dataItemHolderBinding, int typeId) {
            super(dataItemHolderBinding.getRoot());
            this.dataItemHolderBinding = dataItemHolderBinding;

            this.dataItemHolderBinding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before any items were set are ignored.
                    if (null == itemStateList) return;
                    int curPosition = getAdapterPosition();
                    // NO_POSITION means the row is no longer tied to an adapter position, so there
                    // is no item to toggle.
                    if (curPosition == RecyclerView.NO_POSITION) return;

                    // Snapshot of the states before the toggle. Clones are needed because the
                    // toggle changes the live objects; diffing the live list against itself would
                    // find no change and no row would redraw. If cloning fails, the live object is
                    // reused and that row then compares equal to itself.
                    ArrayList<UserDataItemState> tmpStateList = new ArrayList<>();
                    for (UserDataItemState itemState : itemStateList) {
                        try {
                            tmpStateList.add((UserDataItemState) itemState.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            tmpStateList.add(itemState);
                        }
                    }

                    // Any typeId other than 0 means multiple choice.
                    resetUserDataStateBySelection(curPosition, (typeId != 0), tmpStateList);
                    signalDataChanged(tmpStateList, itemStateList);

                    // The listener runs after the updates are dispatched and gets the states
                    // checked now.
                    if (itemClickListener != null) {
                        ArrayList<UserDataItemState> selectedItternStateList = getSelectedItemStates();
                        itemClickListener.onClickUserDataItem(selectedItternStateList);
                    }
                }
            });
        }

        void setImageResource(int id) {
            this.dataItemHolderBinding.itemCheckbox.setImageResource(id);
        }
    }

    /**
     * Keeps list order; after taps on a radio list it holds at most one entry.
     */
    private ArrayList<UserDataItemState> getSelectedItemStates() {
        ArrayList<UserDataItemState> retitemStateList = new ArrayList<>();
        for (UserDataItemState itemState : itemStateList) {
            if (itemState.getCheckState() == UserDataItemState.CheckState.checked)
                retitemStateList.add(itemState);
        }
        return retitemStateList;
    }

    /**
     * Multiple choice toggles only the tapped item. Single choice toggles the tapped item and
     * unchecks all the others, so tapping the checked item leaves nothing selected. Example with A
     * checked: tapping B gives A unchecked and B checked; tapping B again leaves all unchecked.
     */
    private void resetUserDataStateBySelection(int selectedItemIndex, boolean multipleChoice, List<UserDataItemState> tmpStateList) {
        if (multipleChoice) {
            if (itemStateList.get(selectedItemIndex).getCheckState() == UserDataItemState.CheckState.checked) {
                itemStateList.get(selectedItemIndex).setCheckState(UserDataItemState.CheckState.uncheck);
            } else {
                itemStateList.get(selectedItemIndex).setCheckState(UserDataItemState.CheckState.checked);
            }
        } else {
            for (int nCounter = 0; nCounter < itemStateList.size(); nCounter++) {
                if (nCounter == selectedItemIndex) {
                    if (itemStateList.get(nCounter).getCheckState() == UserDataItemState.CheckState.checked) {
                        itemStateList.get(nCounter).setCheckState(UserDataItemState.CheckState.uncheck);
                    } else {
                        itemStateList.get(nCounter).setCheckState(UserDataItemState.CheckState.checked);
                    }
                } else {
                    itemStateList.get(nCounter).setCheckState(UserDataItemState.CheckState.uncheck);
                }
            }
        }
    }

    /**
     * Items are matched by text and compared by check state, so only rows whose state flipped get
     * a change notification; switching a radio selection from A to B updates those two rows.
     */
    private void signalDataChanged(List<UserDataItemState> oldList, List<UserDataItemState> newList) {
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new UserDataItemsDiffCallback(oldList, newList));
        diffResult.dispatchUpdatesTo(this);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Every state is rebuilt as unchecked, so any previous selection is dropped. A null argument
     * keeps the current list; the diff then compares the list with itself and reports no change.
     */
    public void setUserDataItems(List<String> userDatas) {
        List<UserDataItemState> oldItemStateList = itemStateList;
        if (userDatas != null) {
            itemStateList = new ArrayList<>();
            for (int nCounter = 0; nCounter < userDatas.size(); nCounter++) {
                UserDataItemState itemState = new UserDataItemState(typeId, userDatas.get(nCounter), UserDataItemState.CheckState.uncheck);
                itemStateList.add(itemState);
            }
        }
        // Rows whose text survives are matched across the old and new lists; formerly checked ones
        // are reported as changed because their new state is unchecked.
        signalDataChanged(oldItemStateList, itemStateList);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        UserDataItemState userDataItemState = itemStateList.get(position);
        // The state is bound for the layout to observe, and the image is also set directly from
        // the current drawable id.
        holder.dataItemHolderBinding.setItemState(userDataItemState);
        holder.setImageResource(userDataItemState.getCheckboxImageId());
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        DwmUserDataItemHolderBinding dataItemViewHolderBinding = DataBindingUtil.inflate(inflater, R.layout.dwm_user_data_item_holder, parent, false);
        return new ItemViewHolder(dataItemViewHolderBinding, typeId);
    }

    @Override
    public int getItemCount() {
        return itemStateList.size();
    }
}
