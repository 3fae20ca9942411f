/*
 * Holds a secure note's title, body and numeric category; the category is either passed in or
 * defaults to the free-format category.
 */
package com.pelsavio.directpass.model;

public class AddSecureNotePayload {

	private String NoteTitle;
	private String NoteBody;
	private int Category;

	public AddSecureNotePayload(
			String title,
			String body,
			int category
	) {
		this.NoteTitle = title;
		this.NoteBody = body;
		this.Category = category;
	}

	/**
	 * Takes the category from SNCategory.FREEFORMAT.value(), so callers that give no category
	 * still get a set value.
	 */
	public AddSecureNotePayload(
			String title,
			String body
	) {
		this.NoteTitle = title;
		this.NoteBody = body;
		this.Category = SNCategory.FREEFORMAT.value();
	}

	public int getCategory() {
		return Category;
	}

	public String getNoteBody() {
		return NoteBody;
	}

	public String getNoteTitle() {
		return NoteTitle;
	}

	public void setCategory(int category) {
		Category = category;
	}

	public void setNoteBody(String noteBody) {
		NoteBody = noteBody;
	}

	public void setNoteTitle(String noteTitle) {
		NoteTitle = noteTitle;
	}
}
