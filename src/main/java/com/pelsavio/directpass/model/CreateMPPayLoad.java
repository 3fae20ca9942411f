/*
 * Builds a request body through setters only; nothing in it is read back. The top level holds the
 * master-PIN table, the hint, the hidden profile and the preloaded note, and each nested bean
 * holds its own strings. The field names are capitalized because Gson, by default, uses each
 * field's own name as its JSON key. A part that is never set stays null, and Gson's defaults leave
 * null fields out of the output.
 */
package com.pelsavio.directpass.model;

/**
 * Request body that creates the master password: the master-PIN table the native library made,
 * the hint, the hidden profile and the secure note created with it.
 */
public class CreateMPPayLoad {
    /**
     * Filled from a MasterPinBean whose five strings pass through here unchanged.
     */
    private MasterPinBean MasterPin;
    private String Hint;
    private HiddenProfileBean HiddenProfile;
    private PreloadSecureNoteBean PreloadSecureNote;

    public void setMasterPin(MasterPinBean masterPin) {
        this.MasterPin = masterPin;
    }

    public void setHint(String hint) {
        this.Hint = hint;
    }

    public void setHiddenProfile(HiddenProfileBean hiddenProfile) {
        this.HiddenProfile = hiddenProfile;
    }

    public void setPreloadSecureNote(PreloadSecureNoteBean preloadSecureNote) {
        this.PreloadSecureNote = preloadSecureNote;
    }

    /**
     * Five strings stored as given; this class neither checks nor transforms them.
     */
    public static class MasterPinBean {
        private String Initiator;
        private String Major;
        private String Auxiliary;
        private String Signature;
        private String Identifier;

        public void setInitiator(String initiator) {
            this.Initiator = initiator;
        }

        public void setMajor(String major) {
            this.Major = major;
        }

        public void setAuxiliary(String auxiliary) {
            this.Auxiliary = auxiliary;
        }

        public void setSignature(String signature) {
            this.Signature = signature;
        }

        public void setIdentifier(String identifier) {
            this.Identifier = identifier;
        }
    }

    /**
     * Account and password information stored as given for the hidden profile.
     */
    public static class HiddenProfileBean {
        private String AccountInfo;
        private String PasswordInfo;

        public void setAccountInfo(String accountInfo) {
            this.AccountInfo = accountInfo;
        }

        public void setPasswordInfo(String passwordInfo) {
            this.PasswordInfo = passwordInfo;
        }
    }

    /**
     * Title and body of the note sent along with the master-password creation.
     */
    public static class PreloadSecureNoteBean {
        private String NoteTitle;
        private String NoteBody;

        public void setNoteTitle(String noteTitle) {
            this.NoteTitle = noteTitle;
        }

        public void setNoteBody(String noteBody) {
            this.NoteBody = noteBody;
        }
    }
}
