/*
 * Stand-in for the afinal library (not available here): a small replacement of the FinalDb ORM,
 * storing rows of plain entity classes in SQLite (android.database.sqlite). Each class gets one
 * table, named after the class, with a column for each of its declared fields of a simple type
 * (String, the number types, boolean, java.util.Date). The key column is "id": the entity's
 * field named id (a number is an INTEGER PRIMARY KEY AUTOINCREMENT, given back to the object by
 * save when it was 0; a String id is a TEXT PRIMARY KEY the entity sets itself). The where and
 * orderBy strings the callers give are used as the SQL they are; values go in as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
	private static final Map<String, FinalDb> OPEN = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> checked = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb finalDb = OPEN.get(dbName);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			OPEN.put(dbName, finalDb);
		}
		return finalDb;
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		ContentValues values = toValues(entity);
		Field id = idField(clazz);
		boolean generated = id != null && isNumber(id.getType())
				&& (values.get("id") == null || values.getAsLong("id") == 0);
		if (generated)
			values.remove("id");
		// Unlike afinal, whose plain save leaves the entity's id as it was (only its saveBindId
		// writes the new id back), this save stores the generated row id in a number id field that
		// was 0 or null.
		long rowId = db.insertOrThrow(table(clazz), null, values);
		if (generated)
			set(entity, id, rowId);
	}

	public void update(Object entity) {
		Class<?> clazz = entity.getClass();
		ContentValues values = toValues(entity);
		values.remove("id");
		db.update(table(clazz), values, "id=?", new String[] { String.valueOf(idValue(entity)) });
	}

	public void delete(Object entity) {
		deleteById(entity.getClass(), idValue(entity));
	}

	public void deleteById(Class<?> clazz, Object id) {
		db.delete(table(clazz), "id=?", new String[] { String.valueOf(id) });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(table(clazz), strWhere, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "id=?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, strWhere, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		return query(clazz, strWhere, null, orderBy);
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, where, args, null, null, orderBy);
		try {
			List<Field> fields = fields(clazz);
			while (c.moveToNext()) {
				T entity = newInstance(clazz);
				for (Field f : fields) {
					int col = c.getColumnIndex(f.getName());
					if (col >= 0 && !c.isNull(col))
						set(entity, f, read(c, col, f.getType()));
				}
				list.add(entity);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The table of clazz, made on its first use. */
	private synchronized String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_').replace('$', '_');
		if (checked.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			Field id = idField(clazz);
			sql.append(id != null && id.getType() == String.class ? "id TEXT PRIMARY KEY"
					: "id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(clazz)) {
				if (!f.getName().equals("id"))
					sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
			}
			db.execSQL(sql.append(')').toString());
		}
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
						&& columnType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	/**
	 * Here the key is found only by the field name id. afinal also accepts a field marked with its
	 * Id annotation, or a field named _id.
	 */
	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id"))
				return f;
		}
		return null;
	}

	private static Object idValue(Object entity) {
		Field id = idField(entity.getClass());
		if (id == null)
			throw new IllegalArgumentException(entity.getClass().getName() + " has no id field");
		try {
			return id.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String columnType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class || t == Date.class)
			return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		return null;
	}

	private static boolean isNumber(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static ContentValues toValues(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				Object v = f.get(entity);
				String k = f.getName();
				if (v == null)
					values.putNull(k);
				else if (v instanceof String)
					values.put(k, (String) v);
				else if (v instanceof Boolean)
					values.put(k, (Boolean) v ? 1 : 0);
				else if (v instanceof Date)
					values.put(k, ((Date) v).getTime());
				else if (v instanceof Float || v instanceof Double)
					values.put(k, ((Number) v).doubleValue());
				else
					values.put(k, ((Number) v).longValue());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static Object read(Cursor c, int col, Class<?> t) {
		if (t == String.class)
			return c.getString(col);
		if (t == int.class || t == Integer.class)
			return c.getInt(col);
		if (t == long.class || t == Long.class)
			return c.getLong(col);
		if (t == short.class || t == Short.class)
			return c.getShort(col);
		if (t == boolean.class || t == Boolean.class)
			return c.getInt(col) != 0;
		if (t == float.class || t == Float.class)
			return c.getFloat(col);
		if (t == double.class || t == Double.class)
			return c.getDouble(col);
		return new Date(c.getLong(col));
	}

	private static void set(Object entity, Field f, Object value) {
		try {
			if (value instanceof Long && (f.getType() == int.class || f.getType() == Integer.class))
				value = ((Long) value).intValue();
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot make a " + clazz.getName(), e);
		}
	}
}
