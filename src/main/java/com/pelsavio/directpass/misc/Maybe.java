package com.pelsavio.directpass.misc;

/**
 * Holds an optional value; "Nothing" when the value is null.
 */
public class Maybe<T> {
    /**
     * Null is the only "Nothing" marker, so a Maybe can never hold a null as a real value;
     * setValue(null) turns it back into Nothing.
     */
    private T value;

    public Maybe() {
        this.value = null;
    }

    @Override
    public String toString() {
        if (this.isNothing()) {
            return "Nothing";
        } else {
            // Calls toString on the held value, so the value's own toString decides the text after
            // "Just ".
            return "Just " + this.getValue().toString();
        }
    }

    public Maybe(T value) {
        this.value = value;
    }

    /**
     * get value
     */
    public T $() {
        // Same as getValue; returns null when this is Nothing.
        return value;
    }

    /**
     * get value
     */
    public T getValue() {
        return value;
    }

    /**
     * check has value
     */
    public boolean hasValue() {
        return value != null;
    }

    /**
     * check no value
     */
    public boolean isNothing() {
        return !this.hasValue();
    }

    /**
     * set value
     * @param value
     */
    public void setValue(T value) {
        this.value = value;
    }

}
