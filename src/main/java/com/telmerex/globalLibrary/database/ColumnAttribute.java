package com.telmerex.globalLibrary.database;

import com.telmerex.globalLibrary.database.annotation.Column;

import java.lang.reflect.Field;

/**
 * One @Column field of a table class: its column name (the field name), SQL type and key flags.
 * An autoincrement column is the table's primary key.
 */
public class ColumnAttribute {
	public Field field;
	public String name;
	public String type;
	public boolean primary;
	public boolean autoincrement;
	public int length;
	public String defaultValue;

	public ColumnAttribute(Field field, Column column) {
		this.field = field;
		field.setAccessible(true);
		name = field.getName();
		autoincrement = column.autoincrement();
		primary = autoincrement;
		Class<?> fieldType = field.getType();
		if (fieldType == int.class || fieldType == Integer.class || fieldType == long.class || fieldType == Long.class
				|| fieldType == short.class || fieldType == Short.class || fieldType == byte.class || fieldType == Byte.class
				|| fieldType == boolean.class || fieldType == Boolean.class) {
			type = "INTEGER";
		} else if (fieldType == float.class || fieldType == Float.class || fieldType == double.class || fieldType == Double.class) {
			type = "REAL";
		} else {
			type = "TEXT";
		}
	}
}
