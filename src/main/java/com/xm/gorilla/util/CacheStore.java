/*
 * Keeps Serializable objects between app starts by writing each one with Java serialization to its
 * own file in a CacheStore folder under the app cache directory, using the key as the file name.
 * One shared instance, made on the first get call, owns that folder. put and getAsObject both lock
 * on that instance, so within this process a read never runs while a write to the same file is
 * still under way. Putting under a key that already exists replaces its file. Both methods log
 * failures instead of throwing.
 */
package com.xm.gorilla.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Objects kept across starts, one serialized file per key in the app's cache folder.
 */
public class CacheStore {

	private static CacheStore instance;
	private File dir;

	private CacheStore(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized CacheStore get(Context context) {
		if (instance == null) {
			// The folder comes from the Context passed on the first call; contexts passed later
			// are not used.
			instance = new CacheStore(new File(context.getCacheDir(), "CacheStore"));
		}
		return instance;
	}

	public synchronized void put(String key, Serializable value) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
			out.writeObject(value);
			out.close();
		} catch (IOException e) {
			Logger.error("put " + key + " " + e.getMessage());
		}
	}

	/**
	 * Null when nothing was put under the key.
	 */
	public synchronized Object getAsObject(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Object value = in.readObject();
			in.close();
			return value;
		} catch (IOException | ClassNotFoundException e) {
			Logger.error("getAsObject " + key + " " + e.getMessage());
			return null;
		}
	}
}
