/*
 * Maps @Table model objects to SQLite rows by reflection: DatabaseHelper supplies the open
 * database, the table name and the ColumnAttribute list, while toContentValues and readColumn
 * convert between field values and columns. The public methods are synchronized on the DAO. Writes
 * share private insert and insertOrUpdate helpers that work on a database already open, and the
 * list variants wrap those helpers in one transaction. The key used by the ByPrimaryKey methods
 * comes from primaryKeyWhere, built from the columns flagged primary.
 */
package com.telmerex.globalLibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes @Table models through DatabaseHelper. Each call opens the database, does its
 * work and closes it again. Every write to a table is announced with notifyChange on
 * getContentPresolverUri(context, modelClass), so ContentObservers see each change.
 */
public class DefaultDAO {
	/**
	 * Kept for the content resolver that notifyChange uses.
	 */
	private Context mContext;
	private DatabaseHelper helper;

	public DefaultDAO(Context context) {
		mContext = context;
		helper = new DatabaseHelper(context);
	}

	public static Uri getContentPresolverUri(Context context, Class<?> modelClass) {
		return Uri.parse("content://" + context.getPackageName() + "/" + DatabaseHelper.getTableName(modelClass));
	}

	/**
	 * The caller closes the returned database.
	 */
	public SQLiteDatabase getWritableDataBase(Class<?> modelClass) {
		return helper.getWritableDatabase(modelClass);
	}

	/**
	 * The new row id is also written into the model's autoincrement field.
	 */
	public synchronized long insert(Object model) {
		SQLiteDatabase db = helper.getWritableDatabase(model.getClass());
		long rowId = insert(db, model);
		// Observers are notified only after the database has been closed.
		db.close();
		notifyChange(model.getClass());
		return rowId;
	}

	public synchronized void insertList(List<?> list) {
		// A null or empty list does nothing and sends no notification.
		if (list == null || list.isEmpty())
			return;
		// The first element's class picks the database to open and the change to announce; each
		// element's own class still names the table it is written to.
		Class<?> modelClass = list.get(0).getClass();
		SQLiteDatabase db = helper.getWritableDatabase(modelClass);
		// One transaction for the whole list, so an insert that throws undoes them all; an insert
		// that only returns -1 does not throw and leaves the rest in place.
		db.beginTransaction();
		try {
			for (Object model : list) {
				insert(db, model);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		notifyChange(modelClass);
	}

	/**
	 * Writes the named columns (all columns but the autoincrement one when null) of the model into
	 * every row that matches.
	 */
	public synchronized int update(Object model, String[] columns, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = helper.getWritableDatabase(model.getClass());
		// A null whereClause updates every row of the table.
		int count = db.update(DatabaseHelper.getTableName(model.getClass()), toContentValues(model, columns), whereClause, whereArgs);
		db.close();
		notifyChange(model.getClass());
		return count;
	}

	public synchronized int updateByPrimaryKey(Object model) {
		List<String> args = new ArrayList<String>();
		// primaryKeyWhere fills args in the same order as the ? placeholders it writes.
		String where = primaryKeyWhere(model, args);
		return update(model, null, where, args.toArray(new String[args.size()]));
	}

	public synchronized int deleteByPrimaryKey(Object model) {
		List<String> args = new ArrayList<String>();
		String where = primaryKeyWhere(model, args);
		return delete(model.getClass(), where, args.toArray(new String[args.size()]));
	}

	public synchronized int delete(Class<?> modelClass, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = helper.getWritableDatabase(modelClass);
		// Passing "1" instead of null still removes every row, and SQLite then returns the number
		// of rows removed.
		int count = db.delete(DatabaseHelper.getTableName(modelClass), whereClause == null ? "1" : whereClause, whereArgs);
		db.close();
		notifyChange(modelClass);
		return count;
	}

	public synchronized void executeSQL(String sql) {
		// Uses the helper's no-argument getWritableDatabase, so no model table is named, and no
		// change notification is sent.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			// The failure is printed and rethrown; finally still closes the database.
			throw e;
		} finally {
			db.close();
		}
	}

	public <T> ArrayList<T> queryToModel(Class<T> modelClass, boolean distinct, String selection, String[] selectionArgs,
			String orderBy) {
		// No limit, so every matching row is returned.
		return queryToModel(modelClass, distinct, selection, selectionArgs, orderBy, null);
	}

	public synchronized <T> ArrayList<T> queryToModel(Class<T> modelClass, boolean distinct, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		ArrayList<T> result = new ArrayList<T>();
		List<ColumnAttribute> columns = helper.getTableColumn(modelClass);
		SQLiteDatabase db = helper.getReadableDatabase(modelClass);
		// Null columns select all columns, so each ColumnAttribute is looked up by name below.
		Cursor cursor = db.query(distinct, DatabaseHelper.getTableName(modelClass), null, selection, selectionArgs, null, null,
				orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				// modelClass needs an accessible no-argument constructor; otherwise newInstance
				// fails, and the error surfaces as a RuntimeException.
				T model = modelClass.newInstance();
				for (ColumnAttribute column : columns) {
					int index = cursor.getColumnIndex(column.name);
					// Columns absent from the result are skipped, and the field keeps the value
					// the constructor gave it.
					if (index >= 0) {
						readColumn(cursor, index, column.field, model);
					}
				}
				result.add(model);
			}
		} catch (Exception e) {
			// Reflection and cursor errors are rethrown unchecked; cursor and database are still
			// closed.
			throw new RuntimeException(e);
		} finally {
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * Updates the rows that match when there are any, otherwise inserts the model. Returns the
	 * number of rows updated, or the new row id.
	 */
	public synchronized long insertOrUpdate(Object model, String[] columns, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = helper.getWritableDatabase(model.getClass());
		// The value is either a row count or a row id, e.g. 1 may mean one row updated or new row
		// id 1.
		long result = insertOrUpdate(db, model, columns, whereClause, whereArgs);
		db.close();
		notifyChange(model.getClass());
		return result;
	}

	/**
	 * Like insertOrUpdate for each model, with the where arguments read from the model's fields
	 * named in fieldNames.
	 */
	public synchronized void insertOrUpdateByField(List<?> list, String[] columns, String whereClause, String[] fieldNames) {
		if (list == null || list.isEmpty())
			return;
		Class<?> modelClass = list.get(0).getClass();
		SQLiteDatabase db = helper.getWritableDatabase(modelClass);
		db.beginTransaction();
		try {
			for (Object model : list) {
				// One where argument per field name, in the order of the ? placeholders in
				// whereClause; e.g. fieldNames {"id"} with an id of 7 gives whereArgs {"7"}.
				String[] whereArgs = new String[fieldNames.length];
				for (int i = 0; i < fieldNames.length; i++) {
					Field field = findField(model.getClass(), fieldNames[i]);
					// String.valueOf turns a null field into the text "null", which then matches
					// only that literal text.
					whereArgs[i] = String.valueOf(field.get(model));
				}
				insertOrUpdate(db, model, columns, whereClause, whereArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// A missing field or an access error stops the loop, and without
			// setTransactionSuccessful the whole batch rolls back.
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
			db.close();
		}
		notifyChange(modelClass);
	}

	private long insertOrUpdate(SQLiteDatabase db, Object model, String[] columns, String whereClause, String[] whereArgs) {
		String table = DatabaseHelper.getTableName(model.getClass());
		Cursor cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
		// Only whether any row matches is used; the query reads all columns just to count them.
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		if (exist) {
			// Matching rows are updated, and the result is how many rows changed.
			return db.update(table, toContentValues(model, columns), whereClause, whereArgs);
		}
		// With no match the model is inserted, and the result is the new row id or -1.
		return insert(db, model);
	}

	private long insert(SQLiteDatabase db, Object model) {
		// Null columns write every field but the autoincrement one, so SQLite assigns the id.
		long rowId = db.insert(DatabaseHelper.getTableName(model.getClass()), null, toContentValues(model, null));
		try {
			for (ColumnAttribute column : helper.getTableColumn(model.getClass())) {
				// rowId -1 means the insert failed, so the key field is left as it was.
				if (column.autoincrement && rowId != -1) {
					if (column.field.getType() == long.class || column.field.getType() == Long.class) {
						column.field.set(model, rowId);
					} else {
						// A key field that is not long gets the id cast to int, which wraps above
						// Integer.MAX_VALUE.
						column.field.set(model, (int) rowId);
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return rowId;
	}

	private String primaryKeyWhere(Object model, List<String> args) {
		StringBuilder where = new StringBuilder();
		try {
			for (ColumnAttribute column : helper.getTableColumn(model.getClass())) {
				// ColumnAttribute sets primary from autoincrement, so this picks the autoincrement
				// columns.
				if (column.primary) {
					if (where.length() > 0) {
						where.append(" and ");
					}
					where.append(column.name).append("=?");
					// E.g. id = 5 gives the where "id=?" and args {"5"}; two key columns give "a=?
					// and b=?".
					args.add(String.valueOf(column.field.get(model)));
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// A model without a key column matches no row, rather than every row of its table.
		return where.length() > 0 ? where.toString() : "0";
	}

	private ContentValues toContentValues(Object model, String[] columns) {
		ContentValues values = new ContentValues();
		try {
			for (ColumnAttribute column : helper.getTableColumn(model.getClass())) {
				// With columns null, only autoincrement columns are skipped; otherwise only the
				// named columns are kept, compared exactly, case included.
				if (columns == null ? column.autoincrement : !contains(columns, column.name)) {
					continue;
				}
				Object value = column.field.get(model);
				if (value == null) {
					// Null values are written as SQL NULL rather than skipped.
					values.putNull(column.name);
				} else if (value instanceof String) {
					values.put(column.name, (String) value);
				} else if (value instanceof Integer) {
					values.put(column.name, (Integer) value);
				} else if (value instanceof Long) {
					values.put(column.name, (Long) value);
				} else if (value instanceof Boolean) {
					values.put(column.name, (Boolean) value);
				} else if (value instanceof Short) {
					values.put(column.name, (Short) value);
				} else if (value instanceof Byte) {
					values.put(column.name, (Byte) value);
				} else if (value instanceof Float) {
					values.put(column.name, (Float) value);
				} else if (value instanceof Double) {
					values.put(column.name, (Double) value);
				} else {
					// Any other type is stored as its toString text, matching the TEXT type
					// ColumnAttribute gives it.
					values.put(column.name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return values;
	}

	private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
		// Searches the class, then each superclass, for a declared field of any visibility.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Last try is a public field by that name, which throws NoSuchFieldException when none
		// exists.
		return type.getField(name);
	}

	private static boolean contains(String[] columns, String name) {
		for (String column : columns) {
			if (column.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static void readColumn(Cursor cursor, int index, Field field, Object model) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			// NULL leaves primitive fields unchanged, since a primitive can't hold null.
			if (!type.isPrimitive()) {
				field.set(model, null);
			}
		} else if (type == String.class) {
			field.set(model, cursor.getString(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(model, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(model, cursor.getLong(index));
		} else if (type == boolean.class || type == Boolean.class) {
			// Booleans are stored as integers, so any nonzero value reads as true.
			field.set(model, cursor.getInt(index) != 0);
		} else if (type == short.class || type == Short.class) {
			field.set(model, cursor.getShort(index));
		} else if (type == byte.class || type == Byte.class) {
			// Read as an int and cast, so values outside -128..127 wrap.
			field.set(model, (byte) cursor.getInt(index));
		} else if (type == float.class || type == Float.class) {
			field.set(model, cursor.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			// Fields of any other type are not set from the cursor.
			field.set(model, cursor.getDouble(index));
		}
	}

	private void notifyChange(Class<?> modelClass) {
		// The null observer means no registered ContentObserver on the URI is left out.
		mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass), null);
	}
}
