/*
 * Holds a password hash string with a found flag and an attribute string. Two entries are equal
 * when their hash strings match, regardless of flag or attribute, and the search-password DAO
 * relies on this to find and update stored entries.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import java.util.Objects;

public class PasswordHash {
    String hash;
    boolean isFound;
    String attr;

    /**
     * A new entry starts not found and with an empty attribute.
     */
    public PasswordHash(String hash) {
        this.hash = hash;
        this.isFound = false;
        this.attr = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PasswordHash that = (PasswordHash) o;
        return hash.equals(that.hash);
    }

    public String getAttr() {
        return attr;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public int hashCode() {
        // Hashes only the hash string, so it stays consistent with equals.
        return Objects.hash(hash);
    }

    public boolean isFound() {
        return isFound;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setFound(boolean found) {
        isFound = found;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
