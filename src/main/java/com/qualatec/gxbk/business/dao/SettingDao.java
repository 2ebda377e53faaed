/*
 * Stores key-value settings in T_SETTING_RECORD, keyed by the pair of module number and item
 * number. The constructor passes a composite PRIMARY KEY constraint to the base createTable, which
 * appends it after the columns. Because of that key, replaceSettingData keeps at most one value
 * per pair and replaces any earlier row. querySettingValue reads a value back, and the
 * image-display methods fix the pair to NETWORK and IMAGEDISPLAY.
 */
package com.qualatec.gxbk.business.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingDao extends SqliteBaseDao {
	private String tableName="T_SETTING_RECORD";
	public SettingDao(Context context) {
		super(context);
		createTable(tableName, columns,"PRIMARY KEY(MODULE_NO,ITEM_NO)");
	}
	
	private Map<String,String> columns = new LinkedHashMap<String,String>(){
		private static final long serialVersionUID = 8994994361246506606L;
		{
			put("MODULE_NO", "VARCHAR");
			put("ITEM_NO", "VARCHAR");
			put("ITEM_VALUE", "VARCHAR");
		}
	};
	/**
	 * 添加设置参数到表中
	 * @param module_No
	 * @param item_No
	 * @param item_Value
	 * @return
	 */
	public long replaceSettingData (String module_No,String item_No,String item_Value) {
		ContentValues contentValue= new ContentValues();
		contentValue.put("MODULE_NO", module_No);
		contentValue.put("ITEM_NO", item_No);
		contentValue.put("ITEM_VALUE", item_Value);
		long returnVal = replaceData(tableName, contentValue);
		return returnVal;
	}


	/**
	 * 获取配置项的值
	 * @param module_No
	 * @param item_No
	 * @return
	 */
	public String querySettingValue(String module_No,String item_No) {
		String settingValue = null;
		Cursor cursor = queryData(tableName, columns.keySet().toArray(new String[0])
				, "MODULE_NO=? and ITEM_NO=?", new String[]{module_No,item_No}, null);
		if(cursor.moveToNext()) {
			// Index 2 is ITEM_VALUE in the columns order; the result stays null when no row
			// matches the pair.
			settingValue = cursor.getString(2);
		}
		cursor.close();

		return settingValue;
	}

	/**
	 * 获取网络设置的值
	 */
	public String queryImageDisplayValue(){
		return querySettingValue("NETWORK","IMAGEDISPLAY");
	}

	/**
	 * 添加网络设置参数到表中
	 */
	public long replaceImageDisplayValue(String settingValue){
		return replaceSettingData("NETWORK","IMAGEDISPLAY",settingValue);
	}
}
