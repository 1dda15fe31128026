package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.manager.AppManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtil {

	public static final String ASSETS = "assets://";

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除文件或目录(含子目录)，不存在时不做处理
	 */
	public static void deleteFile(String path) throws IOException {
		File file = new File(path);
		// Children are deleted first because a non-empty directory cannot be deleted; a missing
		// path has no children and does not exist, so nothing happens.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		// On failure an IOException names the path, and entries removed earlier stay removed.
		if (file.exists() && !file.delete()) {
			throw new IOException("删除失败：" + path);
		}
	}

	/**
	 * 子目录的绝对路径列表，目录不存在时为null
	 */
	public static ArrayList<String> getSubDirs(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (File f : files) {
			if (f.isDirectory()) {
				list.add(f.getAbsolutePath());
			}
		}
		return list;
	}

	public static void write(String path, byte[] data) throws IOException {
		write(path, new ByteArrayInputStream(data));
	}

	public static void write(String path, InputStream in) throws IOException {
		File file = new File(path);
		// The path needs a parent component; an existing file is overwritten.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			copy(in, out);
		} finally {
			out.close();
			// The caller's stream is closed too, which copyFile2File relies on.
			in.close();
		}
	}

	public static void copyFile2File(String src, String dest) throws IOException {
		write(dest, new FileInputStream(src));
	}

	/**
	 * 打开文件，"assets://"开头的路径从assets读取
	 */
	public static InputStream openStream(String path) throws IOException {
		if (path.startsWith(ASSETS)) {
			return AppManager.getApp().getAssets().open(path.substring(ASSETS.length()));
		}
		return new FileInputStream(path);
	}

	public static String read(String path) throws IOException {
		return read(openStream(path));
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * 把输入流全部写入输出流，两者都不关闭
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// Reads 8 KB at a time until read returns -1.
		for (int n = in.read(buf); n != -1; n = in.read(buf)) {
			out.write(buf, 0, n);
		}
	}
}
