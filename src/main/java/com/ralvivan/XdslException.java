/*
 * An exception holding an ordered list of records, each a description, a message and a stack-trace
 * text, that can be built from or written to Android Bundles. Two layouts are used: a parcelable
 * list under KEY_DETAIL, and numbered bundles under KEY_DETAIL followed by the index. toBundle
 * writes both layouts. The Bundle constructor prefers the list and reads the numbered bundles only
 * when the list is missing or empty.
 */
package com.ralvivan;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class XdslException extends Exception {

	public static final String KEY_DESCRIPTION = "Key2Scription";
	public static final String KEY_MESSAGE = "Key2Message";
	public static final String KEY_STACK_TRACE = "Key2StackTrace";

	public static final String KEY_TITLE = "Key2Title";
	public static final String KEY_DETAIL = "Key2Detail";
	
	public static final String KEY_INTENT = "KeyInIntent";

	private static final long serialVersionUID = 5031258662217637034L;
	ArrayList<ExceptionRecord> records = new ArrayList<ExceptionRecord>();

	public XdslException() {

	}

	public XdslException(String string, Exception e) {
		addRecord(string, e);
	}

	public XdslException(String string, String e) {
		addRecord(string, e, null);
	}

	public void addRecord(String string, Exception e) {
		records.add(new ExceptionRecord(string, e));
	}

	public void addRecord(String sc) {
		addRecord(sc, null, null);
	}

	public void addRecord(String sc, String m) {
		addRecord(sc, m, null);
	}

	public void addRecord(String sc, String m, String st) {
		records.add(new ExceptionRecord(sc, m, st));
	}

	public XdslException(List<Bundle> lb) {
		// If the first element is null, no records are read, even when later elements are present.
		if (lb == null || lb.size() <= 0 || lb.get(0) == null)
			return;
		records.clear();
		for (Bundle b : lb) {
			if (null != b) {
				addRecord(b.getString(KEY_DESCRIPTION),
						b.getString(KEY_MESSAGE), b.getString(KEY_STACK_TRACE));
			}
		}
	}

	public XdslException(Bundle bundle) {

		// The do-while(false) lets a null bundle break straight to the end.
		do {
			if (bundle == null)
				break;
			ArrayList<Bundle> lb = bundle.getParcelableArrayList(KEY_DETAIL);
			if (lb != null && lb.size() > 0 && lb.get(0) != null) {
				records.clear();
				for (Bundle b : lb) {
					if (null != b) {
						addRecord(b.getString(KEY_DESCRIPTION),
								b.getString(KEY_MESSAGE),
								b.getString(KEY_STACK_TRACE));
					}
				}
			}
			// A list whose first entry is null is neither read nor replaced by the numbered form,
			// so the result has no records. The numbered scan stops at the first missing index and
			// is capped at 10000.
			if (lb == null || lb.size() == 0) {
				for (int i = 0; i < 10000; i++) {
					Bundle b = bundle.getBundle(KEY_DETAIL + i);
					if (b == null)
						break;
					addRecord(b.getString(KEY_DESCRIPTION),
							b.getString(KEY_MESSAGE),
							b.getString(KEY_STACK_TRACE));
				}
			}
		} while (false);

	}

	public ArrayList<Bundle> toBundles() {
		ArrayList<Bundle> lb = new ArrayList<Bundle>();
		for (ExceptionRecord record : records) {
			Bundle bundle = new Bundle();
			// Null fields are left out of the bundle. The message can be null when a record was
			// built from an exception whose getMessage() returned null.
			if (record.description != null)
				bundle.putString(KEY_DESCRIPTION, record.description);
			if (record.message != null)
				bundle.putString(KEY_MESSAGE, record.message);
			if (record.stackTrace != null)
				bundle.putString(KEY_STACK_TRACE, record.stackTrace);
			lb.add(bundle);
		}
		return lb;
	}

	public Bundle toBundle(String title) {
		Bundle b = new Bundle();
		b.putString(KEY_TITLE, title);
		b.putParcelableArrayList(KEY_DETAIL, toBundles());
		Bundle bundle;
		for (int i = 0; i < records.size(); i++) {
			bundle = new Bundle();
			if (records.get(i).description != null)
				bundle.putString(KEY_DESCRIPTION, records.get(i).description);
			if (records.get(i).message != null)
				bundle.putString(KEY_MESSAGE, records.get(i).message);
			if (records.get(i).stackTrace != null)
				bundle.putString(KEY_STACK_TRACE, records.get(i).stackTrace);
			b.putBundle(KEY_DETAIL + i, bundle);
		}
		return b;
	}

	public ArrayList<ExceptionRecord> getRecords() {
		// Returns a copy of the list, so callers cannot change this exception's record list; each
		// record has only final fields.
		ArrayList<ExceptionRecord> lXdslExceptionRecords = new ArrayList<ExceptionRecord>();
		lXdslExceptionRecords.addAll(records);
		return lXdslExceptionRecords;
	}

	public static class ExceptionRecord {
		public final String description;
		public final String message;
		public final String stackTrace;

		public ExceptionRecord(String string, Exception e) {
			description = string == null ? "" : string;
			if (e != null) {
				message = e.getMessage();

				StackTraceElement ste[] = e.getStackTrace();
				// Each frame becomes "file class method line" ending in CRLF, e.g. "Foo.java
				// com.x.Foo run 42\r\n".
				StringBuilder sBuilder = new StringBuilder("");
				for (int i = 0; i < ste.length; i++) {
					String gap=" ";
					sBuilder.append(ste[i].getFileName() + gap);
					sBuilder.append(ste[i].getClassName() + gap);
					sBuilder.append(ste[i].getMethodName() + gap);
					sBuilder.append(ste[i].getLineNumber());
					sBuilder.append("\r\n");
				}
				stackTrace = (sBuilder.toString());

			} else {
				stackTrace = "";
				message = "";
			}
		}

		public ExceptionRecord(String sc, String m, String st) {
			// Nulls become empty strings, so records from this constructor never carry null
			// fields.
			m = m == null ? "" : m;
			st = st == null ? "" : st;
			description = sc == null ? "" : sc;
			message = m;
			stackTrace = st;
		}

		@Override
		public String toString() {
			return new StringBuilder().append(description).append("\r\n")
					.append(message).append("\r\n").append(stackTrace)
					.append("\r\n").toString();
		}

	}
}
