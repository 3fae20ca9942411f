/*
 * Models a server reply as a return code plus one DataBean record. DataBean carries ids, title,
 * content, note, category, Attr JSON, int timestamps and two flags telling whether title and
 * content are already decrypted. Its three constructors build a full record, a header row marked
 * by a negative category, and a lighter record with Version 1; fields a constructor skips keep
 * Java defaults. Color access parses Attr as JSON, falling back to "0" where VaultPayload falls
 * back to "".
 */
package com.pelsavio.directpass.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VaultResponse {
	private DataBean data;
	private String returncode;

	public static class DataBean {
		private String AccountID;
		private String Attr;
		private String AttrEnc;
		private int Category;
		private String Content;
		private int CreatedAt;
		private String ExtraNote;
		private int HeaderPosition;
		private String ID;
		private int LastModified;
		private int LastUsed;
		private String ReportMeasure;
		private int State;
		private String Tags;
		private String Title;
		private int Version;
		private String _ID;
		private boolean NoteTitleDecrypted;
		private boolean NoteContentDecrypted;

		/**
		 * Copies every argument; AccountID, AttrEnc, Tags, State, HeaderPosition and _ID stay null
		 * or 0.
		 */
		public DataBean(String id, String title, String content, String extraNote, int category, String attr, int version, int createdAt, int lastModified, int lastUsed,  boolean NoteTitleDecrypted,  boolean NoteContentDecrypted) {
			this.ReportMeasure = "";
			this.ID = id;
			this.Title = title;
			this.Content = content;
			this.ExtraNote = extraNote;
			this.Category = category;
			this.Attr = attr;
			this.Version = version;
			this.CreatedAt = createdAt;
			this.LastModified = lastModified;
			this.LastUsed = lastUsed;
			this.NoteTitleDecrypted = NoteTitleDecrypted;
			this.NoteContentDecrypted = NoteContentDecrypted;
		}
		/**
		 * Builds a header row with no ID or content: isCategory true gives Category -1, false
		 * gives -2, two negative values that tell the header kinds apart; Attr stays null.
		 */
		public DataBean(boolean isCategory, String title, int headerPosition) {
			this.Version = 1;
			this.ReportMeasure = "";
			this.NoteContentDecrypted = false;
			this.NoteTitleDecrypted = false;
			if (isCategory) {
				this.Category = -1;
			} else {
				this.Category = -2;
			}
			this.Title = title;
			this.HeaderPosition = headerPosition;
		}
		/**
		 * Sets Version to 1 and leaves Attr null, so the first getAttrColor call returns "0" and
		 * turns Attr into "".
		 */
		public DataBean(String id, String title, String content, String extraNote, int category, int lastModified, boolean deTitle, boolean deConent) {
			this.Version = 1;
			this.ReportMeasure = "";
			this.ID = id;
			this.Title = title;
			this.Content = content;
			this.ExtraNote = extraNote;
			this.Category = category;
			this.LastModified = lastModified;
			this.NoteTitleDecrypted = deTitle;
			this.NoteContentDecrypted = deConent;
		}
		/**
		 * Null or empty Attr is rewritten to "" and yields "0"; an object without color, or text
		 * that fails to parse, also yields "0"; otherwise the stored color text is returned.
		 * Because of the rewrite, getAttr after this call returns "" where it returned null
		 * before.
		 */
		public String getAttrColor() {
			if (TextUtils.isEmpty(this.Attr)) {
				this.Attr = "";
				return getDefaultColorIndex();
			}
			try {
				JSONObject jsonObject = new JSONObject(this.Attr);
				if (jsonObject.has("color")) {
					return jsonObject.optString("color");
				}
				return getDefaultColorIndex();
			} catch (JSONException e) {
				e.printStackTrace();
				return getDefaultColorIndex();
			}
		}
		private String getDefaultColorIndex() {
			return "0";
		}
		/**
		 * Replaces Attr with a one-key object, dropping any other keys, and keeps the old Attr if
		 * put throws.
		 */
		public void setAttrColor(String color) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("color", color);
				this.Attr = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		public String getAccountID() {
			return this.AccountID;
		}
		public String getAttr() {
			return this.Attr;
		}
		public String getAttrEnc() {
			return this.AttrEnc;
		}
		public int getCategory() {
			return this.Category;
		}
		public String getContent() {
			return this.Content;
		}
		public int getCreatedAt() {
			return this.CreatedAt;
		}
		public String getExtraNote() {
			return this.ExtraNote;
		}
		public int getHeaderPosition() {
			return this.HeaderPosition;
		}
		public String getID() {
			return this.ID;
		}
		public int getLastModified() {
			return this.LastModified;
		}
		public int getLastUsed() {
			return this.LastUsed;
		}
		public String getReportMeasure() {
			return this.ReportMeasure;
		}
		public int getState() {
			return this.State;
		}
		public String getTags() {
			return this.Tags;
		}
		public String getTitle() {
			return this.Title;
		}
		public int getVersion() {
			return this.Version;
		}
		public String get_ID() {
			return this._ID;
		}
		public boolean isNoteContentDecrypted() {
			return this.NoteContentDecrypted;
		}
		public boolean isNoteTitleDecrypted() {
			return this.NoteTitleDecrypted;
		}
		public void setAccountID(String accountID) {
			this.AccountID = accountID;
		}
		public void setAttr(String attr) {
			this.Attr = attr;
		}
		public void setAttrEnc(String attrEnc) {
			this.AttrEnc = attrEnc;
		}
		public void setCategory(int category) {
			this.Category = category;
		}
		public void setContent(String content) {
			this.Content = content;
		}
		public void setCreatedAt(int createdAt) {
			this.CreatedAt = createdAt;
		}
		public void setExtraNote(String extraNote) {
			this.ExtraNote = extraNote;
		}
		public void setHeaderPosition(int headerPosition) {
			this.HeaderPosition = headerPosition;
		}
		public void setID(String ID) {
			this.ID = ID;
		}
		public void setLastModified(int lastModified) {
			this.LastModified = lastModified;
		}
		public void setLastUsed(int lastUsed) {
			this.LastUsed = lastUsed;
		}
		public void setNoteContentDecrypted(boolean noteContentDecrypted) {
			this.NoteContentDecrypted = noteContentDecrypted;
		}
		public void setNoteTitleDecrypted(boolean noteTitleDecrypted) {
			this.NoteTitleDecrypted = noteTitleDecrypted;
		}
		public void setReportMeasure(String reportMeasure) {
			this.ReportMeasure = reportMeasure;
		}
		public void setState(int state) {
			this.State = state;
		}
		public void setTags(String tags) {
			this.Tags = tags;
		}
		public void setTitle(String title) {
			this.Title = title;
		}
		public void setVersion(int version) {
			this.Version = version;
		}
		public void set_ID(String _ID) {
			this._ID = _ID;
		}

	}
	/**
	 * Returns null until setData is called, since nothing else here assigns data.
	 */
	public DataBean getData() {
		return this.data;
	}
	public String getReturncode() {
		return this.returncode;
	}
	public void setData(DataBean data) {
		this.data = data;
	}
	public void setReturncode(String returncode) {
		this.returncode = returncode;
	}
}
