package com.cyrorel.amazon.iap;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of Amazon receipts (SQLite): receipt id, user id and status. A receipt is recorded
 * once; its status moves only from the expected state, so a receipt delivered twice is granted
 * once.
 */
public class PurchaseDataSource {
	private static final String TABLE = "purchases";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;

	public PurchaseDataSource(Context context) {
		helper = new SQLiteOpenHelper(context, "amazon_iap_purchases.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (receipt_id TEXT PRIMARY KEY, user_id TEXT, status TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/** Records a receipt; a receipt already recorded keeps its status. */
	public boolean createPurchase(String receiptId, String userId, PurchaseStatus status) {
		ContentValues values = new ContentValues();
		values.put("receipt_id", receiptId);
		values.put("user_id", userId);
		values.put("status", status.name());
		return database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/** Moves the receipt from one status to another; false when it was not in the first one. */
	public boolean updatePurchaseStatus(String receiptId, PurchaseStatus from, PurchaseStatus to) {
		ContentValues values = new ContentValues();
		values.put("status", to.name());
		return database.update(TABLE, values, "receipt_id = ? AND status = ?",
				new String[] { receiptId, from.name() }) == 1;
	}
}
