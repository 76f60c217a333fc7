/*
 * Static stream helpers. One saves a stream to disk, one reads a stream into memory, and one
 * copies between file streams. The writer needs setContext first and uses setDefaultFolder to
 * choose between the app's private file area and a plain file path. Both stream readers add each
 * chunk's length to downloadedSize[0], so a caller can track progress.
 */
package com.ralvimex;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	private static Context context = null;
	private static String defaultFolder = "";

	public static void setDefaultFolder(String dir) {
		defaultFolder = dir;
	}

	public static void setContext(Context context) {
		FileUtil.context = context;
	}

	public void showAllFiles(File dir) {
		File[] files = dir.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				showAllFiles(files[i]);
			}
		}
	}

	public static void writeFileFromInputStream(String absFileName, InputStream is) {
		writeFileFromInputStream(absFileName, is, new int[1], null);
	}

	/**
	 * downloadedSize needs at least one slot. isValid may be null; setting isValid[0] to false
	 * stops the copy and deletes the file at absFileName.
	 */
	public static void writeFileFromInputStream(String absFileName, InputStream is, int[] downloadedSize, boolean[] isValid) {
		FileOutputStream output = null;

		File file = null;
		if (context != null) {
			// When the path contains the non-empty default folder, the text after its first
			// occurrence becomes the private file name. For example, folder "/data/x/" and path
			// "/data/x/a.bin" give "a.bin".
			int defaultFolderIndex = absFileName.indexOf(defaultFolder);
			if (defaultFolder.length() > 0 && defaultFolderIndex >= 0) {
				try {
					output = context.openFileOutput(absFileName.substring(defaultFolderIndex + defaultFolder.length()),
							Context.MODE_WORLD_READABLE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Parent directories are created first; a path without a separator makes substring
				// throw.
				int lastPathIndex = absFileName.lastIndexOf(File.separator);
				String directory = absFileName.substring(0, lastPathIndex);
				file = new File(directory);
				file.mkdirs();
				File f = new File(absFileName);
				try {
					output = new FileOutputStream(f);
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
				}
			}
		}
		// no context, or the file could not be opened
		if (output == null) {
			return;
		}
		
		try {
			byte[] buf = new byte[4096];
			int count = 0;

			do {
				count = is.read(buf);
				if (count > 0) {
					output.write(buf, 0, count);
					downloadedSize[0] += count;
				}
				// The flag is checked after each chunk is written, so at most one more chunk lands
				// before the loop stops.
				if(isValid!=null && isValid[0] == false)
				{
					System.out.println("====== INVALID ========");
					break;
				}
			} while (count >= 0);
			output.flush();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(isValid!=null && isValid[0] == false)
		{
			file = new File(absFileName);
			file.delete();
			System.out.println("======= DELETE INVALID FILE: " + absFileName + " =======");
		}
	}

	public static byte[] readByteArrayFromInputStream(InputStream is) {
		return readByteArrayFromInputStream(is, new int[1]);
	}
	
	/**
	 * Unlike the writer, this closes the input stream itself. On an I/O error it returns null
	 * instead of a partial array.
	 */
	public static byte[] readByteArrayFromInputStream(InputStream is, int[] downloadedSize) {
		byte[] byteArray = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buf = new byte[4096];
			int count = 0;

			do {
				count = is.read(buf);
				if (count > 0) {
					baos.write(buf, 0, count);
					downloadedSize[0] += count;
				}
			} while (count >= 0);

			baos.flush();
			byteArray = baos.toByteArray();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return byteArray;
	}
	
	/**
	 * Leaves both streams open for the caller and lets read and write errors propagate.
	 */
	static public void copyFileThroughStream(FileInputStream in, FileOutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		do {
			read = in.read(buffer);
			if (read > 0) {
				out.write(buffer, 0, read);
			}
		} while (read >= 0);
		out.flush();
	}
}
