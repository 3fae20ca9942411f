/*
 * Carries one flag that only the constructor sets and only the getter reads, so an instance never
 * changes after it is made.
 */
package com.pelsavio.directpass.model;

/**
 * Request body that turns the tower's form filling on or off.
 */
public class FormFilling {
    private boolean enable_formfilling;

    public FormFilling(boolean enable) {
        this.enable_formfilling = enable;
    }

    public boolean isEnable_formfilling() {
        return enable_formfilling;
    }
}
