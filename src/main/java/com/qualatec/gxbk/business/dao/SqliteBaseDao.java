package com.qualatec.gxbk.business.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualatec.gxbk.R;

import java.util.Map;
import java.util.Set;

public class SqliteBaseDao {
	private SQLiteDatabase sqliteDB;
	/**
	 * 使用指定名称的数据库文件
	 * @param context
	 * @param dbname
	 */
	public SqliteBaseDao(Context context,String dbname) {
		sqliteDB = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
	}
	/**
	 * 使用当前应用默认的数据库文件
	 * @param context
	 */
	public SqliteBaseDao(Context context) {
		// Each DAO instance opens its own handle on the app's database file, and close() releases
		// it.
		sqliteDB = context.openOrCreateDatabase(context.getString(R.string.dbname), Context.MODE_PRIVATE, null);
	}
	/**
	 * 添加数据
	 * @param table
	 * @param values
	 */
	public long insertData(String table,ContentValues values) {
		// Throws SQLException on a constraint failure instead of returning -1; otherwise returns
		// the new row ID.
		return sqliteDB.insertOrThrow(table,null,values);
	}
	/**
	 * 添加或替换数据
	 * @param table
	 * @param values
	 * @return
	 */
	public long replaceData(String table,ContentValues values) {
		// On a key conflict the old row is deleted and the new one inserted, so columns missing
		// from values do not keep their old contents.
		return sqliteDB.replaceOrThrow(table,null,values);
	}
	/**
	 * 更新数据
	 * @param table
	 * @param values ContentValues封装的新值
	 * @param whereClause
	 * @param whereArgs
	 */
	public long updateData(String table,ContentValues values,String whereClause,String[] whereArgs) {
		return sqliteDB.update(table, values, whereClause, whereArgs);
	}
	/**
	 * 删除指定数据库表中的数据
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 */
	public long deleteData(String table,String whereClause,String[] whereArgs) {
		// Returns the number of rows deleted. A null whereClause deletes every row.
		return sqliteDB.delete(table, whereClause, whereArgs);
	}
	/**
	 * 原始查询方式
	 * @param sql
	 * @return
	 */
	public Cursor queryData(String sql,String[] args) {
		return sqliteDB.rawQuery(sql, args);
	}
	/**
	 * 组合方式查询
	 * @param table
	 * @param columns 返回的字段
	 * @param selection where子句，即查询条件
	 * @return
	 */
	public Cursor queryData(String table,String[] columns,String selection,String[] selectionArgs,String orderBy) {
		// DISTINCT with no limit, so identical selected rows collapse into one.
		return sqliteDB.query(true,table, columns, selection, selectionArgs, null, null, orderBy,null);
	}
	/**
	 * 创建表
	 * @param table 表名
	 * @param columns 字段名和字段类型集合
	 */
	public void createTable(String table,Map<String,String> columns) {
		// Because of IF NOT EXISTS, adding a column to a map does not change a table that already
		// exists.
		String tableSchema = "CREATE TABLE IF NOT EXISTS "+table+" (";
		Set<String> keySet = columns.keySet();
		for(String key:keySet) {
			tableSchema+=key+" "+columns.get(key)+",";
		}
		// Drops the trailing comma. With an empty map this cuts the "(" instead, and execSQL
		// throws.
		tableSchema=tableSchema.substring(0,tableSchema.length()-1);
		tableSchema+=")";
		sqliteDB.execSQL(tableSchema);
	}
	
	/**
	 * 创建表
	 * @param table
	 * @param columns
	 * @param constraintKey 表约束
	 */
	public void createTable(String table,Map<String,String> columns,String constraintKey) {
		String tableSchema = "CREATE TABLE IF NOT EXISTS "+table+" (";
		Set<String> keySet = columns.keySet();
		for(String key:keySet) {
			tableSchema+=key+" "+columns.get(key)+",";
		}
		// The constraint follows the last column's comma, so no trimming is needed here.
		tableSchema+=constraintKey;
		tableSchema+=")";
		sqliteDB.execSQL(tableSchema);
	}
	
	public void close() {
		sqliteDB.close();
	}
}
