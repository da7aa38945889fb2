package com.miribex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * An id made once per install: a random UUID written to the INSTALLATION file on first use and
 * read back from it after.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	public synchronized String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			RandomAccessFile in = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			return new String(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
