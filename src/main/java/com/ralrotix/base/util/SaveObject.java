package com.ralrotix.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象存储：每个 key 一个文件，存在应用私有目录
 */
public class SaveObject {

	public static void save(Serializable object, Context context, String key) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)))) {
			out.writeObject(object);
		} catch (IOException e) {
			O.e("SaveObject", "save " + key, e);
		}
	}

	/**
	 * The object saved under key, or null when none was saved or it can't be read.
	 */
	public static Object qury(Context context, String key) {
		File file = file(context, key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			O.e("SaveObject", "read " + key, e);
			return null;
		}
	}

	private static File file(Context context, String key) {
		return new File(context.getFilesDir(), key);
	}
}
