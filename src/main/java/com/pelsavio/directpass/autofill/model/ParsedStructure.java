/*
 * Holds the AutofillIds of the username field and the password field, so that dataset code can set
 * both values on a single Dataset.Builder.
 */
package com.pelsavio.directpass.autofill.model;

import android.view.autofill.AutofillId;

public class ParsedStructure {
    public AutofillId usernameId;
    public AutofillId passwordId;

    public AutofillId getPasswordId() {
        return passwordId;
    }

    public AutofillId getUsernameId() {
        return usernameId;
    }

    public void setPasswordId(AutofillId passwordId) {
        this.passwordId = passwordId;
    }

    public void setUsernameId(AutofillId usernameId) {
        this.usernameId = usernameId;
    }
}
