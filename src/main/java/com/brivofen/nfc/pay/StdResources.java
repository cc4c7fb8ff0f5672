/*
 * Thin static wrappers over ResourceLoader for drawables and color state lists. The three drawable
 * loaders that take an invkey read from the bundled nfc_std.bin file. loadDrawableSized and
 * loadColorStateList pass no file name.
 */
package com.brivofen.nfc.pay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.common.core.ResourceLoader;

//资源文件装载
public class StdResources {
	/**
	 * Shared by the three loaders below that take an invkey; changing it points all of them at
	 * another resource file at once.
	 */
	static String fileName = "nfc_std.bin";

	public static Drawable loadDrawable(Context cx, long id, long invkey) {
		return ResourceLoader.loadDrawable(cx, id, invkey,fileName);
	}
	public static Drawable loadDrawableRect(Context cx, long id, long invkey,
			long wh, long wdh) {
		return ResourceLoader.loadDrawableRect(cx, id, invkey, wh, wdh,fileName);
	}

	public static Drawable loadDrawableBounds(Context cx, long id, long invkey,
			long wh, long wdh, long height, long width) {
		return ResourceLoader.loadDrawableBounds(cx, id, invkey, wh, wdh, height, width,fileName);
	}
	public static Drawable loadDrawableSized(Context cx, int id, int size) {
		return ResourceLoader.loadDrawableSized(cx, id, size);
	}
	public static ColorStateList loadColorStateList(int id, int nrm, int sel,
			int dsb) {
		return ResourceLoader.loadColorStateList(id, nrm, sel, dsb);  
	}
}
