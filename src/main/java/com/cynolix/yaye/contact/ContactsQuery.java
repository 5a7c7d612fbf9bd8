package com.cynolix.yaye.contact;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.cynolix.yaye.utils.Util;

/**
 * Retrieves data from contact data
 * 
 * Use {@link #CONTENT_URI} to retrieve either a contacts list, or a filtered contacts list.
 * Use {@link #FILTER_URI} to retrieve a filter all contacts for a provided query, only returning the fields defined in {@link #PROJECTION}.
 */
public interface ContactsQuery {

	// An identifier for the loader

	final static int QUERY_ID = 1;

	// A content URI for the Contacts table
	final static Uri CONTENT_URI = Contacts.CONTENT_URI;

	// A content uri for filtering the Contacts table
	final static Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;

	@SuppressLint("InlinedApi")
	// Selection clause for contacts list
	final static String SELECTION = buildSelection();

	private static String buildSelection() {
		StringBuilder b = new StringBuilder();
		if (Util.hasHoneycomb()) {
		}

		/*
		 * Exclude rows with an empty display name and rows that are not
		 * in a visible group.
		 */

		b.append(Contacts.DISPLAY_NAME).append("<>''").append(" AND ").append(Contacts.IN_VISIBLE_GROUP).append("=1");

		return b.toString();
	}

	static final String CONTACT_NAME = buildContactName();

	private static String buildContactName() {
		if (Util.hasHoneycomb()) {
			return Contacts.DISPLAY_NAME_PRIMARY;
		}
		return Contacts.DISPLAY_NAME;
	}

	@SuppressLint("InlinedApi")
	final static String SORT_ORDER = Util.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY
			: Contacts.DISPLAY_NAME;

	/*
	 * 
	 * PROJECTION
	 * 
	 * The projection for the CursorLoader query. This is a list of columns
	 * that the Contacts Provider should return in the Cursor.
	 */

	@SuppressLint("InlinedApi")
	private static String[] buildProjection() {
		return new String[] {
				// The contact's row id
				Phone._ID,

				// Phone No
				Phone.TYPE,
				Phone.NUMBER,

				// A pointer to the contact that is guaranteed to be more
				// permanent than _ID. Given a contact's _ID and LOOKUP_KEY a
				// content URI for the contact can be constructed.
				Phone.LOOKUP_KEY,

				// Whether the contact has a phone number. All contacts should
				// have a phone number anyway.
				Phone.HAS_PHONE_NUMBER,

				// The contact's display name
				CONTACT_NAME,

				// The thumbnail URI on Honeycomb and later, otherwise the contact id
				Util.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI : Contacts._ID };
	}

	final static String[] PROJECTION = buildProjection();

	// Column indexes used with this query
	final static int ID = 0;

	final static int LOOKUP_KEY = 3;

	final static int DISPLAY_NAME = 5;

	@SuppressWarnings("unused")
	final static int SORT_KEY = 4;

	final static int PHOTO_THUMBNAIL_DATA = 6;
}
