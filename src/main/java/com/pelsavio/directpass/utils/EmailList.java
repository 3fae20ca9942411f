/*
 * Keeps a list of email strings, accepting only those that pass the DWMUtils email check (type id
 * 0) and skipping exact duplicates. DWMUtils stores it as Gson JSON. Validation uses the DWMUtils
 * instance for the application context.
 */
package com.pelsavio.directpass.utils;

import com.pelsavio.directpass.phone.TrendApplication;

import java.util.ArrayList;
import java.util.List;

public class EmailList {

    List<String> emails;

    public EmailList() {
        emails = new ArrayList<>();
    }

    private void normalize() {
        if (emails == null || emails.isEmpty()) {
            return;
        }

        DWMUtils dwmUtils = DWMUtils.getInstance(TrendApplication.getContext());

        List<String> validEmails = new ArrayList<>();
        for (String email : emails) {
            // type id 0 is email
            if (dwmUtils.isValidItemValue(email, 0)) {
                validEmails.add(email);
            }
        }
        emails = validEmails;
    }

    /**
     * A null list becomes empty, and normalize then drops entries that fail the email check.
     */
    private void setEmails(List<String> emails) {
        if (emails == null) {
            emails = new ArrayList<>();
        }
        this.emails = emails;
        this.normalize();
    }

    /**
     * Returns true only when the address was valid, not already present, and appended.
     */
    public boolean add(String email) {
        // Don't save duplicated email
        if (DWMUtils.getInstance(TrendApplication.getContext()).
                isValidItemValue(email, 0) && !this.has(email)) {
            emails.add(email);
            return true;
        }
        return false;
    }

    /**
     * Comparison is exact and case-sensitive.
     */
    public boolean has(String email) {
        for (String item : emails) {
            if (item.equals(email)) {
                return true;
            }
        }
        return false;
    }

    public void remove(String email) {
        // The break is needed: continuing the for-each after removing an element would throw
        // ConcurrentModificationException. Only the first equal entry is removed.
        for (String item : emails) {
            if (item.equals(email)) {
                emails.remove(item);
                break;
            }
        }
    }

    public EmailList(List<String> emails) {
        setEmails(emails);
    }

    public List<String> getEmails() {
        return emails;
    }

    public int size() {
        return emails.size();
    }
}
