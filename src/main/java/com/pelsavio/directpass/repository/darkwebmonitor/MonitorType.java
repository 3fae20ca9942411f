/*
 * Describes one kind of monitored data: id, display name, global and JP quotas, a validation
 * regex, two image resource ids and a visibility flag, all observable for data binding. Identity
 * is the typeId alone. The type DAO relies on this to overwrite an existing entry through assign
 * rather than add a duplicate.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/*
 * Each monitor type is one of attribute you want to check
 *  monitor type can have own contraint like regex
 * */
public class MonitorType extends BaseObservable {
    private int typeId;
    private String name;
    private int quotaForGlobal;
    private int quotaForJP;
    private String regex;

    private int selectedImageId;
    private int normalImageId;

    private boolean visible;

    /**
     * New types start visible with an empty name and regex, while typeId, quotas and image ids
     * stay 0.
     */
    public MonitorType() {
        setVisible(true);
        setName("");
        setRegex("");
    }

    /**
     * Starts from Java field defaults, then assign overwrites every field, so the copy does not
     * depend on the defaults set by the other constructor.
     */
    public MonitorType(MonitorType type) {
        assign(type);
    }

    /**
     * Copies all eight fields one at a time, and each setter raises its own change notification.
     * type must not be null.
     */
    public void assign(MonitorType type) {
        setTypeId(type.getTypeId());
        setName(type.getName());
        setQuotaForGlobal(type.getQuotaForGlobal());
        setQuotaForJP(type.getQuotaForJP());
        setRegex(type.getRegex());
        setSelectedImageId(type.getSelectedImageId());
        setNormalImageId(type.getNormalImageId());
        setVisible(type.isVisible());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof MonitorType)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // Equal hash codes (the typeId) count as equal before the typeId check.
        if(obj.hashCode() == hashCode()) {
            return true;
        }

        MonitorType item = (MonitorType)obj;

        boolean a = (this.getTypeId() == item.getTypeId());

        return a;
    }

    @Override
    public int hashCode() {
        // Returns the typeId, so hashing agrees with equals. For example, two types with id 3 are
        // equal and hash alike whatever their names or quotas.
        return typeId;
    }

    @Bindable
    public int getQuotaForGlobal() {
        return quotaForGlobal;
    }

    @Bindable
    public int getQuotaForJP() {
        return quotaForJP;
    }

    /**
     * @guide
     * Returns the quota for UI, currently the JP quota
     * */
    @Bindable
    public int getQuota() {
        return getQuotaForJP();
    }

    @Bindable
    public String getRegex() {
        return regex;
    }

    /**
     * Each setter stores the value and then notifies bound views with its own numeric property id.
     */
    public void setRegex(String regex) {
        this.regex = regex;
        notifyPropertyChanged(27);
    }

    @Bindable
    public int getSelectedImageId() {
        return selectedImageId;
    }

    public void setSelectedImageId(int selectedImageId) {
        this.selectedImageId = selectedImageId;
        notifyPropertyChanged(28);
    }

    @Bindable
    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
        notifyPropertyChanged(30);
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(17);
    }

    @Bindable
    public int getNormalImageId() {
        return normalImageId;
    }

    public void setNormalImageId(int normalImageId) {
        this.normalImageId = normalImageId;
        notifyPropertyChanged(23);
    }

    @Bindable
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyPropertyChanged(39);
    }

    public void setQuotaForGlobal(int quotaForGlobal) {
        this.quotaForGlobal = quotaForGlobal;
        notifyPropertyChanged(25);
    }

    public void setQuotaForJP(int quotaForJP) {
        this.quotaForJP = quotaForJP;
        notifyPropertyChanged(26);
    }
}
