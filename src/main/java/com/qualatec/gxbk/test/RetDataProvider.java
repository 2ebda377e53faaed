/*
 * Supplies canned JSON responses for two list requests. getJSONDataByFun picks a builder by
 * function id, and the builder creates a success envelope through iniRetCommonJSON and then
 * attaches a freshly built array of works or of fan reviews. Every array is rebuilt on each call,
 * so callers can change the returned objects without affecting later responses. The only outside
 * state read is Cache.imei, used in the serial number.
 */
package com.qualatec.gxbk.test;

import com.qualatec.gxbk.business.cache.Cache;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetDataProvider {
    static int i = 0;

    /**
     * Builds four work entries, each with author, time, content, praise, step and review counts,
     * avatar and a TAG_GROUP array of tag objects. The second and fourth entries carry no
     * THUMBNAIL_URL key and two USER_PIC values are blank, so readers of this data meet both
     * cases.
     */
    static JSONArray initWorks() {
        JSONArray worksDatas = new JSONArray();
        try {
            JSONObject jObject = new JSONObject();
            // putOpt skips a null key or value; every value here is non-null, so each field is
            // stored.
            jObject.putOpt("USER_NAME", "张三");

            jObject.putOpt("WORKS_TIME", "2013-09-12 17:23");
            jObject.putOpt("WORKS_CONTENT", "校长和英语老师一起去法国某中学访问，校长在礼堂讲话，英语老师做翻译。\n"
                    + "校长：“各位老师们，同学们！”\n" + "英语老师：“ladies and gentlemen！”\n"
                    + "校长：“各位女士们，先生们！”\n" + "英语老师-_-！想了下说：“Good morning！”\n"
                    + "校长：“早上好！”\n" + "英语老师：…… ==”汗");

            // Counts are stored as strings, so readers must parse them to compare or add.
            jObject.putOpt("PRAISE_NUM", "3000");// 赞数目
            jObject.putOpt("STEP_NUM", "1000");// 踩数目
            jObject.putOpt("REVIEW_NUM", "200");// 评论数目
            jObject.putOpt("USER_PIC", "http://t2.baidu.com/it/u=2955607997,2518760526&fm=23&gp=0.jpg");// 用户头像
            jObject.putOpt("THUMBNAIL_URL",
                            "http://g.hiphotos.baidu.com/pic/w%3D310%3Bq%3D75/sign=c5a9a271f91986184147e9857ad65f4e/d4628535e5dde711e65d64e6a6efce1b9d166116.jpg");
            // Tag ids only number tags within one work: id 1 labels a different tag in the first,
            // second and fourth works.
            JSONArray tagsArray = new JSONArray();
            JSONObject cjObject = new JSONObject();

            cjObject.putOpt("WORKS_TAG_ID", "1");
            cjObject.putOpt("WORKS_TAG", "奥特曼");

            // put appends, so tags keep insertion order.
            tagsArray.put(cjObject);

            JSONObject cjObject1 = new JSONObject();

            cjObject1.putOpt("WORKS_TAG_ID", "2");
            cjObject1.putOpt("WORKS_TAG", "2B");

            tagsArray.put(cjObject1);

            jObject.putOpt("TAG_GROUP", tagsArray);


            worksDatas.put(jObject);

            JSONObject jObject1 = new JSONObject();

            jObject1.putOpt("USER_NAME", "李四");
           
            jObject1.putOpt("WORKS_TIME", "2013-09-11 17:23");
            jObject1.putOpt("WORKS_CONTENT", "说有一只北极熊，因为雪地太刺眼了，必须要戴墨镜才能看东西， 可是他找不到墨镜，于是闭着眼睛爬来爬去在地上找，爬呀爬呀，把手脚都爬的脏兮兮的才找到墨镜。 戴上墨镜，对着镜子一照，这才发现：哦，原来我是一只熊猫");

            jObject1.putOpt("PRAISE_NUM", "2000");// 赞数目
            jObject1.putOpt("STEP_NUM", "1300");// 踩数目
            jObject1.putOpt("REVIEW_NUM", "100");// 评论数目
            jObject1.putOpt("USER_PIC", "");// 用户头像

            JSONArray tagsArray1 = new JSONArray();
            JSONObject cjObject2 = new JSONObject();

            cjObject2.putOpt("WORKS_TAG_ID", "1");
            cjObject2.putOpt("WORKS_TAG", "校园");

            tagsArray1.put(cjObject2);

            jObject1.putOpt("TAG_GROUP", tagsArray1);

            worksDatas.put(jObject1);

            JSONObject jObject2 = new JSONObject();

            jObject2.putOpt("USER_NAME", "王五");
          
            jObject2.putOpt("WORKS_TIME", "2013-09-11 17:23");
            jObject2.putOpt("WORKS_CONTENT", "一只北极熊孤单的呆在冰上发呆，实在无聊就开始拔自己的毛玩，一根，两根，三根，最后拔的一根不剩，然后他就冷死了。");

            jObject2.putOpt("PRAISE_NUM", "200");// 赞数目
            jObject2.putOpt("STEP_NUM", "1300");// 踩数目
            jObject2.putOpt("REVIEW_NUM", "300");// 评论数目
            jObject2.putOpt("USER_PIC", "");// 用户头像
            jObject2.putOpt("THUMBNAIL_URL",
                            "http://t12.baidu.com/it/u=3981340682,4151565348&fm=59");


            JSONArray tagsArray2 = new JSONArray();
            JSONObject cjObject3 = new JSONObject();

            cjObject3.putOpt("WORKS_TAG_ID", "3");
            cjObject3.putOpt("WORKS_TAG", "小屁孩");

            tagsArray2.put(cjObject3);

            jObject2.putOpt("TAG_GROUP", tagsArray2);

            worksDatas.put(jObject2);

            JSONObject jObject3 = new JSONObject();

            jObject3.putOpt("USER_NAME", "赵六");
           
            jObject3.putOpt("WORKS_TIME", "2013-09-15 17:23");
            jObject3.putOpt("WORKS_CONTENT", "从前从前有一只鸟，他每天都会经过一片玉米田，但是很不幸的,有一天那片玉米田发生了火灾，所有的玉米都变成了爆米花!!!小鸟飞过去以后……以为下雪，就冷死了。");

            jObject3.putOpt("PRAISE_NUM", "400");// 赞数目
            jObject3.putOpt("STEP_NUM", "1100");// 踩数目
            jObject3.putOpt("REVIEW_NUM", "500");// 评论数目
            jObject3.putOpt("USER_PIC", "http://t2.baidu.com/it/u=726515440,1824575817&fm=21&gp=0.jpg");// 用户头像
            JSONArray tagsArray3 = new JSONArray();
            JSONObject cjObject4 = new JSONObject();

            cjObject4.putOpt("WORKS_TAG_ID", "1");
            cjObject4.putOpt("WORKS_TAG", "美女");

            tagsArray3.put(cjObject4);

            JSONObject cjObject5 = new JSONObject();

            cjObject5.putOpt("WORKS_TAG_ID", "2");
            cjObject5.putOpt("WORKS_TAG", "老师");

            tagsArray3.put(cjObject5);
            
            JSONObject cjObject6 = new JSONObject();

            cjObject6.putOpt("WORKS_TAG_ID", "4");
            cjObject6.putOpt("WORKS_TAG", "怪兽");

            tagsArray3.put(cjObject6);

            jObject3.putOpt("TAG_GROUP", tagsArray3);

            worksDatas.put(jObject3);

        } catch (Exception e) {
        }
        // The catch is empty, so if a put ever threw, the entries appended before it would be
        // returned.
        return worksDatas;

    }

    /**
     * Builds four review entries with name, avatar, review time, text and a USER_ID string from 0
     * to 3 in list order; the second and third avatars are blank.
     */
    static JSONArray initPerson() {
        JSONArray personDatas = new JSONArray();
        try {
            JSONObject jObject = new JSONObject();
            jObject.putOpt("USER_NAME", "张三");
            jObject.putOpt("USER_PIC", "http://t2.baidu.com/it/u=2955607997,2518760526&fm=23&gp=0.jpg");
            jObject.putOpt("REVIEW_TIME", "2013-09-12 17:23");
            jObject.putOpt("REVIEW_CONTENT", "这内容真不错！");
            jObject.putOpt("USER_ID", "0");
            personDatas.put(jObject);

            JSONObject jObject1 = new JSONObject();
            jObject1.putOpt("USER_NAME", "李四");
            jObject1.putOpt("USER_PIC", "");
            jObject1.putOpt("REVIEW_TIME", "2013-09-11 17:23");
            jObject1.putOpt("REVIEW_CONTENT", "这内容好无聊！");
            jObject1.putOpt("USER_ID", "1");
            personDatas.put(jObject1);

            JSONObject jObject2 = new JSONObject();
            jObject2.putOpt("USER_NAME", "王五");
            jObject2.putOpt("USER_PIC", "");
            jObject2.putOpt("REVIEW_TIME", "2013-09-11 17:23");
            jObject2.putOpt("REVIEW_CONTENT", "切，这什么玩意，写的烂的要死，赶紧回幼儿园重新脑补！");
            jObject2.putOpt("USER_ID", "2");
            personDatas.put(jObject2);

            JSONObject jObject3 = new JSONObject();
            jObject3.putOpt("USER_NAME", "赵六");
            jObject3.putOpt("USER_PIC", "http://t2.baidu.com/it/u=726515440,1824575817&fm=21&gp=0.jpg");
            jObject3.putOpt("REVIEW_TIME", "2013-09-15 17:23");
            jObject3.putOpt("REVIEW_CONTENT", "药药药，切克闹！药药药，切克闹！药药药，切克闹！药药药，切克闹！药药药，切克闹！药药药，切克闹！药药药，切克闹！药药药，切克闹！药药药，切克闹！药药药，切克闹！药药药，切克闹！药药药，切克闹！");
            jObject3.putOpt("USER_ID", "3");
            personDatas.put(jObject3);

        } catch (Exception e) {
        }
        return personDatas;

    }

    /**
     * Writes the success envelope into jsonObj, creating one when null, and returns that same
     * object so the caller can add its payload afterward.
     */
    private static JSONObject iniRetCommonJSON(JSONObject jsonObj, String fun_Id) {
        try {
            String channel_No = "ANDROID_APP";
            String mobile_IMEI = Cache.imei;
            long time = Calendar.getInstance().getTimeInMillis();
            // The serial number joins the channel text, the current epoch milliseconds and the
            // IMEI, so ANDROID_APP is followed by 13 digits and then the IMEI; a null Cache.imei
            // joins as the text null.
            String serial_No = channel_No + time + mobile_IMEI;

            if (jsonObj == null) {
                jsonObj = new JSONObject();
            }

            // RE_CODE 000, with a note meaning success, marks every canned response as successful.
            jsonObj.putOpt("RE_CODE", "000");
            jsonObj.putOpt("NOTE", "成功");
            jsonObj.putOpt("SERIAL_NO", serial_No);
            jsonObj.putOpt("FUN_ID", fun_Id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException here only prints a trace; the object is still returned, possibly missing
        // fields.
        return jsonObj;

    }

    /**
     * Builds the envelope first, then attaches the works array under WORKS_GROUP; FUN_ID echoes
     * the id passed in.
     */
    public static JSONObject getWorksJSONObject(String fun_Id) {
        initWorks();
        JSONObject jsonObj = iniRetCommonJSON(null, fun_Id);
        try {
            // If the attach fails the trace is printed and the envelope is returned without
            // WORKS_GROUP.
            jsonObj.putOpt("WORKS_GROUP", initWorks());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;

    }

    /**
     * Same shape as the works response, with the review entries under FANS_GROUP.
     */
    public static JSONObject getPersonJSONObject(String fun_Id) {
        initPerson(); 
        JSONObject jsonObj = iniRetCommonJSON(null, fun_Id);
        try {
            jsonObj.putOpt("FANS_GROUP", initPerson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;

    }

    /**
     * Matches the function id exactly and case-sensitively: SYN_WORKSLIST gives the works response
     * and FANS_LIST the review response. A null id throws NullPointerException at equals.
     */
    public static JSONObject getJSONDataByFun(String fun_Id) {

        // Stays null for any other id, so callers must check the result.
        JSONObject jsonObj = null;
        if (fun_Id.equals("SYN_WORKSLIST")) {
            jsonObj = getWorksJSONObject(fun_Id);

        } else if (fun_Id.equals("FANS_LIST")) {
            jsonObj = getPersonJSONObject(fun_Id);
        }
        return jsonObj;
    }
}
