/*
 * Builds a request body through setters: the top level describes one action on one device, and
 * MetadataBean holds the counts. MetadataBean also has getters for the counts and maps, so a
 * caller can read or adjust them before sending. The field names are capitalized because Gson, by
 * default, writes each field under its own name. In each map the keys are category numbers and the
 * values are counts, and as JSON object keys those integers are written as strings.
 */
package com.pelsavio.directpass.model;

import java.util.HashMap;

/**
 * Request body of the footprint call: one app launch on this device, with counts of the user's
 * data. A quantity of -1 means it could not be counted.
 */
public class FootPrintPayload {
    private String Action;
    private String DeviceID;
    private String Mode;
    private String Platform;
    /**
     * A string, so its format is whatever the caller sets; nothing here checks it.
     */
    private String Timestamp;
    private MetadataBean Metadata;

    public void setAction(String action) {
        this.Action = action;
    }

    public void setDeviceID(String deviceID) {
        this.DeviceID = deviceID;
    }

    public void setMode(String mode) {
        this.Mode = mode;
    }

    public void setPlatform(String platform) {
        this.Platform = platform;
    }

    public void setTimestamp(String timestamp) {
        this.Timestamp = timestamp;
    }

    public void setMetadata(MetadataBean metadata) {
        this.Metadata = metadata;
    }

    public static class MetadataBean {
        /**
         * Primitive fields start as false and 0, so a count that was never set is sent as 0, not
         * -1.
         */
        private boolean hasMasterPassword;
        private int passcardQuantity;
        private int secureNoteQuantity;
        private int vaultQuantity;
        /** Note counts by category. */
        private HashMap<Integer, Integer> secureNoteQuantityByCategory;
        /** Vault item counts by category. */
        private HashMap<Integer, Integer> vaultQuantityByCategory;

        public void setHasMasterPassword(boolean hasMasterPassword) {
            this.hasMasterPassword = hasMasterPassword;
        }

        public int getPasscardQuantity() {
            return passcardQuantity;
        }

        public void setPasscardQuantity(int passcardQuantity) {
            this.passcardQuantity = passcardQuantity;
        }

        public int getSecureNoteQuantity() {
            return secureNoteQuantity;
        }

        public void setSecureNoteQuantity(int secureNoteQuantity) {
            this.secureNoteQuantity = secureNoteQuantity;
        }

        public int getVaultQuantity() {
            return vaultQuantity;
        }

        public void setVaultQuantity(int vaultQuantity) {
            this.vaultQuantity = vaultQuantity;
        }

        public HashMap<Integer, Integer> getSecureNoteQuantityByCategory() {
            return secureNoteQuantityByCategory;
        }

        public void setSecureNoteQuantityByCategory(HashMap<Integer, Integer> secureNoteQuantityByCategory) {
            this.secureNoteQuantityByCategory = secureNoteQuantityByCategory;
        }

        public HashMap<Integer, Integer> getVaultQuantityByCategory() {
            return vaultQuantityByCategory;
        }

        public void setVaultQuantityByCategory(HashMap<Integer, Integer> vaultQuantityByCategory) {
            this.vaultQuantityByCategory = vaultQuantityByCategory;
        }
    }
}
