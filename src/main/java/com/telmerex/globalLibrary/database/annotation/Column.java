/*
 * Runtime annotation marking a field as a table column; ColumnAttribute makes an autoincrement
 * column the primary key.
 */
package com.telmerex.globalLibrary.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	boolean autoincrement() default false;
}
