/*
 * Wraps java.io for the app's plain file work: making folders, deleting folder trees, and writing,
 * appending and reading whole text files. Writes and appends encode text as UTF-8. I/O errors in
 * the write, read and append methods are printed and turned into a false or null result, or just
 * dropped, instead of being thrown.
 */
package com.xm.gorilla.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers; text is written and read as UTF-8 unless a charset is given.
 */
public class FileUtil {

	/**
	 * Folder that exported books are written into; names are appended directly to it.
	 */
	public static final String EXPORT_DIR = Environment.getExternalStorageDirectory() + "/";
	/**
	 * Holds the same string as EXPORT_DIR, so callers using either name write into one folder.
	 */
	public static final String dir = EXPORT_DIR;

	public static Boolean isFileExist(String path) {
		// A null path answers false rather than throwing.
		return path != null && new File(path).exists();
	}

	public static File createSDDir(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static boolean deleteFile(String path) {
		return deleteFile(new File(path));
	}

	/**
	 * A folder is deleted with everything in it.
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are deleted first because File.delete fails on a folder that still
					// has entries; their results are not checked, so a child that stays makes the
					// final delete of the folder return false.
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	public static boolean createFile(String path, String content) {
		return createFile(new File(path), content);
	}

	/**
	 * Writes content over the file, making its folder first when missing.
	 */
	public static boolean createFile(File file, String content) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			// Opened without the append flag, so an existing file is truncated and its content
			// replaced.
			OutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String readFile(String path) {
		return readFile(new File(path), "UTF-8");
	}

	public static String readFile(File file) {
		return readFile(file, "UTF-8");
	}

	/**
	 * Returns null when the file can't be read.
	 */
	public static String readFile(File file, String charset) {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int size;
			// The bytes are collected and decoded only once at the end, so a multibyte UTF-8
			// character split across two 4096-byte reads still decodes whole.
			while ((size = in.read(buf)) > 0) {
				bytes.write(buf, 0, size);
			}
			in.close();
			return bytes.toString(charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void append(String path, String text) {
		try {
			// The true flag appends to the end and creates the file when it is missing, but its
			// folder must already exist.
			OutputStream out = new FileOutputStream(path, true);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
