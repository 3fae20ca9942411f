/*
 * Shows a row of monitor-type icons in a RecyclerView, each with a normal and a selected image,
 * and keeps exactly one type marked as selected. Each display position is turned into a type id
 * through one of two fixed tables, chosen by whether account monitoring is enabled. The matching
 * MonitorType is then looked up in the supplied list. Selection lives in typeSelFlags, keyed by
 * type id: setMonitorTypeList seeds it from the list plus the constructor's curTypeId, and a tap
 * moves the flag, rebinds every row and informs the OnTypeClickListener. setMonitorTypeList must
 * run before the list is laid out, since the item count and every flag lookup depend on it.
 */
package com.pelsavio.directpass.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.databinding.DwmMonitorTypeHolderBinding;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;
import com.pelsavio.directpass.utils.Automation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class MonitorTypesAdaptor extends RecyclerView.Adapter<MonitorTypesAdaptor.TypeViewHolder> {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MonitorTypesAdaptor.class), "[DWM][MonitorTypesAdaptor] ");


    /**
     * The click listener is attached once per holder, so it reads the holder's current adapter
     * position on each tap instead of capturing a position.
     */
    class TypeViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView imageView;
        private TextView textView;
        DwmMonitorTypeHolderBinding dwmMonitorTypeHolderBinding;

        TypeViewHolder(@NonNull DwmMonitorTypeHolderBinding dwmMonitorTypeHolderBinding) {
            super(dwmMonitorTypeHolderBinding.getRoot());
            this.dwmMonitorTypeHolderBinding = dwmMonitorTypeHolderBinding;

            dwmMonitorTypeHolderBinding.typeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();
                    // NO_POSITION comes back while the holder is being removed or a data change is
                    // still pending layout, so such taps are dropped.
                    if(position == RecyclerView.NO_POSITION) return;

                    // The click path resolves the type through the same position mapping used
                    // when binding, so the list may be in any order.
                    int monitorTypeId = convertPosToTypeId(position);
                    // This returns at once if the tapped type is already selected; otherwise it
                    // marks only that type and rebinds every row.
                    resetTypeFlagList(monitorTypeId);

                    MonitorType monitorType = convertPosToType(position);

                    if (monitorType != null) {

                        // The image is picked after the flags were updated, so the tapped icon
                        // switches to its selected image straight away rather than waiting for the
                        // rebind.
                        int imageId = getImageByType(monitorType);
                        setImageResource(imageId);

                        if (onTypeClickListener != null) {
                            onTypeClickListener.onClickMonitorType(monitorType);
                        }

                    }
                }
            });
        }

        void setImageResource(int imageId) {
            dwmMonitorTypeHolderBinding.typeImage.setImageResource(imageId);
        }
    }

    public interface OnTypeClickListener {
        void onClickMonitorType(MonitorType monitorType);
    }


    private final int TYPE_NORMAL_ITEM = 0;
    private final int TYPE_SELECTED_ITEM = 1;

    Context context;
    private List<MonitorType> monitorTypeList;
    /**
     * Holds one entry per type id in the list, plus curTypeId; true marks the selected type.
     * Lookups unbox the value, so any id queried must already be a key.
     */
    private Map<Integer, Boolean> typeSelFlags;
    /**
     * Applied only inside setMonitorTypeList and never changed by taps, so calling
     * setMonitorTypeList again restores this selection.
     */
    private int curTypeId; // The initial selection.
    private OnTypeClickListener onTypeClickListener;

    public MonitorTypesAdaptor(Context context, int curTypeId) {
        this.context = context;
        this.curTypeId = curTypeId;
        this.typeSelFlags = new HashMap<>();
    }

    /**
     * The account-monitoring setting is read on every call, so a change to it alters the mapping
     * at the next bind or tap. Example: position 0 gives 9 when the setting is on and 0 when it is
     * off.
     */
    private int convertPosToTypeId(int position) {
        int typeId = 0;

        if (AppStatusHelper.isAccountMonitoringEnabled(context)) {
            typeId = convertPosForAccountMonitor(position);
        }
        else {
            typeId = convertPosForNormalMonitor(position);
        }

        return typeId;
    }

    /**
     * A linear search over the list; returns null when no type carries the mapped id. The click
     * path checks for that null.
     */
    private MonitorType convertPosToType(int position) {
        int typeId = convertPosToTypeId(position);

        for (MonitorType type : monitorTypeList) {
            if (type.getTypeId() == typeId) {
                return type;
            }
        }

        return null;
    }

    /**
     * For example, flags {0:true, 2:false} with a tap on type 2 become {0:false, 2:true}. Only
     * existing keys are overwritten while keySet is iterated, so the HashMap is not structurally
     * changed and the loop is not interrupted.
     */
    private void resetTypeFlagList(int typeId) {
        if (typeSelFlags.get(typeId)) return;

        for (int key : typeSelFlags.keySet()) {
            if (key == typeId) {
                typeSelFlags.put(key, true);
            }
            else {
                typeSelFlags.put(key, false);
            }
        }

        // A full rebind is needed because the previously selected icon, possibly at another
        // position, must revert to its normal image.
        notifyDataSetChanged();
    }

    /**
     * Tags the icon with an automation description for each known type id. Ids with no case, such
     * as 6, leave the view's description as it was.
     */
    private void setContentDescription(MonitorType monitorType, DwmMonitorTypeHolderBinding binding) {
        int typeId = monitorType.getTypeId();

        switch (typeId) {
            case 0:
                Automation.setContentDescription(binding.typeImage, "img_ID_Security_Home_Page_Monitor_email");
                break;

            case 1:
                Automation.setContentDescription(binding.typeImage, "img_ID_Security_Home_Page_Monito_national_ID");
                break;

            case 2:
                Automation.setContentDescription(binding.typeImage, "img_ID_Security_Home_Page_Monitor_credit_card_numbers");
                break;

            case 3:
                Automation.setContentDescription(binding.typeImage, "img_ID_Security_Home_Page_Monitor_bank_account_numbers");
                break;

            case 4:
                Automation.setContentDescription(binding.typeImage, "img_ID_Security_Home_Page_Monitored_drivers_license");
                break;

            case 5:
                Automation.setContentDescription(binding.typeImage, "img_ID_Security_Home_Page_Monitored_passport");
                break;

            case 9:
                Automation.setContentDescription(binding.typeImage, "img_ID_Security_Home_Page_Monitor_account");
                break;

            default:
                break;
        }
    }

    /**
     * Returns the selected or the normal image according to the type's flag, which
     * setMonitorTypeList must already have created.
     */
    public int getImageByType(MonitorType monitorType) {
        int typeId = monitorType.getTypeId();
        Boolean flag = typeSelFlags.get(typeId);

        if (flag) {
            return monitorType.getSelectedImageId();
        }
        else {
            return monitorType.getNormalImageId();
        }
    }

    /**
     * Every flag is reset to false, then curTypeId is set to true. curTypeId becomes a key even
     * when no type in the list has that id.
     */
    public void setMonitorTypeList(List<MonitorType> monitorTypeList) {
        this.monitorTypeList = monitorTypeList;
        for (MonitorType type : monitorTypeList) {
            typeSelFlags.put(type.getTypeId(), false);
        }

        typeSelFlags.put(curTypeId, true);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {

        // Uses the same position-to-id table as the click path, so the icon drawn and the type
        // reported on a tap agree.
        MonitorType monitorType = convertPosToType(position);

        holder.dwmMonitorTypeHolderBinding.setMonitorType(monitorType);

        int imageId = getImageByType(monitorType);
        holder.setImageResource(imageId);

        setContentDescription(monitorType, holder.dwmMonitorTypeHolderBinding);
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because the RecyclerView attaches holder views itself.
        DwmMonitorTypeHolderBinding dwmMonitorTypeHolderBinding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.dwm_monitor_type_holder, viewGroup, false);
        TypeViewHolder typeVH = new TypeViewHolder(dwmMonitorTypeHolderBinding);

        return typeVH;
    }

    /**
     * Mapping when account monitoring is on: 0→9, and 2, 3, 4 and 5 map to themselves. Position 1
     * and any other position fall to 0.
     */
    private int convertPosForAccountMonitor(int position) {

        int typeId = 0;

        switch (position) {
            case 0:
                typeId = 9;
                break;

            case 2:
                typeId = 2;
                break;

            case 3:
                typeId = 3;
                break;

            case 4:
                typeId = 4;
                break;

            case 5:
                typeId = 5;
                break;

            default:
                break;
        }

        return typeId;
    }

    /**
     * Mapping when account monitoring is off: 1→2, 2→3, 3→4, 4→5. Position 0 and any other
     * position fall to 0, so position 2 yields type 3.
     */
    private int convertPosForNormalMonitor(int position) {

        int typeId = 0;

        switch (position) {
            case 1:
                typeId = 2;
                break;

            case 2:
                typeId = 3;
                break;

            case 3:
                typeId = 4;
                break;

            case 4:
                typeId = 5;
                break;

            default:
                break;
        }

        return typeId;
    }

    @Override
    public int getItemCount() {
        // The count comes from the list size, not from the tables; positions beyond a table's
        // cases map to type 0.
        return monitorTypeList.size();
    }

    /**
     * The listener is read at click time, so it may be set before or after the list.
     */
    public void setOnTypeClickListener(OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }
}
