/*
 * Helpers for plain text files. They estimate a byte offset a few lines before the end of a file,
 * delete files or folder trees by renaming them first, and rewrite a file with blank lines dropped
 * and every line's whitespace removed. Failures are printed and not thrown.
 */
package com.zh.base.readermodule.storage;

import android.text.TextUtils;

import com.zh.base.util.IoUtils;
import com.zh.base.util.Logger;
import com.zh.base.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.input.ReversedLinesFileReader;

public class TextFiles {

	/**
	 * Returns 0 for an empty path or when isFileEmpty holds; otherwise it returns the file length
	 * minus 6 minus the bytes of up to the last five lines.
	 */
	public static long getLastPosition(String sourcePath) {
		long lastGet = 0;
		if (!StringUtils.isEmpty(sourcePath) && !isFileEmpty(sourcePath)) {
			File file = new File(sourcePath);
			int n = 5;  // 要取得行数
			long lastStrBytes = 6;

			ReversedLinesFileReader reader = null;
			try {
				reader = new ReversedLinesFileReader(file, 4096, "UTF-8");
				for (int i = 1; i <= n; i++) {
					String tmpString = reader.readLine();
					if (tmpString == null) {
						break;
					} else {
						// getBytes() uses the default charset and excludes line breaks, so the sum
						// counts text bytes only.
						byte[] bytes = tmpString.getBytes();
						if (bytes != null) {
							lastStrBytes += bytes.length;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(reader);
			}
			Logger.d("getLastedPos", "getLastedPos==file.length==>" + file.length() + "  lastStrBytes=" + lastStrBytes + "<");
			// A 1000-byte file whose last five lines are 20 bytes each gives 1000 - (6 + 100) =
			// 894. A 10-byte single-line file gives 10 - 16 = -6.
			lastGet = file.length() - lastStrBytes;
		}
		return lastGet;


	}

	// 第一行之后没有非空行时视为空文件
	private static boolean isFileEmpty(String sourcePath) {
		// Stays true when the file is missing or the read fails.
		boolean isEmpty = true;
		if (!StringUtils.isEmpty(sourcePath)) {
			File file = new File(sourcePath);
			if (file.exists()) {
				FileReader fileReader = null;
				try {
					fileReader = new FileReader(file);
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					String readLine = bufferedReader.readLine();
					while (readLine != null) {
						readLine = bufferedReader.readLine();
						if (readLine != null && !StringUtils.isEmpty(readLine.trim())) {
							isEmpty = false;
							break;
						}
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IoUtils.closeQuietly(fileReader);
				}

			}
		}

		return isEmpty;
	}

	public static void deleteFile(File file) {
		if (file != null) {
			// Appending the current millis frees the original name at once; if the rename fails,
			// the new name does not exist and nothing is deleted.
			File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(to);
			deleteRecursively(to);
		}
	}

	private static void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else {
				// Children are deleted first, because File.delete cannot remove a folder that
				// still has entries.
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
				file.delete();
			}
		}
	}

	public static void removeBlankLines(String path) {
		rewriteWithoutBlankLines(path);
	}

	/**
	 * Works through "path.temp" and replaces the original only after a full pass.
	 */
	private static void rewriteWithoutBlankLines(String path) {
		File file = new File(path);
		BufferedWriter writer = null;
		BufferedReader reader = null;
		File temp = null;
		try {
			temp = new File(path + ".temp");
			reader = new BufferedReader(new FileReader(file));
			writer = new BufferedWriter(new FileWriter(temp));

			// The output always begins with two line breaks, before the first text line.
			writer.newLine();
			writer.newLine();
			String line;
			boolean isBlank = false;  //前一行非空行
			boolean isFirstLine = true;
			while ((line = reader.readLine()) != null) {
				Logger.d("insertInFile", "insertInFile====>" + line.length() + "  >" + line + "<");
				if (isBlank(line)) {
					isBlank = true;
				} else if (isNotBlank(line)) {
					// Each later line is preceded by two breaks, so kept lines come out one blank
					// line apart: "a", "", "b" becomes "\n\n        a\n\n        b".
					if (!isFirstLine) {
						writer.newLine();
						writer.newLine();
					}                                     //除了第一行写入,其他行写入前进行换行
					writer.write(indentLine(line));
					isBlank = false;
					isFirstLine = false;
				}
			}
		} catch (Exception e) {
			// A failed read or write keeps the original: the partial copy is dropped.
			e.printStackTrace();
			if (temp != null) temp.delete();
			temp = null;
		} finally {
			try {
				if (writer != null) writer.close();
				if (reader != null) reader.close();
			} catch (IOException e) {
			}
		}
		// temp is null after a failure, so the original is kept; otherwise it is deleted and the
		// temp copy takes its name.
		if (file != null && temp != null) {
			file.delete();
			temp.renameTo(file);
		}
	}

	private static boolean isNotBlank(String str) {
		return !TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim());
	}

	private static boolean isBlank(String str) {
		return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim());
	}

	private static String indentLine(String line) {
		//去掉所有空白后在行首缩进八个空格
		String stripped = line.replaceAll("\\s*", "");
		return "        " + stripped;
	}

}
