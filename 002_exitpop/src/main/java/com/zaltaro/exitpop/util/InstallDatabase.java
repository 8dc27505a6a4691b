package com.zaltaro.exitpop.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltaro.exitpop.net.AdItem;

/** The ads chosen for download, for the download service to read back. */
public class InstallDatabase extends SQLiteOpenHelper {
	/**
	 * This order matches the fields in insertAd and the cursor indexes in getAd; change all three
	 * together.
	 */
	private static final String[] COLUMNS = {"adid", "name", "icon", "intro", "package", "fileurl", "bigpic"};
	private final Context context;

	private InstallDatabase(Context context, String name) {
		// Version 1 with an empty onUpgrade: raising the version would leave the old table as it
		// is.
		super(context, name, null, 1);
		this.context = context;
	}

	public static InstallDatabase open(Context context, String name) {
		return new InstallDatabase(context, name);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT, adid TEXT, name TEXT, icon TEXT,"
				+ " intro TEXT, package TEXT, fileurl TEXT, bigpic TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Whether the package is installed on the device. */
	public boolean isInstalled(String packageName) {
		try {
			// Flag 0 asks for no extra info; only whether this throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public long insertAd(AdItem ad) {
		ContentValues values = new ContentValues();
		String[] fields = {ad.id, ad.name, ad.icon, ad.intro, ad.packageName, ad.fileUrl, ad.bigPic};
		for (int i = 0; i < COLUMNS.length; i++) {
			values.put(COLUMNS[i], fields[i]);
		}
		long row = getWritableDatabase().insert("ads", null, values);
		// Each call opens and closes the database, so no connection stays open between calls.
		close();
		return row;
	}

	/** The ad last recorded under this id, or null. */
	public AdItem getAd(String adId) {
		Cursor c = getReadableDatabase().query("ads", COLUMNS, "adid = ?", new String[] {adId},
				null, null, "_id DESC", "1");
		AdItem ad = null;
		if (c.moveToFirst()) {
			ad = new AdItem();
			ad.id = c.getString(0);
			ad.name = c.getString(1);
			ad.icon = c.getString(2);
			ad.intro = c.getString(3);
			ad.packageName = c.getString(4);
			ad.fileUrl = c.getString(5);
			ad.bigPic = c.getString(6);
		}
		c.close();
		close();
		return ad;
	}
}
