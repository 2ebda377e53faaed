/*
 * Caches news items per type in the T_NEWS_INFO SQLite table and serves them back as pojos or as
 * JSON. updateNewsData is the write path: it turns each JSON item into a NewsDataPojo, upserts it
 * through insertNewsData, then calls deleteNewsData so only the newest rows of that type remain.
 * On the read path, queryAllNewsDataList returns the rows of a type ordered by NEWS_TIME
 * descending, and queryDataByType converts that list into a JSONArray. Reads depend on the order
 * of the columns map, because rows are read by index.
 */
package com.qualatec.gxbk.business.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.qualatec.gxbk.business.pojo.NewsDataPojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯信息数据库操作DAO
 */
public class NewsDao extends SqliteBaseDao {
    private String tableName = "T_NEWS_INFO";

    public NewsDao(Context context) {
        super(context);
        // The base class issues CREATE TABLE IF NOT EXISTS, so a changed columns map does not
        // alter a table that already exists.
        createTable(tableName, columns);
    }

    /**
     * Order matters: queryAllNewsDataList reads columns by index in this order, from 0 = NEWS_ID
     * to 13 = CONLLECTION_FLAG.
     */
    private Map<String, String> columns = new LinkedHashMap<String, String>() {
        private static final long serialVersionUID = 8994994361246506606L;

        {
            put("NEWS_ID", "VARCHAR PRIMARY KEY");
            put("NEWS_TITLE", "VARCHAR");
            put("NEWS_CONTENT", "VARCHAR");
            put("NEWS_PIC", "VARCHAR");
            put("NEWS_TIME", "DATETIME");
            put("PRAISE_NUM", "SMALLINT");
            put("STEP_NUM", "SMALLINT");
            put("REVIEW_NUM", "SMALLINT");
            put("CONLLECTION_NUM", "SMALLINT");
            put("NEWS_TYPE", "VARCHAR");
            put("NEWS_AUTHOR", "VARCHAR");
            put("NEWS_URL", "VARCHAR");
            put("EVALUAT_STATE", "CHAR");
            put("CONLLECTION_FLAG", "CHAR");
        }
    };

    /**
     * 将一条资讯类型记录插入到SQLITE数据库T_NEWS_INFO表中（参数为NewsDataPojo对象）
     *
     * @return long 插入记录的ID
     */
    public long insertNewsData(NewsDataPojo newsPojo) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("NEWS_ID", newsPojo.getNews_Id());
        contentValue.put("NEWS_TITLE", newsPojo.getNews_Title());
        contentValue.put("NEWS_CONTENT", newsPojo.getNews_Content());
        contentValue.put("NEWS_PIC", newsPojo.getNews_Pic());
        contentValue.put("NEWS_TIME", newsPojo.getNews_Time());
        contentValue.put("PRAISE_NUM", Integer.valueOf(newsPojo.getPraise_Num()));
        contentValue.put("STEP_NUM", Integer.valueOf(newsPojo.getStep_Num()));
        contentValue.put("REVIEW_NUM", Integer.valueOf(newsPojo.getReview_Num()));
        contentValue.put("CONLLECTION_NUM", Integer.valueOf(newsPojo.getCollection_Num()));
        contentValue.put("NEWS_TYPE", newsPojo.getNews_Type());
        contentValue.put("NEWS_AUTHOR", newsPojo.getNews_Author());
        contentValue.put("NEWS_URL", newsPojo.getNews_Url());
        contentValue.put("EVALUAT_STATE", newsPojo.getEvaluat_Status());
        contentValue.put("CONLLECTION_FLAG", newsPojo.getCollection_Flag());
        // replaceData upserts on NEWS_ID, so an item already stored replaces its whole old row
        // with the pojo's values, including EVALUAT_STATE and CONLLECTION_FLAG. It returns the row
        // id and throws on failure.
        long returnVal = replaceData(tableName, contentValue);

        return returnVal;
    }

    /**
     * 从SQLITE数据库T_NEWS_INFO表中查询该类型所有记录（参数为类型编号）
     *
     * @return List<NewsDataPojo>
     */
    public List<NewsDataPojo> queryAllNewsDataList(String newsType) {
        // Stays null only if queryData yields no cursor; otherwise a list is returned, and it is
        // empty when the type has no rows.
        List<NewsDataPojo> newsList = null;
        // The base queryData runs a DISTINCT query, here filtered by type and sorted newest
        // NEWS_TIME first.
        Cursor cursor = queryData(tableName, columns.keySet().toArray(new String[0]), "NEWS_TYPE = ?", new String[]{newsType}, "NEWS_TIME DESC");
        if (cursor != null) {
            newsList = new ArrayList<NewsDataPojo>();
            while (cursor.moveToNext()) {
                NewsDataPojo newsPojo = new NewsDataPojo();
                // Indices follow the columns map, with EVALUAT_STATE and CONLLECTION_FLAG at 12
                // and 13.
                newsPojo.setNews_Id(cursor.getString(0));
                newsPojo.setNews_Title(cursor.getString(1));
                newsPojo.setNews_Content(cursor.getString(2));
                newsPojo.setNews_Pic(cursor.getString(3));
                newsPojo.setNews_Time(cursor.getString(4));
                newsPojo.setPraise_Num(cursor.getInt(5));
                newsPojo.setStep_Num(cursor.getInt(6));
                newsPojo.setReview_Num(cursor.getInt(7));
                newsPojo.setCollection_Num(cursor.getInt(8));
                newsPojo.setNews_Type(cursor.getString(9));
                newsPojo.setNews_Author(cursor.getString(10));
                newsPojo.setNews_Url(cursor.getString(11));
                newsPojo.setEvaluat_Status(cursor.getString(12));
                newsPojo.setCollection_Flag(cursor.getString(13));

                newsList.add(newsPojo);
            }
            cursor.close();
        }
        return newsList;
    }

    /**
     * 删除存入SQLITE数据库T_NEWS_INFO中的多余记录（参数为某类型保留的记录条数）
     *
     * @return long
     */
    public long deleteNewsData(int sustainedQty, String newsType) {
        // The subquery keeps the newest sustainedQty rows of this type. Only rows of newsType
        // outside that set are deleted. With sustainedQty 0 the set is empty, so every row of the
        // type is deleted. With a negative value SQLite applies no limit, so nothing is deleted.
        String whereClause = "NEWS_ID NOT IN (select NEWS_ID from T_NEWS_INFO where NEWS_TYPE = ? order by NEWS_TIME DESC LIMIT 0," + sustainedQty + ") and NEWS_TYPE = ?";
        // The two bind arguments fill the placeholders in order: the first goes to the subquery's
        // NEWS_TYPE and the second to the outer one. The result is the number of rows deleted.
        long delRecordsNum = deleteData(tableName, whereClause, new String[]{newsType, newsType});
        return delRecordsNum;
    }

    /**
     * 将该类型所有资讯记录从SQLITE数据库T_NEWS_INFO表中获取并封装为JSONArray（参数为NewsDataPojo对象中的NEWS_TYPE字段值）
     *
     * @param newsType String
     * @return JSONArray
     */
    public JSONArray queryDataByType(String newsType) {
        // Always returns an array, empty when the type has no rows, in the same newest-first order
        // as queryAllNewsDataList.
        JSONArray jsonArr = new JSONArray();
        List<NewsDataPojo> newsList = queryAllNewsDataList(newsType);
        if (newsList != null) {
            for (NewsDataPojo newsPojo : newsList) {
                JSONObject jsonObj = new JSONObject();
                try {
                    // putOpt skips null values, so a NULL column leaves its key out of the object
                    // rather than adding a JSON null. NEWS_TYPE and CONLLECTION_NUM are not copied
                    // into the JSON.
                    jsonObj.putOpt("NEWS_ID", newsPojo.getNews_Id());
                    jsonObj.putOpt("NEWS_TITLE", newsPojo.getNews_Title());
                    jsonObj.putOpt("NEWS_AUTHOR", newsPojo.getNews_Author());
                    jsonObj.putOpt("NEWS_PIC", newsPojo.getNews_Pic());
                    jsonObj.putOpt("NEWS_CONTENT", newsPojo.getNews_Content());
                    jsonObj.putOpt("NEWS_TIME", newsPojo.getNews_Time());
                    jsonObj.putOpt("NEWS_URL", newsPojo.getNews_Url());
                    jsonObj.putOpt("PRAISE_NUM", newsPojo.getPraise_Num());
                    jsonObj.putOpt("STEP_NUM", newsPojo.getStep_Num());
                    jsonObj.putOpt("REVIEW_NUM", newsPojo.getReview_Num());
                    jsonObj.putOpt("EVALUAT_STATE", newsPojo.getEvaluat_Status());
                    jsonObj.putOpt("CONLLECTION_FLAG", newsPojo.getCollection_Flag());
                } catch (JSONException e) {
                    // On a JSONException the object is still added, holding the keys put before
                    // the failure.
                    e.printStackTrace();
                }
                jsonArr.put(jsonObj);
            }
        }
        return jsonArr;
    }

    /**
     * 根据传入的JSONObject封装后更新入SQLITE数据库T_NEWS_INFO表中（参数分别为JSON数据、保留的记录条数、类型编号）
     *
     * @param pJsonObj      JSONArray
     * @param sustainedQty  int
     * @param newsType      String
     */
    public void updateNewsData(JSONArray pJsonObj, int sustainedQty, String newsType) {
        // A null or empty array changes nothing, and deleteNewsData is not called either.
        if (pJsonObj != null && pJsonObj.length() > 0) {
            int i = pJsonObj.length();
            // A fresh pojo for every item, so a count it lacks stays 0.
            for (int j = 0; j < i; j++) {
                NewsDataPojo newsPojo = new NewsDataPojo();
                JSONObject jsonObj;
                jsonObj = pJsonObj.optJSONObject(j);
                newsPojo.setNews_Id(jsonObj.optString("NEWS_ID"));
                newsPojo.setNews_Title(jsonObj.optString("NEWS_TITLE"));
                newsPojo.setNews_Content(jsonObj.optString("NEWS_CONTENT"));
                newsPojo.setNews_Pic(jsonObj.optString("NEWS_PIC"));
                newsPojo.setNews_Time(jsonObj.optString("NEWS_TIME"));
                // optString returns "" for a missing key, so a missing count is left at 0. A
                // non-numeric value throws NumberFormatException and ends the method before
                // trimming.
                if(!"".equals(jsonObj.optString("PRAISE_NUM"))) {
                    newsPojo.setPraise_Num(Integer.parseInt(jsonObj.optString("PRAISE_NUM")));
                }
                if(!"".equals(jsonObj.optString("STEP_NUM"))) {
                    newsPojo.setStep_Num(Integer.parseInt(jsonObj.optString("STEP_NUM")));
                }
                if(!"".equals(jsonObj.optString("REVIEW_NUM"))) {
                    newsPojo.setReview_Num(Integer.parseInt(jsonObj.optString("REVIEW_NUM")));
                }
                if(!"".equals(jsonObj.optString("CONLLECTION_NUM"))) {
                    newsPojo.setCollection_Num(Integer.parseInt(jsonObj.optString("CONLLECTION_NUM")));
                }

                // The type comes from the parameter, not from the item, so every row is stored
                // under newsType and is trimmed with that type below.
                newsPojo.setNews_Type(newsType);
                newsPojo.setNews_Author(jsonObj.optString("NEWS_AUTHOR"));
                newsPojo.setNews_Url(jsonObj.optString("NEWS_URL"));
                newsPojo.setEvaluat_Status(jsonObj.optString("EVALUAT_STATE"));
                newsPojo.setCollection_Flag(jsonObj.optString("CONLLECTION_FLAG"));
                // Each item is upserted on its NEWS_ID, so an item sent again refreshes its row
                // instead of adding another.
                insertNewsData(newsPojo);
            }

            // Trimming runs after all inserts, so new and old rows compete for the sustainedQty
            // slots. For example, with sustainedQty 20, 15 stored rows and 10 new distinct ids,
            // there are 25 rows and the 5 oldest by NEWS_TIME are deleted.
            long delRecordsNum = deleteNewsData(sustainedQty, newsType);
            Log.i("SQLITE-DELETE-NEWS", "已删除" + delRecordsNum + "条记录！");
        }
    }
}
