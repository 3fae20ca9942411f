package com.pelsavio.directpass.event;

import com.pelsavio.directpass.misc.Maybe;

/**
 * Event posted on the bus for secure notes. Codes start at 8192 so they stay apart from the survey
 * codes, which start at 8448.
 */
public class SNEvent
{
        /**
         * Every note event code is this base plus a small offset. Adding 256 or more would run
         * into the SVEvent range.
         */
        private static final int CodeBegin = 8192;

        /**
         * Tell note list to start "ADD NEW NOTE" mode
         * Data: no data.
         */
        public static final int AddVault = CodeBegin + 8;

        /**
         * Cancel "ADD NEW NOTE" mode in NoteListPageFragment
         * Data: no data.
         */
        public static final int CancelNewNote = CodeBegin + 1;

        /**
         * Delete a note
         * Data: String of noteId
         */
        public static final int DeleteNote = CodeBegin + 4;

        /**
         * Extra keys are plain strings and do not share the int code space. VaultPlainData and
         * SecureNotePlainData use the string values "editVault" and "editNote".
         */
        public static final String EnterAnimation = "enterAnimation";

        /**
         * Show the details page of the first note of specific category.
         */
        public static final int GotoVaultDetails = CodeBegin + 5;

        /**
         * An extra for noteCategoryId
         */
        public static final String NoteCategoryId = "noteCategoryId";

        /**
         * An extra for noteCategory name.
         */
        public static final String NoteCategoryType = "noteCategory";

        /**
         * An extra for note content
         */
        public static final String NoteContent = "noteContent";

        /**
         * An extra for noteId
         */
        public static final String NoteId = "noteId";

        /**
         * An extra for note title.
         */
        public static final String NoteTitle = "noteTitle";

        /**
         * Save the new note.
         */
        public static final int SaveNewNote = CodeBegin + 2;

        public static final String SecureNotePlainData = "editNote";

        /**
         * Update the existing note
         */
        public static final int UpdateNote = CodeBegin + 3;

        /**
         * Edit the note details
         *
         * Data: Bundle{TheFirstNote<bool>}(if TheFirstNote=true, VaultDetailsFragment will show the first note after updated )
         */
        public static final int UpdateVaultDetails = CodeBegin + 6;

        /**
         * Edit Vault's metadata, including: note type or title
         * Data: Bundle(PlainVault, EditNote)
         */
        public static final int EditVault = CodeBegin + 7;

        public static final String VaultBodyEncrypted = "vaultBodyEncrypted";

        public static final String VaultPlainData = "editVault";

        public static final String VaultTitleEncrypted = "vaultTitleEncrypted";

        public static final String TheFirstNote = "firstNote";
        public static final String NoteCategoryList = "noteCategoryList";

        private int code;
        private Maybe<? extends Object> data;

        /**
         * The data is wrapped in a Maybe, so handlers test hasValue() instead of checking for
         * null.
         */
        public SNEvent(int code, Object data)
        {
            this.code = code;
            this.data = new Maybe<Object>(data);
        }

        /**
         * Creates an event with an empty Maybe, for the codes that carry no data.
         */
        public SNEvent(int code)
        {
            this.code = code;
            this.data = new Maybe<Object>();
        }

        /**
         * Only some codes have a label here. AddVault and UpdateVaultDetails fall through to the
         * unknown text, so toString cannot tell them apart.
         */
        private String codeToString(int code)
        {
            switch (code) {
                case CancelNewNote:
                    return "Canceled New Note";
                case SaveNewNote:
                    return "Saved New Note";
                case UpdateNote:
                    return "Leave Note Details";
                case DeleteNote:
                    return "Delete Note";
                case GotoVaultDetails:
                    return "Goto Vault's Details";
                case EditVault:
                    return "Edit Vault";
                default:
                    break;
            }

            return "(Unknown event code)";
        }

        public int code()
        {
            return code;
        }

        public Maybe<? extends Object> data()
        {
            return data;
        }

        public String toString()
        {
            String string = "SNEvent." + codeToString(code);
            // The payload is added only when one is present. Its own toString is used.
            return data.hasValue() ? string + " w/ " + data.getValue() : string;
        }
}
