/*
 * Builds drawables and colour lists from images packed into one class-path file. read loads each
 * file once and caches its bytes. loadDrawable decodes one slice of those bytes. The other loaders
 * combine several slices or colours into state lists, whose order decides which entry a view
 * shows.
 */
package com.common.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Images packed in one file on the class path: each (id, invkey) pair is the byte offset and the
 * length of one PNG in it.
 */
public final class ResourceLoader {
	private static final int[] PRESSED = { android.R.attr.state_pressed };
	private static final int[] SELECTED = { android.R.attr.state_selected };
	private static final int[] DISABLED = { -android.R.attr.state_enabled };
	private static final int[] NORMAL = {};

	/**
	 * Cache keyed by file name; entries are never removed, so each file's bytes stay in memory for
	 * the life of the process.
	 */
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public static Drawable loadDrawable(Context cx, long id, long invkey, String fileName) {
		byte[] data = read(fileName);
		// id is the slice's start and invkey its length in bytes, so 0 and 1200 decode the first
		// 1200 bytes.
		return new BitmapDrawable(cx.getResources(),
				BitmapFactory.decodeByteArray(data, (int) id, (int) invkey));
	}

	/** Normal image (id, invkey) and pressed image (wh, wdh). */
	public static Drawable loadDrawableRect(Context cx, long id, long invkey, long wh, long wdh,
			String fileName) {
		StateListDrawable states = new StateListDrawable();
		states.addState(PRESSED, loadDrawable(cx, wh, wdh, fileName));
		// A state list uses the first entry that matches; the empty NORMAL set matches every
		// state, so it must come last.
		states.addState(NORMAL, loadDrawable(cx, id, invkey, fileName));
		return states;
	}

	/** Normal (id, invkey), pressed (wh, wdh), and selected or disabled (height, width). */
	public static Drawable loadDrawableBounds(Context cx, long id, long invkey, long wh, long wdh,
			long height, long width, String fileName) {
		Drawable marked = loadDrawable(cx, height, width, fileName);
		StateListDrawable states = new StateListDrawable();
		// SELECTED is checked before PRESSED, so a selected view shows the marked image even while
		// pressed.
		states.addState(SELECTED, marked);
		states.addState(DISABLED, marked);
		states.addState(PRESSED, loadDrawable(cx, wh, wdh, fileName));
		states.addState(NORMAL, loadDrawable(cx, id, invkey, fileName));
		return states;
	}

	/** id -1 is a plain face in the colour given as size, a shade darker while pressed. */
	public static Drawable loadDrawableSized(Context cx, int id, int size) {
		StateListDrawable states = new StateListDrawable();
		float[] hsv = new float[3];
		Color.colorToHSV(size, hsv);
		// Lowering the HSV value by a fifth darkens the colour: opaque red FFFF0000 becomes
		// FFCC0000 while pressed, with its alpha kept.
		hsv[2] *= 0.8f;
		states.addState(PRESSED, new ColorDrawable(Color.HSVToColor(Color.alpha(size), hsv)));
		states.addState(NORMAL, new ColorDrawable(size));
		return states;
	}

	/** Text colours: id while pressed, sel when selected, dsb when disabled, else nrm. */
	public static ColorStateList loadColorStateList(int id, int nrm, int sel, int dsb) {
		// The states and colours arrays pair by position, and pressed is listed first so it wins
		// over selected.
		return new ColorStateList(new int[][] { PRESSED, SELECTED, DISABLED, NORMAL },
				new int[] { id, sel, dsb, nrm });
	}

	/**
	 * Synchronized, so two threads asking for the same file read it only once and share one array.
	 */
	private static synchronized byte[] read(String fileName) {
		byte[] data = files.get(fileName);
		if (data == null) {
			try {
				InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(fileName);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				data = out.toByteArray();
				files.put(fileName, data);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + fileName, e);
			}
		}
		return data;
	}
}
