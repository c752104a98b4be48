/*
 * Moves settings between widgets through a byte stream. exportPreferences keeps only the keys for
 * which baseName returns a name, then writes a count followed by name, type tag and value for each
 * entry. importPreferences reads exactly that layout back, appends the target id to every name,
 * and collects the values in one editor. It commits only after the whole stream was read, so a bad
 * stream changes nothing.
 */
package com.th.android.widget.gTabsimiClock.classes;

import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes one widget's settings to a stream and reads them back under another widget id.
 * Every key of a widget is a base name followed by the widget id; the file holds the base names
 * only, each with a type tag and its value.
 */
public class PreferenceBackupHelper {

	private static final int TYPE_STRING = 1;
	private static final int TYPE_INT = 2;
	private static final int TYPE_BOOLEAN = 3;
	private static final int TYPE_LONG = 4;
	private static final int TYPE_FLOAT = 5;

	/**
	 * Base name of key when key belongs to the widget appWidgetId, else null. Base names are
	 * letters, or a tap slot's LaunchName/LaunchCName/LaunchPName + side + one slot digit, so for
	 * widget 3 "BgColor13" is widget 13's and "LaunchNameLeft13" is widget 3's slot 1. A slot key
	 * always has its digit, so for widget 11 "LaunchNameLeft11" is widget 1's slot 1.
	 */
	private String baseName(String key, int appWidgetId) {
		String id = String.valueOf(appWidgetId);
		if (!key.endsWith(id)) {
			return null;
		}
		String base = key.substring(0, key.length() - id.length());
		// Pure letter names qualify unless they look like a slot name without its digit, and slot
		// names need exactly one trailing digit. For widget 13, "LaunchNameLeft13" leaves
		// "LaunchNameLeft", which is rejected, so widget 13 never claims widget 1's slot 3.
		if (base.matches("[A-Za-z]+") && !base.matches("Launch[CP]?Name[A-Za-z]+")
				|| base.matches("Launch[CP]?Name[A-Za-z]+[0-9]")) {
			return base;
		}
		return null;
	}

	public void exportPreferences(SharedPreferences settings, DataOutputStream out, int appWidgetId) throws IOException {
		// The entries are gathered first because the count has to be written before any of them.
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
			String base = baseName(entry.getKey(), appWidgetId);
			// Null values are dropped here, so the instanceof chain below never meets one.
			if (base != null && entry.getValue() != null) {
				values.put(base, entry.getValue());
			}
		}

		out.writeInt(values.size());
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			out.writeUTF(entry.getKey());
			if (value instanceof String) {
				out.writeByte(TYPE_STRING);
				out.writeUTF((String)value);
			} else if (value instanceof Integer) {
				out.writeByte(TYPE_INT);
				out.writeInt((Integer)value);
			} else if (value instanceof Boolean) {
				out.writeByte(TYPE_BOOLEAN);
				out.writeBoolean((Boolean)value);
			} else if (value instanceof Long) {
				out.writeByte(TYPE_LONG);
				out.writeLong((Long)value);
			} else if (value instanceof Float) {
				out.writeByte(TYPE_FLOAT);
				out.writeFloat((Float)value);
			} else {
				// Any other value type, such as a string set, aborts the export after the count
				// and the earlier entries were already written to out.
				throw new IOException("Unsupported preference type: " + value.getClass().getName());
			}
		}
		out.flush();
	}

	/**
	 * Stores every setting of the stream under appWidgetId; false, and nothing stored, when the
	 * stream cannot be read.
	 */
	public boolean importPreferences(DataInputStream in, SharedPreferences settings, int appWidgetId) {
		SharedPreferences.Editor editor = settings.edit();
		try {
			// The layout must match exportPreferences exactly: a 4-byte count, then for each entry
			// a modified-UTF name, one tag byte and the value.
			int count = in.readInt();
			if (count < 0) {
				return false;
			}
			for (int i = 0; i < count; i++) {
				// Base name plus target id: a file exported from widget 3 and imported into widget
				// 9 turns "BgColor" into "BgColor9".
				String key = in.readUTF() + appWidgetId;
				switch (in.readByte()) {
					case TYPE_STRING: editor.putString(key, in.readUTF()); break;
					case TYPE_INT: editor.putInt(key, in.readInt()); break;
					case TYPE_BOOLEAN: editor.putBoolean(key, in.readBoolean()); break;
					case TYPE_LONG: editor.putLong(key, in.readLong()); break;
					case TYPE_FLOAT: editor.putFloat(key, in.readFloat()); break;
					// An unknown tag returns before commit, so nothing from the stream is stored.
					default: return false;
				}
			}
		} catch (IOException e) {
			// A stream that ends early throws EOFException here. The edits so far live only in the
			// uncommitted editor and are dropped.
			return false;
		}
		// Writes all collected values at once and reports whether they reached storage.
		return editor.commit();
	}
}
