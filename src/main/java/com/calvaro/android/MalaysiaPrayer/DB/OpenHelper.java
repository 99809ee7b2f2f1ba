/*
 * Gives read-only access to the prayer database kept under the app's database path. createDataBase
 * copies the bundled asset there when no file exists yet, openDataBase opens that copy and close
 * releases it, so createDataBase has to run first on a fresh install.
 */
package com.calvaro.android.MalaysiaPrayer.DB;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the database shipped in assets to the app's database path on first use and opens it.
 */
public class OpenHelper {

	public static final String DB_NAME = "malaysiaprayer.db";

	private Context mContext;
	private SQLiteDatabase mDataBase;

	public OpenHelper(Context context) {
		mContext = context;
	}

	public void createDataBase() throws IOException {
		File dbFile = mContext.getDatabasePath(DB_NAME);
		// An existing file is left as it is, so the copy happens only once.
		if (dbFile.exists())
			return;
		dbFile.getParentFile().mkdirs();
		InputStream in = mContext.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0)
				out.write(buffer, 0, length);
		} finally {
			// The finally block closes both streams even when a read or a write throws.
			out.close();
			in.close();
		}
	}

	public SQLiteDatabase openDataBase() throws SQLException {
		mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		return mDataBase;
	}

	public void close() {
		if (mDataBase != null)
			mDataBase.close();
	}
}
