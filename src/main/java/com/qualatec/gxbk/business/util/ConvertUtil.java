/*
 * Flattens a JSON array of objects into a list with one HashMap per element, keyed by member name,
 * with every value read as a string.
 */
package com.qualatec.gxbk.business.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertUtil {
    /**
     * 将JSONArray转换为List，目前只有key,value都为String的JSONArray
     * 
     * @param jsonArray
     *            json格式数组
     * @return List<Map<String,String>>，数组为空时返回null
     */
    public static List<Map<String, String>> parseJSONArrayToList(
            JSONArray jsonArray) {
        // Stays null for a null or zero-length array, so callers get null rather than an empty
        // list.
        List<Map<String, String>> dataList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            dataList = new ArrayList<Map<String, String>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> dataMap = new HashMap<String, String>();
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                // names() is null for an empty object
                JSONArray jsonArr = jsonObj.names();
                // An object with no members still adds an empty map, so list positions match array
                // positions.
                for (int j = 0; jsonArr != null && j < jsonArr.length(); j++) {
                    String name = jsonArr.optString(j);

                    // optString gives the text of non-string values, so a member holding 5 becomes
                    // "5".
                    dataMap.put(name, jsonObj.optString(name));
                }
                dataList.add(dataMap);
            }
        }
        return dataList;
    }
}
