/*
 * Logs update events per module in the T_UPDATE_RECORD SQLite table and reads one back by module
 * number. The constructor creates the table if it is absent. insertUpdateData stamps the caller's
 * pojo with a generated id and the current time before inserting it. queryUpdateData maps the
 * first matching row back into a pojo.
 */
package com.qualatec.gxbk.business.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.qualatec.gxbk.business.pojo.UpdateDataPojo;
import com.qualatec.gxbk.business.util.RequestIdGen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据更新记录数据库操作DAO
 */
public class DataUpdateDao extends SqliteBaseDao {
    private String tableName = "T_UPDATE_RECORD";


    public DataUpdateDao(Context context) {
        super(context);
        createTable(tableName, columns);
    }

    private Map<String, String> columns = new LinkedHashMap<String, String>() {
        private static final long serialVersionUID = 8994994361246506606L;

        {
            put("DATA_ID", "VARCHAR PRIMARY KEY");
            put("MODULE_NO", "VARCHAR");
            put("UPDATE_TIME", "DATE");
        }
    };


    /**
     * 将一条资讯类型的更新记录插入到SQLITE数据库T_UPDATE_RECORD表中（参数为UpdateDataPojo对象）
     *
     * @return long 插入记录的ID
     */
    public long insertUpdateData(UpdateDataPojo upPojo) {

        // The caller's id and time are overwritten, so after the call the pojo holds what was
        // stored. Each insert gets a new DATA_ID, so one module can gather several rows.
        upPojo.setData_Id(RequestIdGen.getRequestId());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        upPojo.setUpdate_Time(formatter.format(Calendar.getInstance().getTime()));

        ContentValues contentValue = new ContentValues();
        contentValue.put("DATA_ID", upPojo.getData_Id());
        contentValue.put("MODULE_NO", upPojo.getModule_No());
        contentValue.put("UPDATE_TIME", upPojo.getUpdate_Time());

        // insertOrThrow throws on failure rather than returning -1.
        long returnVal = insertData(tableName, contentValue);
        return returnVal;
    }

    /**
     * 从SQLITE数据库T_UPDATE_RECORD表中查询一条该类型记录（参数为类型编号）
     *
     * @return UpdateDataPojo
     */
    public UpdateDataPojo queryUpdateData(String moduleNo) {
        UpdateDataPojo pojo = null;

        Cursor cursor = queryData(tableName, columns.keySet().toArray(new String[0]), "MODULE_NO = ?", new String[]{moduleNo}, null);

        // No order is given, so for a module with several rows this yields whichever row SQLite
        // returns first. The result is null when no row matches.
        pojo = this.readObjectFromCursor(cursor);
        cursor.close();

        return pojo;


    }

    private UpdateDataPojo readObjectFromCursor(Cursor cursor) {
        UpdateDataPojo pojo = null;
        if (cursor.moveToNext()) {
            pojo = new UpdateDataPojo();
            // Indices 0 to 2 follow the columns map order DATA_ID, MODULE_NO, UPDATE_TIME.
            pojo.setData_Id(cursor.getString(0));
            pojo.setModule_No(cursor.getString(1));
            pojo.setUpdate_Time(cursor.getString(2));
        }
        return pojo;
    }


}
