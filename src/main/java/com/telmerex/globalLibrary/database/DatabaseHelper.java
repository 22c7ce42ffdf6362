/*
 * Maps classes annotated with @Table to SQLite tables and records each table's schema version in a
 * separate TableInfo table. Settings for database name, version, auto-create and class filter come
 * first from a static map filled through setDatabaseConfig, then from the app manifest's
 * meta-data, then from defaults. Entity classes are found by scanning the installed APK's dex
 * entries, and table names and column lists are cached per class in static maps. Callers open the
 * database through getWritableDatabase(Class) or getReadableDatabase(Class). Those methods first
 * drop and rebuild the class's table when it is missing or its stored version is below the
 * annotation's version.
 */
package com.telmerex.globalLibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DatabaseHelper extends SQLiteOpenHelper {
    //数据库配置名称
    public final static String DB_NAME = "DB_NAME";
    //数据库版本
    public final static String DB_VERSION = "DB_VERSION";
    //是否自动创建表
    public final static String AUTOCREATE = "AUTOCREATE";
    //创建表的过滤正则表达式
    public final static String DB_FILTER = "DB_FILTER";

    //表存在SQL
    private static final String TABLE_EXIST_SQL = "select count(*) from sqlite_master where type='table' and name='%s'";

    /**
     * Used later for meta-data lookups and the dex scan in onCreate and onUpgrade.
     */
    private Context mContext;
    //所有配置
    private static final Map<String,Object> cfgMap = new HashMap<String,Object>();
    //所有的Annotation类
    private static List<Class<?>> allEntityClasses;
    //表属性缓存Map
    private static Map<Class<?>,List<ColumnAttribute>> tableAttributes = new HashMap<Class<?>, List<ColumnAttribute>>();
    //表名缓存Map
    private static Map<Class<?>,String> tableNameMap = new HashMap<Class<?>, String>();
    //是否创建表缓存
    private final static HashSet<String> CREATE_TABLE_NAME = new HashSet<String>();

    /**
     * 设置数据配置
     * @param cfgName 配置名称
     * @param value 配置值
     */
    public static void setDatabaseConfig(String cfgName,Object value){
        // The name and version are read inside the constructor, so values for DB_NAME and
        // DB_VERSION only take effect for helpers constructed after this call. The map and caches
        // are static and shared by every instance.
        cfgMap.put(cfgName,value);
    }

    /**
     * 获取数据库配置
     * @param cfgName 配置名称
     */
    public static Object getDatabaseConfig(String cfgName){
        Object result = null;
        if(cfgMap.containsKey(cfgName)){
            result = cfgMap.get(cfgName);
        }
        return result;
    }
    public DatabaseHelper(Context context) {
        // getDbName and getDbVersion are static because they run as arguments to super(), before
        // any instance field is set.
        super(context,getDbName(context),null /*cursor factory*/,getDbVersion(context));
        this.mContext = context;
    }

    /**
     * 获取数据库名称
     */
    protected static String getDbName(Context mContext){
        // Fallback order, for example: no config entry and no DB_NAME meta-data gives
        // "application.db".
        String dbName = null;
        if(getDatabaseConfig(DB_NAME)!=null){
            dbName = getDatabaseConfig(DB_NAME).toString();
        }
        if(TextUtils.isEmpty(dbName)){
            Bundle metaData = getAppMetaData(mContext);
            if(metaData == null){
                dbName = null;
            }else{
                dbName = metaData.getString(DB_NAME);
            }
        }
        if(TextUtils.isEmpty(dbName)){
            dbName = "application.db";
        }
        return dbName;
    }

    private static Bundle getAppMetaData(Context mContext) {
        Bundle metaData = null;
        try{
            // On NameNotFoundException the stack trace is printed and null is returned; callers
            // treat null as "no meta-data settings".
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);
            metaData = applicationInfo.metaData;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * 获取数据库版本
     */
    private static int getDbVersion(Context mContext){
        // Only an Integer config value counts. For example, the String "3" is ignored and the
        // meta-data is read instead. getInt yields 0 for a missing key, so the version then falls
        // to 1.
        int dbVersion = -1;
        Object cfgVal = getDatabaseConfig(DB_VERSION);
        if(cfgVal instanceof Integer){
            dbVersion = Integer.parseInt(cfgVal.toString());
        }
        if(dbVersion <= 0){
            Bundle metaData = getAppMetaData(mContext);
            if(metaData == null){
                dbVersion = 0;
            }else{
                dbVersion = metaData.getInt(DB_VERSION);
            }
        }
        if(dbVersion <=0){
            dbVersion = 1;
        }
        return dbVersion;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every entity table is dropped regardless of its own version, so its rows are lost.
        // onCreate then recreates them only when auto-create is on.
        List<Class<?>> tables = getAllEntityClass(mContext);
        for(Class<?> table:tables){
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + getTableName(table));
        }
        onCreate(sqLiteDatabase);
    }

    /**
     * 获取所有使用Annotation 的Class
     */
    private List<Class<?>> getAllEntityClass(Context context) {
        // The scan result is cached statically for the process even when it is empty. If the scan
        // throws, whatever was collected before the failure is what gets cached.
        if(allEntityClasses != null) return allEntityClasses;
        List<Class<?>> classes = new ArrayList<Class<?>>();
        DexFile dexfile = null;
        try {
            String filterStr =null;
            if(getDatabaseConfig(DB_FILTER)!=null){
                filterStr = getDatabaseConfig(DB_FILTER).toString();
            }
            if(filterStr == null){
                Bundle appMetaData = getAppMetaData(context);
                if(appMetaData == null){
                    filterStr = null;
                }else{
                    filterStr = appMetaData.getString(DB_FILTER);
                }
            }

            Pattern filter = null;
            // find() matches anywhere in the class name, so a filter like "model" keeps every
            // class whose fully qualified name contains it.
            if(filterStr != null && filterStr.trim().length() != 0){
                filter = Pattern.compile(filterStr);
            }
            String packageCodePath = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0).sourceDir;
            dexfile = new DexFile(packageCodePath);
            Enumeration<String> entries = dexfile.entries();
            while (entries.hasMoreElements()) {
                String nextElement = entries.nextElement();
                // Entries starting with "android" are skipped before any class loading happens.
                if(nextElement.startsWith("android")) continue;
                if(filter == null || filter.matcher(nextElement).find()){
                    // initialize=true runs static initializers of every class that passes the
                    // filter. Any Throwable while loading ends the whole scan through the outer
                    // catch, leaving only the classes found so far.
                    Class<?> tmp_class = Class.forName(nextElement,true,context.getClass()
                            .getClassLoader());
                    if(tmp_class!=null && tmp_class.getAnnotation(Table.class) != null){
                        classes.add(tmp_class);
                    }
                }
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }finally {
            if(dexfile != null){
                try {
                    dexfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        allEntityClasses = classes;
        return allEntityClasses;
    }

    /**
     * 获取表名称
     * @param tableClass 表Class
     * @return 表名
     */
    public static String getTableName(Class<?> tableClass){
        String tableName = null;
        if(tableNameMap.containsKey(tableClass)){
            tableName = tableNameMap.get(tableClass);
        }
        // Classes without @Table return null and are not cached. A blank annotation name falls
        // back to the simple class name, for example @Table(name="") on Song gives "Song".
        if(TextUtils.isEmpty(tableName)){
            Table table = tableClass.getAnnotation(Table.class);
            if(table != null){
                tableName = table.name();
                if(tableName == null || tableName.trim().length() <= 0){
                    tableName = tableClass.getSimpleName();
                }
                tableNameMap.put(tableClass,tableName);
            }
        }
        return tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // With auto-create off, nothing is created when the file is first made; tables appear
        // later through createTable when a class-based accessor is used.
        if(!isAutoCreateTable(mContext)) return ;

        List<Class<?>> allEntityClass = getAllEntityClass(mContext);
        for(Class<?> tmpClass:allEntityClass){
            String createTable = getTableCreateSql(tmpClass);
            if(!TextUtils.isEmpty(createTable)){
                sqLiteDatabase.execSQL(createTable);
                // The database being created is passed in because calling getWritableDatabase from
                // inside onCreate would re-enter the helper's open.
                saveTableInfo(sqLiteDatabase, tmpClass);
            }
        }
    }

    /**
     * 是否去创建表
     */
    protected static boolean isAutoCreateTable(Context mContext){
        Object cfgVal = getDatabaseConfig(AUTOCREATE);
        if(cfgVal == null){
            Bundle metaData = getAppMetaData(mContext);
            if(metaData != null){
                cfgVal = metaData.getBoolean(AUTOCREATE);
            }else{
                cfgVal = null;
            }
        }
        // The config value must be a Boolean, so a String "true" is rejected. getBoolean on
        // meta-data yields false for a missing key.
        return cfgVal != null && cfgVal instanceof Boolean && Boolean.parseBoolean(cfgVal.toString());
    }
    /**
     * 获取表创建语句
     * @param modelClass 表Class
     * @return 创建表语句
     */
    private String getTableCreateSql(Class<?> modelClass) {
        // Example trace: column a INTEGER primary and column b TEXT length 20 default 'x' give
        // "CREATE TABLE IF NOT EXISTS T(a INTEGER,b TEXT(20) default 'x',PRIMARY KEY(a))". A class
        // with no @Column fields returns null.
        String result = null;
        List<ColumnAttribute> tableColumn = getTableColumn(modelClass);
        if(tableColumn == null || tableColumn.isEmpty()) return result;

        StringBuilder tmp_sql = new StringBuilder();
        //主键数据
        List<String> primarys = new ArrayList<String>();
        boolean find_auto = false;
        for(ColumnAttribute attribute : tableColumn){
            if(tmp_sql.length() > 0){
                tmp_sql.append(",");
            }
            tmp_sql.append(attribute.name).append(" ").append(attribute.type);
            if(attribute.primary){//主键
                primarys.add(attribute.name);
            }
            // An autoincrement column declares the primary key inline, and its length and default
            // are not emitted.
            if(attribute.autoincrement){//是否为自动增加
                find_auto = true;
                tmp_sql.append(" PRIMARY KEY AUTOINCREMENT");
            }else{
                if(attribute.length > 0){
                    tmp_sql.append("(").append(attribute.length).append(")");
                }
                if(!TextUtils.isEmpty(attribute.defaultValue)){
                    tmp_sql.append(" default ").append(attribute.defaultValue);
                }
            }
        }
        // The composite PRIMARY KEY clause is added only when some column is primary and no column
        // is autoincrement, because the autoincrement column already carries the table's primary
        // key.
        if(primarys.isEmpty() || find_auto){
            if(tmp_sql.lastIndexOf(",") == tmp_sql.length() -1){
                tmp_sql.deleteCharAt(tmp_sql.length() -1);
            }
        }else{//主键设置
            tmp_sql.append(",PRIMARY KEY(");
            for(String primary:primarys){
                tmp_sql.append(primary).append(",");
            }
            tmp_sql.deleteCharAt(tmp_sql.length() -1);
            tmp_sql.append(")");
        }
        result = "CREATE TABLE IF NOT EXISTS "+getTableName(modelClass) + "("+tmp_sql.toString()+")";
        return result;
    }

    /**
     * 获取表的列属性
     * @param tableClass Class
     */
    public List<ColumnAttribute> getTableColumn(Class<?> tableClass){
        List<ColumnAttribute> result = null;
        if(tableAttributes.containsKey(tableClass)){
            result = tableAttributes.get(tableClass);
        }
        if(result == null){
            if(tableClass == null) return result;
            result = new ArrayList<ColumnAttribute>();
            // Only fields declared on this class are read, so inherited @Column fields are not
            // included.
            Field[] declaredFields = tableClass.getDeclaredFields();
            Column tmp_column = null;
            for(Field field:declaredFields){
                tmp_column = field.getAnnotation(Column.class);
                if(tmp_column != null){
                    result.add(new ColumnAttribute(field,tmp_column));
                }
            }
            // The list is cached even when empty, so a class with no @Column fields never yields a
            // CREATE statement.
            tableAttributes.put(tableClass,result);
        }
        return result;
    }

    /**
     * 保存表信息
     */
    public void saveTableInfo(Class<?> modelClass) {
        // Public variant used after createTable rebuilds a table; it opens its own connection
        // through the TableInfo-aware accessor instead of using a passed-in database.
        String tableName = getTableName(modelClass);
        CREATE_TABLE_NAME.add(tableName);
        if(TextUtils.isEmpty(tableName)) return ;
        String tableInfoName = getTableName(TableInfo.class);
        // Updates the version row if one exists and inserts it otherwise. Each branch takes its
        // own reference on the shared database and releases it.
        if(getExistTableVersion(modelClass) != -1){
            ContentValues update_values = new ContentValues();
            update_values.put("table_version",getTableVersion(modelClass));
            SQLiteDatabase writableDatabase = getWritableDatabase(TableInfo.class);
            writableDatabase.acquireReference();
            writableDatabase.update(tableInfoName,update_values,"table_name=?",new String[]{tableName});
            writableDatabase.close();
        }else{
            ContentValues insertValue = new ContentValues();
            insertValue.put("table_name",tableName);
            insertValue.put("table_version",getTableVersion(modelClass));
            SQLiteDatabase writableDatabase = getWritableDatabase(TableInfo.class);
            writableDatabase.acquireReference();
            writableDatabase.insert(tableInfoName,null,insertValue);
            writableDatabase.close();
        }
    }

    /**
     * 初始化中保存表信息
     */
    private void saveTableInfo(SQLiteDatabase sqLiteDatabase, Class<?> modelClass) {
        String tableName = getTableName(modelClass);
        CREATE_TABLE_NAME.add(tableName);
        if(TextUtils.isEmpty(tableName)) return ;
        // TableInfo's own table is created here because this runs inside onCreate, where
        // createTable cannot be used. The row is updated first and inserted only when no row
        // matched, which keeps one row per table name.
        String infoSql = getTableCreateSql(TableInfo.class);
        if(!TextUtils.isEmpty(infoSql)) sqLiteDatabase.execSQL(infoSql);
        ContentValues values = new ContentValues();
        values.put("table_version",getTableVersion(modelClass));
        if(sqLiteDatabase.update(getTableName(TableInfo.class),values,"table_name=?",new String[]{tableName}) <= 0){
            values.put("table_name",tableName);
            sqLiteDatabase.insert(getTableName(TableInfo.class),null,values);
        }
    }

    public synchronized SQLiteDatabase getWritableDatabase(Class<?> modelClass) {
        //创建表
        synchronized (CREATE_TABLE_NAME) { createTable(modelClass); }
        return getWritableDatabase();
    }

    public synchronized SQLiteDatabase getReadableDatabase(Class<?> modelClass) {
        //创建表
        synchronized (CREATE_TABLE_NAME) { createTable(modelClass); }
        return super.getReadableDatabase();
    }

    /**
     * 创建表
     */
    public void createTable(Class<?> modelClass) {
        String tableName = getTableName(modelClass);
        // A name in the set was already checked or built in this process, so each table is checked
        // at most once per process.
        if(CREATE_TABLE_NAME.contains(tableName)) return ;
        // For this name the version comparison is skipped. The check for every other table goes
        // through getExistTableVersion, which itself calls getReadableDatabase(TableInfo.class)
        // and so reaches createTable again.
        if("exist_table_info".equals(tableName)){
            if(!tableIsExist(tableName)){
                String sql = getTableCreateSql(modelClass);
                if(!TextUtils.isEmpty(sql)){
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    writableDatabase.acquireReference();
                    writableDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
                    writableDatabase.execSQL(sql);
                    writableDatabase.close();
                    CREATE_TABLE_NAME.add(tableName);
                }
            }else{
                CREATE_TABLE_NAME.add(tableName);
            }
        }else{
            // The table is rebuilt unless it exists and its stored version is at least the
            // annotation's version. For example, stored 1 and annotation 2 drops and recreates it,
            // losing rows, and then saveTableInfo records 2. An existing table with no stored row
            // reads -1 and is also rebuilt.
            if(!(tableIsExist(tableName) && getExistTableVersion(modelClass) >= getTableVersion(modelClass))){
                String sql = getTableCreateSql(modelClass);
                if(!TextUtils.isEmpty(sql)){
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    writableDatabase.acquireReference();
                    writableDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
                    writableDatabase.execSQL(sql);
                    writableDatabase.close();
                    saveTableInfo(modelClass);
                }
            }else{
                CREATE_TABLE_NAME.add(tableName);
            }
        }
    }
    /**
     * 判断表是否存在
     * @param tableName 表名称
     */
    public boolean tableIsExist(String tableName) {
        boolean result = false;
        if(TextUtils.isEmpty(tableName)) return result;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try{
            database = getReadableDatabase();
            database.acquireReference();
            // The table name is placed into the SQL text by String.format, not bound as a
            // parameter.
            cursor = database.rawQuery(String.format(TABLE_EXIST_SQL,tableName),null);
            // Only a count above zero counts as existing; any exception is printed and yields
            // false.
            if(cursor.moveToFirst() && cursor.getInt(0)>0){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
            if(database != null){
                database.close();
            }
        }
        return result;
    }

    /**
     * 获取表之前的版本号
     */
    public int getExistTableVersion(Class<?> modelClass) {
        int version = -1;
        String tableName = getTableName(modelClass);
        if(TextUtils.isEmpty(tableName)) return version;
        // Opening through the Class variant makes sure the TableInfo table is present before it is
        // queried.
        SQLiteDatabase database = getReadableDatabase(TableInfo.class);
        database.acquireReference();
        Cursor query = database.query(getTableName(TableInfo.class),new String[]{"table_version"},"table_name=?",new String[]{tableName},null,null,null);
        if(query != null && query.moveToFirst())
            version = query.getInt(query.getColumnIndex("table_version"));
        if(query != null)
            query.close();
        database.close();
        return version;
    }

    /**
     * 获取表版本号，无Table注解时为-1
     */
    public static int getTableVersion(Class<?> tableClass) {
        // Without @Table the result is -1, which is below any stored version createTable compares
        // against.
        int version = -1;
        Table table = tableClass.getAnnotation(Table.class);
        if(table != null){
            version = table.version();
        }
        return version;
    }
}
