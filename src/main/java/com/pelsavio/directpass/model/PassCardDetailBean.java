/*
 * Models a response with a return code and a data block describing one pass card in full: its
 * account, encrypted parts, attributes, folder and site IDs, and bookkeeping values such as
 * version, usage count and last-modified data. Every type is a mutable bean whose getters return
 * exactly what the matching setter stored, with no validation or copying. No field carries
 * SerializedName, so a mapper working from field names would use the exact spellings shown,
 * including the capitalized names, QeuryStrHash and _ID. The three single-string nested types
 * share one shape but are distinct classes, so one cannot be passed where another is expected.
 */
package com.pelsavio.directpass.model;

public class PassCardDetailBean {

    /**
     * Stays null until setData is called, so callers should check it before reading the card.
     */
    private DataBean data;
    /**
     * Held as a String, so comparisons must be string comparisons rather than numeric ones.
     */
    private String returncode;

    public DataBean getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public static class DataBean {

        private String Account;
        /**
         * AccountID and ID are Strings while FolderID, GroupID and SiteID are ints, so the two
         * kinds of identifier are not interchangeable.
         */
        private String AccountID;
        private AccountMetaBean AccountMeta;
        private AttrBean Attr;
        private AttrEncBean AttrEnc;
        /**
         * Int fields default to 0 when never set, so a stored 0 cannot be told apart from a
         * missing value.
         */
        private int CheckSum;
        private String DisplayName;
        private String Domain;
        /**
         * Editable is an int, not a boolean; nothing here attaches a meaning to its values.
         */
        private int Editable;
        private FieldsBean Fields;
        private int FolderID;
        private String FormAction;
        private int GroupID;
        private String ICON;
        private String ID;
        /**
         * LastModified and LastUsed are ints, limited to the 32-bit signed range.
         */
        private int LastModified;
        private String LastModifier;
        private int LastUsed;
        private int ListOrder;
        private String Location;
        /**
         * Reserved and ReservedEnc are typed Object, so callers must check the runtime type before
         * casting either one.
         */
        private Object Reserved;
        private Object ReservedEnc;
        private int SiteID;
        private int State;
        private String Style;
        private String UID;
        private int UsageCount;
        private int Version;
        /**
         * _ID is a separate field from ID, with its own getter get_ID and setter set_ID.
         */
        private String _ID;

        public String getAccount() {
            return Account;
        }

        public String getAccountID() {
            return AccountID;
        }

        public AccountMetaBean getAccountMeta() {
            return AccountMeta;
        }

        public AttrBean getAttr() {
            return Attr;
        }

        public AttrEncBean getAttrEnc() {
            return AttrEnc;
        }

        public int getCheckSum() {
            return CheckSum;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public String getDomain() {
            return Domain;
        }

        public int getEditable() {
            return Editable;
        }

        public FieldsBean getFields() {
            return Fields;
        }

        public int getFolderID() {
            return FolderID;
        }

        public String getFormAction() {
            return FormAction;
        }

        public int getGroupID() {
            return GroupID;
        }

        public String getICON() {
            return ICON;
        }

        public String getID() {
            return ID;
        }

        public int getLastModified() {
            return LastModified;
        }

        public String getLastModifier() {
            return LastModifier;
        }

        public int getLastUsed() {
            return LastUsed;
        }

        public int getListOrder() {
            return ListOrder;
        }

        public String getLocation() {
            return Location;
        }

        public Object getReserved() {
            return Reserved;
        }

        public Object getReservedEnc() {
            return ReservedEnc;
        }

        public int getSiteID() {
            return SiteID;
        }

        public int getState() {
            return State;
        }

        public String getStyle() {
            return Style;
        }

        public String getUID() {
            return UID;
        }

        public int getUsageCount() {
            return UsageCount;
        }

        public int getVersion() {
            return Version;
        }

        /**
         * Named get_ID to match the field _ID.
         */
        public String get_ID() {
            return _ID;
        }

        public void setAccount(String Account) {
            this.Account = Account;
        }

        public void setAccountID(String AccountID) {
            this.AccountID = AccountID;
        }

        public void setAccountMeta(AccountMetaBean AccountMeta) {
            this.AccountMeta = AccountMeta;
        }

        public void setAttr(AttrBean Attr) {
            this.Attr = Attr;
        }

        public void setAttrEnc(AttrEncBean AttrEnc) {
            this.AttrEnc = AttrEnc;
        }

        public void setCheckSum(int CheckSum) {
            this.CheckSum = CheckSum;
        }

        public void setDisplayName(String DisplayName) {
            this.DisplayName = DisplayName;
        }

        public void setDomain(String Domain) {
            this.Domain = Domain;
        }

        public void setEditable(int Editable) {
            this.Editable = Editable;
        }

        public void setFields(FieldsBean Fields) {
            this.Fields = Fields;
        }

        public void setFolderID(int FolderID) {
            this.FolderID = FolderID;
        }

        public void setFormAction(String FormAction) {
            this.FormAction = FormAction;
        }

        public void setGroupID(int GroupID) {
            this.GroupID = GroupID;
        }

        public void setICON(String ICON) {
            this.ICON = ICON;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setLastModified(int LastModified) {
            this.LastModified = LastModified;
        }

        public void setLastModifier(String LastModifier) {
            this.LastModifier = LastModifier;
        }

        public void setLastUsed(int LastUsed) {
            this.LastUsed = LastUsed;
        }

        public void setListOrder(int ListOrder) {
            this.ListOrder = ListOrder;
        }

        public void setLocation(String Location) {
            this.Location = Location;
        }

        public void setReserved(Object Reserved) {
            this.Reserved = Reserved;
        }

        public void setReservedEnc(Object ReservedEnc) {
            this.ReservedEnc = ReservedEnc;
        }

        public void setSiteID(int SiteID) {
            this.SiteID = SiteID;
        }

        public void setState(int State) {
            this.State = State;
        }

        public void setStyle(String Style) {
            this.Style = Style;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }

        public void setUsageCount(int UsageCount) {
            this.UsageCount = UsageCount;
        }

        public void setVersion(int Version) {
            this.Version = Version;
        }

        public void set_ID(String _ID) {
            this._ID = _ID;
        }

        /**
         * Wraps one encrypted string for the account metadata.
         */
        public static class AccountMetaBean {

            private String Encrypted;

            public String getEncrypted() {
                return Encrypted;
            }

            public void setEncrypted(String Encrypted) {
                this.Encrypted = Encrypted;
            }
        }

        /**
         * Holds the card's attributes; unlike PassCard.AttrValue it has no HasMemo flag, and it is
         * the only place in DataBean where a strength appears.
         */
        public static class AttrBean {

            private String AccountHash;
            private boolean Imported;
            /**
             * Spelled QeuryStrHash, matching PassCard.AttrValue's key; the getter and setter use
             * the same spelling.
             */
            private String QeuryStrHash;
            private StrengthBean Strength;

            public String getAccountHash() {
                return AccountHash;
            }

            public String getQeuryStrHash() {
                return QeuryStrHash;
            }

            public StrengthBean getStrength() {
                return Strength;
            }

            /**
             * The boolean getter uses the is prefix, so the accessor is isImported rather than
             * getImported.
             */
            public boolean isImported() {
                return Imported;
            }

            public void setAccountHash(String AccountHash) {
                this.AccountHash = AccountHash;
            }

            public void setImported(boolean Imported) {
                this.Imported = Imported;
            }

            public void setQeuryStrHash(String QeuryStrHash) {
                this.QeuryStrHash = QeuryStrHash;
            }

            public void setStrength(StrengthBean Strength) {
                this.Strength = Strength;
            }

            /**
             * Wraps the strength score so it sits inside Attr as its own object holding Value.
             */
            public static class StrengthBean {

                private int Value;

                public int getValue() {
                    return Value;
                }

                public void setValue(int Value) {
                    this.Value = Value;
                }
            }
        }

        /**
         * Same shape as AccountMetaBean, but for the encrypted attributes.
         */
        public static class AttrEncBean {

            private String Encrypted;

            public String getEncrypted() {
                return Encrypted;
            }

            public void setEncrypted(String Encrypted) {
                this.Encrypted = Encrypted;
            }
        }

        /**
         * Same shape again, for the encrypted fields.
         */
        public static class FieldsBean {

            private String Encrypted;

            public String getEncrypted() {
                return Encrypted;
            }

            public void setEncrypted(String Encrypted) {
                this.Encrypted = Encrypted;
            }
        }
    }
}
