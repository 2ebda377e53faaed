/*
 * Wraps the network calls of DataInterface, whose responses are JSON objects with RE_CODE and NOTE
 * fields, and turns each response into a reduced status object, a boolean, or lists of string
 * maps. Many methods also write server data into static fields of Cache and into preferences
 * through Setting, so callers read lists and flags from Cache after the call returns. Methods that
 * report failures through checkRetCode need a Context that is a BaseActivity, because the error
 * note is posted to that activity's handler. A null response is handled as a network problem.
 */
package com.qualatec.gxbk.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qualatec.gxbk.ability.file.FileControl;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.setting.Setting;
import com.qualatec.gxbk.ui.base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own; all shared state lives in Cache.
 */
public class BusinessControl {

    /**
     * Copies only RE_CODE and NOTE, so callers never see the payload through this object. A null
     * response becomes code "999" with a fixed network-error note. The object is built before the
     * try block and always returned, so the result is never null.
     */
    public static JSONObject responseObject(JSONObject jResult) {
        JSONObject rObject = new JSONObject();
        try {
            if (jResult != null) {
                rObject.put("RE_CODE", jResult.optString("RE_CODE"));
                rObject.put("NOTE", jResult.optString("NOTE"));
            } else {
                rObject.put("RE_CODE", "999");
                rObject.put("NOTE", "哎呀，网络好像出了点问题");
            }

        } catch (Exception e) {

        }
        return rObject;
    }

    /**
     * Returns the raw response unchanged, which may be null, unlike most methods here.
     */
    public static JSONObject update(Context mContext) {
        JSONObject jResult = DataInterface.loadI();
        return jResult;
    }

    /**
     * Nothing is cached unless the code is SYSTEM_000. The tag group is saved only when TAG_DATE
     * differs from Cache.tagTime and the group is non-empty.
     */
    public static JSONObject syn(Context mContext) {
        JSONObject jResult = DataInterface.syn_dataI();
        if (jResult != null && jResult.optString("RE_CODE").equals("SYSTEM_000")) {
            Setting.saveTipPreferences(mContext, jResult.optString("QUOTES"), jResult.optString("QUOTES_AUTHOR"));
            String tagTime = jResult.optString("TAG_DATE");
            if (!tagTime.equals(Cache.tagTime)) {
                JSONArray WORKS_TAG_GROUP = jResult.optJSONArray("WORKS_TAG_GROUP");
                if (WORKS_TAG_GROUP != null && WORKS_TAG_GROUP.length() != 0) {
                    Setting.saveTagPreferences(mContext, WORKS_TAG_GROUP, tagTime);
                }
            }
            // Cache.loadPic is cleared to "" when it already equals the server's LOADING_PIC and
            // the image file exists. Otherwise it takes the server value. Example: cached "a" and
            // server "a" with the file present gives ""; the same case with the file deleted gives
            // "a".
            File storeFile = new File(FileControl.getSDPath() + "/gxbk" + "/image" + "/load_bg.png");
            if (Cache.loadPic != null && Cache.loadPic.equals(jResult.optString("LOADING_PIC")) && storeFile.exists()) {
                Cache.loadPic = "";
            } else {
                Cache.loadPic = jResult.optString("LOADING_PIC");
            }

            // Stored as the raw string, only on a successful sync.
            Cache.userMsgNo = jResult.optString("USERINFO_NEWS_NUM");
        }
        return responseObject(jResult);
    }

    /**
     * Paging rule: start "0" replaces the cached list for the matching tab, and any other start
     * appends a copy with the page added. A first or non-empty page sets that tab's noEnd flag to
     * true, and an empty later page sets it to false.
     */
    public static JSONObject synList(Context mContext, String type, String qtype, String level, String sort, String tagID, String start, String end) {
        // The refresh time is recorded and saved before the request, so a failed request still
        // updates the shown last-refresh time.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Cache.synCListLongTime = System.currentTimeMillis();
        Cache.synCListTime = sdf.format(new Date(System.currentTimeMillis()));
        Setting.saveLastCListTimePreferences(mContext, Cache.synCListTime);
        // The level argument is not sent and "" is passed in its place; level only chooses which
        // Cache list the page goes to.
        JSONObject jResult = DataInterface.syn_clist_dataI(type, qtype, "", sort, tagID, start, end);
        if (jResult != null && jResult.optString("RE_CODE").equals("SYSTEM_000")) {
            JSONArray WORKS_GROUP = jResult.optJSONArray("WORKS_GROUP");
            // An empty first page still takes this branch, so the list is replaced by an empty
            // array with noEnd true. A null WORKS_GROUP, or an empty page with start "20", falls
            // to the else branch and ends paging.
            if (WORKS_GROUP != null && (WORKS_GROUP.length() != 0 || start.equals("0"))) {
                // Only a first page is persisted for type "02" and level "01", but type "03"
                // results are persisted on every call.
                if (type.equals("02") && level.equals("01") && start.equals("0")) {
                    Setting.saveLastCList1Preferences(mContext, WORKS_GROUP);
                }
                if (type.equals("03")) {
                    Setting.saveLastCList5Preferences(mContext, WORKS_GROUP);
                }
                // The tab is picked by level first, and only when qtype is "" or "09". Example:
                // level "01", qtype "01", type "02" skips both level branches and lands in the C_2
                // list.
                if (level.equals("02") && (qtype.equals("") || qtype.equals("09"))) {
                    Cache.isC_0_noEnd = true;
                    if (!start.equals("0")) {
                        Cache.curData_C_0 = recreateArray(Cache.curData_C_0, WORKS_GROUP);
                    } else {
                        Cache.curData_C_0 = WORKS_GROUP;
                    }
                } else if (level.equals("01") && (qtype.equals("") || qtype.equals("09"))) {
                    Cache.isC_1_noEnd = true;
                    if (!start.equals("0")) {
                        // When nothing is loaded yet for this tab, the next page is appended to
                        // Cache.lastData_C_1 instead.
                        if (Cache.curData_C_1 == null)
                            Cache.curData_C_1 = Cache.lastData_C_1;
                        Cache.curData_C_1 = recreateArray(Cache.curData_C_1, WORKS_GROUP);
                    } else {
                        Cache.curData_C_1 = WORKS_GROUP;
                    }
                } else if (type.equals("03")) {
                    // The type "03" list is never paged: each result replaces it and no noEnd flag
                    // is kept.
                    Cache.curData_C_5 = WORKS_GROUP;
                } else {
                    // A qtype outside "01" to "05" caches nothing.
                    if (qtype.equals("01")) {
                        Cache.isC_2_noEnd = true;
                        if (!start.equals("0")) {
                            Cache.curData_C_2 = recreateArray(Cache.curData_C_2, WORKS_GROUP);
                        } else {
                            Cache.curData_C_2 = WORKS_GROUP;
                        }
                    } else if (qtype.equals("02") || qtype.equals("03") || qtype.equals("04")) {
                        Cache.isC_3_noEnd = true;
                        if (!start.equals("0")) {
                            Cache.curData_C_3 = recreateArray(Cache.curData_C_3, WORKS_GROUP);
                        } else {
                            Cache.curData_C_3 = WORKS_GROUP;
                        }
                    } else if (qtype.equals("05")) {
                        // RANDOM_DATE is stored only for qtype "05", from a first page or one
                        // that holds data.
                        Cache.random_date = jResult.optString("RANDOM_DATE");
                        Cache.isC_4_noEnd = true;
                        if (!start.equals("0")) {
                            Cache.curData_C_4 = recreateArray(Cache.curData_C_4, WORKS_GROUP);
                        } else {
                            Cache.curData_C_4 = WORKS_GROUP;
                        }
                    }
                }
            } else {
                // Here the tab is chosen by level alone, without the qtype test used above.
                if (level.equals("02")) {
                    Cache.isC_0_noEnd = false;
                } else if (level.equals("01")) {
                    Cache.isC_1_noEnd = false;
                } else {
                    if (qtype.equals("01")) {
                        Cache.isC_2_noEnd = false;
                    } else if (qtype.equals("02") || qtype.equals("03") || qtype.equals("04")) {
                        Cache.isC_3_noEnd = false;
                    } else if (qtype.equals("05")) {
                        Cache.isC_4_noEnd = false;
                    }
                }
            }
        }
        return responseObject(jResult);
    }

    /**
     * An empty type defaults to "01". The news page goes into Cache.curData_C_0, the same field as
     * the level "02" list, and replaces it whatever start is. RE_CODE is not checked, and a null
     * response clears the field.
     */
    public static JSONObject synNews(Context mContext, String news_Type, int start, int length) {
        JSONObject jResult = DataInterface.syn_news_dataI("".equals(news_Type) ? "01" : news_Type, Cache.userId, start, length);
        if (jResult != null) {
            Cache.curData_C_0 = jResult.optJSONArray("NEWS_GROUP");
        } else {
            Cache.curData_C_0 = null;
        }
        return responseObject(jResult);
    }

    /**
     * Returns a new array with the page appended, so a list that shows the target array is not
     * changed under it from the background thread.
     */
    private static JSONArray recreateArray(JSONArray targetArray, JSONArray addArray) {
        // Example: a 20-item target and a 10-item page give a new 30-item array, while both inputs
        // stay unchanged. The target must be non-null.
        JSONArray array = new JSONArray();
        for (int i = 0; i < targetArray.length(); i++) {
            array.put(targetArray.opt(i));
        }
        for (int i = 0; i < addArray.length(); i++) {
            array.put(addArray.optJSONObject(i));
        }
        return array;
    }

    /**
     * evaluat, money, collect, reView and feedback only forward the call and reduce the response
     * with responseObject.
     */
    public static JSONObject evaluat(String workID, String state) {
        JSONObject jResult = DataInterface.evaluat_dataI(workID, state);
        return responseObject(jResult);
    }

    /**
     * Reports a failure through the activity handler and returns whether the code is SYSTEM_000,
     * instead of returning a status object.
     */
    public static boolean evaluatNews(Context mContext, String newsId, String state) {
        JSONObject jResult = DataInterface.evaluat_newsdataI(newsId, state);
        return checkRetCode(mContext, jResult, "SYSTEM_000");
    }

    public static JSONObject money(String workID, String workUserID, String type) {
        JSONObject jResult = DataInterface.money_dataI(workID, workUserID, type);
        return responseObject(jResult);
    }

    public static JSONObject collect(String workID, String workUserID, String type) {
        JSONObject jResult = DataInterface.collect_dataI(workID, workUserID, type);
        return responseObject(jResult);
    }

    public static JSONObject reView(String workID, String workUserID, String content) {
        JSONObject jResult = DataInterface.reViewI(workID, workUserID, content);
        return responseObject(jResult);
    }

    public static JSONObject feedback(String content) {
        JSONObject jResult = DataInterface.feedBackI(content);
        return responseObject(jResult);
    }

    /**
     * A success sets noEnd true even for a later page. The code WORKS_REVIEWLIST_002 ends paging,
     * and any other failure leaves the flag as it was.
     */
    public static JSONObject getReview(String workID, String start, String end) {
        JSONObject jResult = DataInterface.review_dataI(workID, start, end);
        if (jResult != null && jResult.optString("RE_CODE").equals("SYSTEM_000")) {
            if (!start.equals("0")) {
                Cache.curReview = recreateArray(Cache.curReview, jResult.optJSONArray("REVIEW_GROUP"));
            } else {
                Cache.curReview = jResult.optJSONArray("REVIEW_GROUP");
            }
            Cache.isReview_noEnd = true;
        } else if (jResult != null && jResult.optString("RE_CODE").equals("WORKS_REVIEWLIST_002")) {
            Cache.isReview_noEnd = false;
        }
        return responseObject(jResult);
    }

    public static JSONObject Login(Context context,String channal, String openId, String userName, String userPic) {
        JSONObject jResult = DataInterface.loginI(channal,openId,userName,userPic);
        // Login success is USER_LOGIN_001, not SYSTEM_000. The whole response is kept as the user
        // data and persisted, and USER_ID goes to Cache.userId, which synNews sends with its
        // requests.
        if(jResult != null && jResult.optString("RE_CODE").equals("USER_LOGIN_001")) {
            Cache.userData = jResult;
            if(Cache.userData != null) {
                Setting.saveUserDataPreferences(context, Cache.userData);
                Cache.userId = Cache.userData.optString("USER_ID");
            }

        }
        return responseObject(jResult);
    }

    /**
     * checkRetCode only reports a failure here. The list is parsed anyway, so a failed response
     * without WORKS_GROUP returns null.
     */
    public static List<Map<String, String>> getMyWorksInfo(Context context,String user_Id, int start_Index, int length){
        JSONObject jResult = DataInterface.getMyWorksInfo(user_Id, start_Index, length);
        checkRetCode(context, jResult,"SYSTEM_000");
        return parseArray(jResult,"WORKS_GROUP");
    }

    public static List<Map<String, String>> getMyCollectionInfo(Context context,String user_Id, int start_Index, int length){
        JSONObject jResult = DataInterface.getMyCollectionInfo(user_Id, start_Index, length);
        checkRetCode(context, jResult,"SYSTEM_000");
        return parseArray(jResult,"WORKS_GROUP");
    }

    /**
     * Fans and followers both read the FANS_GROUP key.
     */
    public static List<Map<String, String>> getFansInfo(Context context,String user_Id, int start_Index, int length){
        JSONObject jResult = DataInterface.getFansInfo(user_Id, start_Index, length);
        checkRetCode(context, jResult,"SYSTEM_000");
        return parseArray(jResult,"FANS_GROUP");
    }

    public static List<Map<String, String>> getFollowersInfo(Context context,String user_Id, int start_Index, int length){
        JSONObject jResult = DataInterface.getFollowersInfo(user_Id, start_Index, length);
        checkRetCode(context, jResult,"SYSTEM_000");
        return parseArray(jResult,"FANS_GROUP");
    }

    public static boolean cancelCollection(Context context,String works_Id, String works_user_Id, String user_Id){
        JSONObject jResult = DataInterface.cancelCollection(works_Id, works_user_Id, user_Id);
        return checkRetCode(context, jResult,"SYSTEM_000");
    }

    public static boolean optAttention(Context context,String user_Id, String fans_Action, String idol_UserId){
        JSONObject jResult = DataInterface.optAttention(user_Id, fans_Action, idol_UserId);
        // Either of the two join codes counts as success, because checkRetCode splits the string
        // on "&&".
        return checkRetCode(context, jResult,"JOIN_FANS_001&&JOIN_FANS_002");
    }

    public static boolean deleteMyWorks(Context context,String works_Id, String user_Id){
        JSONObject jResult = DataInterface.deleteMyWorks(works_Id, user_Id);
        return checkRetCode(context, jResult,"SYSTEM_000");
    }

    /**
     * Returns null for a null response or a missing key, and an empty list for an empty array.
     * Each element is flattened to a map of its keys and their optString values, so nested objects
     * and arrays become their JSON text.
     */
    public static List<Map<String,String>> parseArray(JSONObject jsonObj,String nodeName){
        List<Map<String,String>> jsonMap = null;
        if(jsonObj != null) {
            if(jsonObj.has(nodeName)) {
                JSONArray jsonArray = jsonObj.optJSONArray(nodeName);
                if(jsonArray != null) {
                    jsonMap = new ArrayList<Map<String,String>>();
                    int length = jsonArray.length();
                    for(int i=0; i<length; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        Iterator<String> iter = object.keys();
                        Map<String,String> tranObjMap = new HashMap<String,String>();
                        while(iter.hasNext()) {
                            String key = iter.next();
                            tranObjMap.put(key, object.optString(key));
                        }
                        jsonMap.add(tranObjMap);
                    }
                }
            }
        }
        return jsonMap;
    }

    /**
     * Checks the response code against the success codes (joined by "&&");
     * on failure the note is posted to the activity's message handler.
     */
    private static boolean checkRetCode(Context context, JSONObject jsonObj,String sucess_Code){
        boolean result = false;
        // This note is kept only when the response is null. Otherwise the server's NOTE replaces
        // it, and becomes "" if that field is absent.
        String note = "哎呀，网络好像出了点问题";
        if(jsonObj != null) {
            String retCode = jsonObj.optString("RE_CODE");
            note = jsonObj.optString("NOTE");
            // Example: "JOIN_FANS_001&&JOIN_FANS_002" yields two codes, and a match on either one
            // succeeds.
            for(String code : sucess_Code.split("&&")){
                if(code.equals(retCode)){
                    result = true;
                    break;
                }
            }
        }
        if(!result) {
            // The cast throws ClassCastException if the context is not a BaseActivity, so only
            // activity contexts may reach this point. The note goes out in the message data under
            // the key "message".
            Handler handler = ((BaseActivity)context).getMessageHandler();
            Message msg = handler.obtainMessage();
            msg.getData().putString("message",note);
            handler.sendMessage(msg);
        }
        return result;
    }
    /**
     * The map is built whenever the response is non-null, even after a failed code, in which case
     * the missing fields are "".
     */
    public static Map<String,String> getUserInfo(Context context,String log_UserId, String info_Type, String other_UserId){
        JSONObject jResult = DataInterface.getUserInfo(log_UserId,info_Type,other_UserId);
        checkRetCode(context, jResult,"SYSTEM_000");
        return parseUserJson2Map(jResult);
    }

    /**
     * Only these five fields are copied, each as optString, so an absent field becomes "" rather
     * than null.
     */
    private static Map<String,String> parseUserJson2Map(JSONObject jResult){
        Map<String,String> userMap = null;
        if(jResult != null) {
            userMap = new HashMap<String,String>();
            userMap.put("USER_NAME", jResult.optString("USER_NAME"));
            userMap.put("USER_PIC", jResult.optString("USER_PIC"));
            userMap.put("GOLD_NUM", jResult.optString("GOLD_NUM"));
            userMap.put("USERINFO_NEWS_NUM", jResult.optString("USERINFO_NEWS_NUM"));
            userMap.put("INTEREST_FLAG", jResult.optString("INTEREST_FLAG"));
        }
        return userMap;
    }
}
