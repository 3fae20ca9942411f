/*
 * Lists MonitorItems with a checkbox beside each one. A curTypeId fixed at construction chooses
 * one of three row layouts: 1 uses the NID layout, 0 the email layout, and every other value the
 * generic layout. Each MonitorItem is wrapped in an ItemState holding its check state and the
 * checkbox image derived from that state. Every change passes through signalDataChanged, which
 * diffs an earlier snapshot against the current states with SelectableMonitorItemDiffCallback and
 * dispatches the row updates. A tap toggles the tapped row and then hands every checked state to
 * the OnItemClickListener.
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
import com.pelsavio.directpass.databinding.DwmMonitorItemSelectableHolderBinding;
import com.pelsavio.directpass.databinding.DwmMonitorItemSelectableHolderForEmailBinding;
import com.pelsavio.directpass.databinding.DwmSelectableNidHolderBinding;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

import java.util.ArrayList;
import java.util.List;

public class SelectableMonitorItemsAdaptor extends RecyclerView.Adapter<SelectableMonitorItemsAdaptor.ItemViewHolder> {


    /**
     * Only one of the three bindings is non-null, the one matching the constructor used.
     * onBindViewHolder relies on curTypeId to pick the right one.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        DwmMonitorItemSelectableHolderBinding itemHolderBinding;
        DwmMonitorItemSelectableHolderForEmailBinding itemHolderForEmailBinding;
        DwmSelectableNidHolderBinding dwmSelectableNidHolderBinding;

        public ItemViewHolder(@NonNull DwmMonitorItemSelectableHolderBinding itemHolderBinding) {
            super(itemHolderBinding.getRoot());
            this.itemHolderBinding = itemHolderBinding;
            // The listener sits on the whole row root, not just the checkbox, so a tap anywhere on
            // the row toggles it.
            setupOnClickEventListener(itemHolderBinding.getRoot());
        }

        public ItemViewHolder(DwmMonitorItemSelectableHolderForEmailBinding holderForEmailBinding) {
            super(holderForEmailBinding.getRoot());
            this.itemHolderForEmailBinding = holderForEmailBinding;
            setupOnClickEventListener(holderForEmailBinding.getRoot());
        }

        public ItemViewHolder(@NonNull DwmSelectableNidHolderBinding dwmSelectableNidHolderBinding) {
            super(dwmSelectableNidHolderBinding.getRoot());
            this.dwmSelectableNidHolderBinding = dwmSelectableNidHolderBinding;
            setupOnClickEventListener(dwmSelectableNidHolderBinding.getRoot());
        }

        /**
         * Null checks let the same call work whichever layout this holder was built from.
         */
        void setImageResource(int imageId) {

            if (itemHolderBinding != null) {
                itemHolderBinding.itemCheckbox.setImageResource(imageId);
            }

            if (dwmSelectableNidHolderBinding != null) {
                dwmSelectableNidHolderBinding.itemCheckbox.setImageResource(imageId);
            }

            if (itemHolderForEmailBinding != null) {
                itemHolderForEmailBinding.itemCheckbox.setImageResource(imageId);
            }
        }

        private void setupOnClickEventListener(View view) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before any list has been set are ignored.
                    if (itemStateList == null) return;

                    int position = getAdapterPosition();
                    if(position == RecyclerView.NO_POSITION) return;

                    // Copies are taken because resetItemStateBySelection mutates the ItemState
                    // objects in place. Without copies, the old and new lists would share objects
                    // and the diff would see no check-state change. If cloning fails, the shared
                    // original is used, and that row then compares as unchanged.
                    List<ItemState> oldItemStateList = new ArrayList<>();
                    for (ItemState itemState : itemStateList) {
                        try {
                            oldItemStateList.add((ItemState) itemState.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            oldItemStateList.add(itemState);
                        }
                    }
                    // Passing true selects multi-select mode, so only the tapped row toggles and
                    // the other rows keep their state.
                    resetItemStateBySelection(position, true);
                    signalDataChanged(oldItemStateList, itemStateList);

                    if (itemClickListener != null) {
                        // The listener receives every currently checked state, not just the tapped
                        // one. These are live objects from itemStateList.
                        List<ItemState> selectedItemStateList = getSelectedItemStates();

                        itemClickListener.onClickMonitorItem(selectedItemStateList);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onClickMonitorItem(List<ItemState> selectedItemStateList);
    }


    private List<MonitorItem> monitorItemList;
    /**
     * Parallel to monitorItemList index by index; it is rebuilt with everything unchecked whenever
     * a new item list is set.
     */
    private List<ItemState> itemStateList;
    private OnItemClickListener itemClickListener;
    /**
     * Fixed for the adapter's lifetime; both view creation and binding branch on it, so they
     * always agree.
     */
    private int curTypeId;
    /**
     * Used until the setters replace them; when both names are equal, the display-name line is
     * hidden.
     */
    private String nidDisplayName = "{National Identity Number}";
    private String nidNativeName = "<National Identity Number>";

    public SelectableMonitorItemsAdaptor(int curTypeId) {
        this.curTypeId = curTypeId;
    }

    /**
     * Returns references to the live states, not copies, so later toggles also change objects
     * already handed to the listener.
     */
    private List<ItemState> getSelectedItemStates() {

        List<ItemState> selectedItemStates = new ArrayList<>();

        for (ItemState itemState : itemStateList) {
            if (itemState.getCheckState() == ItemState.CheckState.checked) selectedItemStates.add(itemState);
        }

        return selectedItemStates;
    }

    /**
     * Multi mode toggles only the row at position. Single mode toggles that row and unchecks all
     * others. Example: with [checked, uncheck] and position 1, single mode gives [uncheck,
     * checked] and multi mode gives [checked, checked].
     */
    private void resetItemStateBySelection(int position, boolean multipleSelectEnabled) {

        if (multipleSelectEnabled) {

            boolean isChecked = (itemStateList.get(position).getCheckState() == ItemState.CheckState.checked) ? true : false;

            if (isChecked) {
                itemStateList.get(position).setCheckState(ItemState.CheckState.uncheck);
            }
            else {
                itemStateList.get(position).setCheckState(ItemState.CheckState.checked);
            }
        }
        else {

            for (int i = 0; i < itemStateList.size(); i++) {

                if (i == position) {

                    boolean isChecked = (itemStateList.get(i).getCheckState() == ItemState.CheckState.checked) ? true : false;

                    if (isChecked) {
                        itemStateList.get(i).setCheckState(ItemState.CheckState.uncheck);
                    }
                    else {
                        itemStateList.get(i).setCheckState(ItemState.CheckState.checked);
                    }
                }
                else {
                    itemStateList.get(i).setCheckState(ItemState.CheckState.uncheck);
                }
            }
        }
    }

    private void signalDataChanged(List<ItemState> oldItemStateList, List<ItemState> newItemStateList) {

        // With detectMoves true the diff also looks for moved items, which costs more but lets
        // reordered values animate as moves.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new SelectableMonitorItemDiffCallback(oldItemStateList, newItemStateList), true);
        result.dispatchUpdatesTo(this);
    }


    /**
     * A data-binding observable wrapper whose setCheckState also derives the checkbox image, so
     * the state and the image cannot drift apart.
     */
    public static class ItemState extends BaseObservable implements Cloneable {

        public enum CheckState {
            /**
             * Any value other than checked and uncheck, meaning this third constant, gets the
             * disabled checkbox image.
             */
            checked, uncheck, unchedk_disabl
        }

        MonitorItem monitorItem;
        CheckState checkState;
        int checkboxImageId;

        public ItemState(MonitorItem monitorItem, CheckState checkState) {

            setMonitorItem(monitorItem);
            setCheckState(checkState);
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // The result of super.clone() is discarded. The copy is built through the constructor,
            // so its checkbox image is derived again from the check state.
            super.clone();
            return new ItemState((MonitorItem) monitorItem.clone(), checkState);
        }

        void setCheckState(CheckState checkState) {

            this.checkState = checkState;

            if (this.checkState == CheckState.checked) {
                setCheckboxImageId(R.drawable.btn_checkbox_checked);
            }
            else if (this.checkState == CheckState.uncheck) {
                setCheckboxImageId(R.drawable.btn_checkbox_uncheck);
            }
            else {
                setCheckboxImageId(R.drawable.btn_checkbox_uncheck_disable);
            }
        }

        void setCheckboxImageId(int checkboxImageId) {

            this.checkboxImageId = checkboxImageId;
            notifyPropertyChanged(8);
        }

        @Bindable
        CheckState getCheckState() {
            return checkState;
        }

        @Bindable
        int getCheckboxImageId() {
            return checkboxImageId;
        }

        public void setMonitorItem(MonitorItem monitorItem) {
            this.monitorItem = monitorItem;
            notifyPropertyChanged(15);
        }

        @Bindable
        public MonitorItem getMonitorItem() {
            return monitorItem;
        }
    }

    public void setMonitorItemList(List<MonitorItem> monitorItemList) {
        // The old list is kept by reference while a fresh list is built, so the diff compares
        // separate objects. A null argument leaves itemStateList as it was, and the diff then sees
        // no change.
        List<ItemState> oldItemStateList = itemStateList;
        this.monitorItemList = monitorItemList;

        if (monitorItemList != null) {
            itemStateList = new ArrayList<>();

            for (int i = 0; i < monitorItemList.size(); i++) {
                // Every item starts unchecked, so selections made before the list was replaced are
                // dropped.
                itemStateList.add(new ItemState(monitorItemList.get(i), ItemState.CheckState.uncheck));
            }
        }

        // On the first call the old list is null, which the callback treats as empty, so every row
        // is dispatched as an insert.
        signalDataChanged(oldItemStateList, itemStateList);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        ItemState state = itemStateList.get(position);

        if (curTypeId == 1) {
            holder.dwmSelectableNidHolderBinding.setNidNativeName(nidNativeName);
            holder.dwmSelectableNidHolderBinding.setNidDisplayName(nidDisplayName);

            // When the native and display names match, the second line would only repeat the
            // first, so it is hidden.
            if (nidDisplayName.equals(nidNativeName)) {
                holder.dwmSelectableNidHolderBinding.textNidDisplayName.setVisibility(View.GONE);
            }
            else {
                holder.dwmSelectableNidHolderBinding.textNidDisplayName.setVisibility(View.VISIBLE);
            }

            holder.dwmSelectableNidHolderBinding.setItemState(state);
        }
        else if (curTypeId == 0) {
            String attr = state.getMonitorItem().getAttributes();
            // Attributes are tested as a plain substring, so "unverified:true;" anywhere in the
            // string shows the unverified label. Any other content hides it.
            if (attr.contains("unverified:true;")) {
                holder.itemHolderForEmailBinding.setItemState(state);
                holder.itemHolderForEmailBinding.textItemUnverified.setVisibility(View.VISIBLE);
            }
            else {
                holder.itemHolderForEmailBinding.setItemState(state);
                holder.itemHolderForEmailBinding.textItemUnverified.setVisibility(View.GONE);
            }
        }
        else {
            holder.itemHolderBinding.setItemState(state);
        }


        // The checkbox image is also set directly, on top of the binding, so each row shows the
        // current state as soon as it is bound.
        holder.setImageResource(state.getCheckboxImageId());
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ItemViewHolder itemViewHolder;

        if (curTypeId == 1) {

            DwmSelectableNidHolderBinding dwmSelectableNidHolderBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.dwm_selectable_nid_holder, parent, false);
            itemViewHolder = new ItemViewHolder(dwmSelectableNidHolderBinding);
        }
        else if (curTypeId == 0) {

            DwmMonitorItemSelectableHolderForEmailBinding itemHolderForEmailBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.dwm_monitor_item_selectable_holder_for_email, parent, false);
            itemViewHolder = new ItemViewHolder(itemHolderForEmailBinding);
        }
        else {
            DwmMonitorItemSelectableHolderBinding dwmMonitorItemSelectableHolderBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.dwm_monitor_item_selectable_holder, parent, false);
            itemViewHolder = new ItemViewHolder(dwmMonitorItemSelectableHolderBinding);
        }

        return itemViewHolder;
    }

    @Override
    public int getItemCount() {
        // The count comes from monitorItemList, which setMonitorItemList assigns together with
        // itemStateList.
        return monitorItemList.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * No rebind is triggered here, so a new name appears only when rows are next bound.
     */
    public void setNidDisplayName(String nidDisplayName) {
        this.nidDisplayName = nidDisplayName;
    }

    public void setNidNativeName(String nidNativeName) {
        this.nidNativeName = nidNativeName;
    }
}
