/*
 * Keeps one numbered app file, named tztfile plus the id, in the app's private files directory.
 * The constructor fixes the mode: a new truncated file for writing, or a read stream when the file
 * exists. read returns the whole content, write sends bytes to the output stream, and close
 * releases both streams. deleteAll removes every file with that prefix.
 */
package com.calbeza.android.simple.base;

import com.calbeza.android.simple.app.MainApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One of the app's numbered files, kept in its private files dir.
 */
public class ConfigFile {
	private static final String PREFIX = "tztfile";
	public File file;
	public InputStream input;
	private OutputStream output;

	// create: (re)create the file for writing; otherwise open it for reading when it exists.
	public ConfigFile(int id, boolean create) {
		file = new File(MainApplication.getInstance().getFilesDir(), PREFIX + id);
		try {
			if (create) {
				output = new FileOutputStream(file);
			} else if (file.exists()) {
				input = new FileInputStream(file);
			}
		} catch (IOException e) {
			// Open failures come out unchecked, so building an instance needs no try block.
			throw new IllegalStateException(e);
		}
	}

	// The whole content, or null when the file was absent.
	public byte[] read() throws IOException {
		if (input == null) {
			return null;
		}
		// The buffer is sized from the length on disk, and reading consumes the stream, so call
		// read once per instance.
		byte[] data = new byte[(int) file.length()];
		new DataInputStream(input).readFully(data);
		return data;
	}

	public byte[] readAll() throws IOException {
		return read();
	}

	public String readString(int offset, int length) throws IOException {
		byte[] data = read();
		if (data == null) {
			return "";
		}
		return new String(data, offset, length);
	}

	public int getLength() {
		return (int) file.length();
	}

	// Replaces the content.
	public void write(byte[] data) throws IOException {
		if (output == null) {
			// On an instance opened for reading, this opens a new stream, which truncates the file
			// before writing.
			output = new FileOutputStream(file);
		}
		output.write(data);
	}

	public void write(String text) throws IOException {
		write(text.getBytes());
	}

	public OutputStream getOutputStream() {
		return output;
	}

	public void close() throws IOException {
		if (input != null) {
			input.close();
		}
		if (output != null) {
			output.close();
		}
	}

	public void delete() {
		file.delete();
	}

	public static void deleteAll() {
		for (File f : MainApplication.getInstance().getFilesDir().listFiles()) {
			if (f.getName().startsWith(PREFIX)) {
				f.delete();
			}
		}
	}
}
