/*
 * Holds a master PIN record as a plain bean: a hint and a method string at the top level, plus a
 * nested MasterpasswordBean with five string fields. No setter validates or copies its argument,
 * so null and empty strings are stored as given, and each getter returns exactly what was last
 * set.
 */
package com.pelsavio.directpass.model;

public class MasterPinBean {

    /**
     * The field names start with a capital letter, so anything that maps by field name rather than
     * by getter sees Hint, not hint.
     */
    private String Hint;
    private MasterpasswordBean masterpassword;
    private String method;

    public String getHint() {
        return Hint;
    }

    public MasterpasswordBean getMasterpassword() {
        return masterpassword;
    }

    public String getMethod() {
        return method;
    }

    public void setHint(String Hint) {
        this.Hint = Hint;
    }

    public void setMasterpassword(MasterpasswordBean masterpassword) {
        this.masterpassword = masterpassword;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Static nested, so it can be created and filled without an outer MasterPinBean; the outer
     * bean holds only a reference to it, which stays null until setMasterpassword is called.
     */
    public static class MasterpasswordBean {

        private String Auxiliary;
        private String Identifier;
        private String Initiator;
        private String Major;
        private String Signature;

        public String getAuxiliary() {
            return Auxiliary;
        }

        public String getIdentifier() {
            return Identifier;
        }

        public String getInitiator() {
            return Initiator;
        }

        public String getMajor() {
            return Major;
        }

        public String getSignature() {
            return Signature;
        }

        public void setAuxiliary(String Auxiliary) {
            this.Auxiliary = Auxiliary;
        }

        public void setIdentifier(String Identifier) {
            this.Identifier = Identifier;
        }

        public void setInitiator(String Initiator) {
            this.Initiator = Initiator;
        }

        public void setMajor(String Major) {
            this.Major = Major;
        }

        public void setSignature(String Signature) {
            this.Signature = Signature;
        }
    }
}
