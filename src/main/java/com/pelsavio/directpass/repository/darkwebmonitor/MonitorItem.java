/*
 * Holds one monitored value tagged with a type id and free-form attributes, observable for data
 * binding. Equality and hashing use only typeId and value, and the item DAO relies on this to find
 * duplicates and deletion targets.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

public class MonitorItem extends BaseObservable implements Cloneable {
    int typeId;
    String value;
    String attributes;

    /**
     * Leaves value null; getValue later turns that into an empty string.
     */
    public MonitorItem() {}

    public MonitorItem(int typeId, String value, String attributes) {
        this.value = value;
        this.attributes = attributes;
        this.typeId = typeId;
    }

    public MonitorItem(int typeId, String value) {
        this.value = value;
        this.typeId = typeId;
        this.attributes = "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        super.clone();
        return new MonitorItem(typeId, value, attributes);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof MonitorItem)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // Different hash codes rule out equality before the field comparison.
        if(obj.hashCode() != hashCode()) {
            return false;
        }

        MonitorItem item = (MonitorItem)obj;

        boolean a = (this.getTypeId() == item.getTypeId());
        // getValue never returns null, so an item built with a null value equals one with "" and
        // the same typeId.
        boolean b = this.getValue().equals(item.getValue());

        return a && b;
    }

    @Override
    public int hashCode() {
        // For example, typeId 2 with value "" gives 31*2 + 0 = 62.
        return 31 * typeId + getValue().hashCode();
    }

    @Bindable
    public String getAttributes() {
        return attributes;
    }

    @Bindable
    public int getTypeId() {
        return typeId;
    }

    @Bindable
    public String getValue() {
        // Null is replaced by "" and stored, so the field is non-null after the first read.
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Attributes are outside equality and hashing, so changing them does not affect duplicate
     * checks in the DAO.
     */
    public void setAttributes(String attributes) {
        this.attributes = attributes;
        notifyPropertyChanged(4);
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
        notifyPropertyChanged(30);
    }

    public void setValue(String value) {
        this.value = value;
        notifyPropertyChanged(38);
    }
}
