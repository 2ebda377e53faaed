/*
 * Builds JSON request messages for a remote service, sends each through NetUtil.sendMessage with
 * false as the second argument, and returns the reply object. Every public method starts from the
 * common header that comObject builds from Cache.imei and the current time. Each then adds a
 * FUN_ID naming the operation, plus that operation's fields, and sends the message. Some methods
 * read the user id, random date or version id from Cache, while others take the user id as a
 * parameter. Any exception is caught, its stack trace printed and null returned, so callers must
 * treat null as a failed request.
 */
package com.qualatec.gxbk.business;

import com.qualatec.gxbk.ability.network.MD5;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.cache.Cache;

import org.json.JSONObject;

public class DataInterface {
	
	
	
	/**
	 * Builds the header shared by every request: a fixed channel tag, a serial number, the device
	 * IMEI and an MD5 digest of the serial, the IMEI and a fixed suffix. A new object is returned
	 * on each call, so callers can add fields without affecting other requests.
	 */
	private static JSONObject comObject(){
		JSONObject head=null;
		try {
			head=new JSONObject();
			head.put("CHANNAL_NO", "ANDROID_APP");
			// The serial is the channel tag followed by the current millisecond time and the IMEI;
			// with time 1000 and IMEI "X" it is "ANDROID_APP1000X". Two requests built in the same
			// millisecond on one device get the same serial.
			String SERIAL_NO="ANDROID_APP"+System.currentTimeMillis()+Cache.imei;
			head.put("SERIAL_NO", SERIAL_NO);
			head.put("MOBILE_IMEI", Cache.imei);
			// The digest covers the exact serial string built above, so the serial and the digest
			// must come from the same call.
			head.put("MD5_VALUE", MD5.MD5Encode(SERIAL_NO+Cache.imei+"TALKWEBUGC"));
		} catch(Exception e){
			// On failure the header is null; the caller's first put then throws, and its own catch
			// turns that into a null result.
			head=null;
		}

		return head;
	}
	/**
	 * APP认证接口
	 * @return
	 */
	 public static  JSONObject loadI(){
		 // Sends only the header and FUN_ID APP_VERSION; it needs no user id, so it can run before
		 // login.
		 JSONObject result = null;
	        try {
	        	JSONObject reqObject=comObject();
	        	reqObject.put("FUN_ID","APP_VERSION");
	            result = NetUtil.sendMessage(reqObject, false);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } 
	        return result;
	    };

	    public static  JSONObject syn_dataI(){
	    	// Identifies the user through Cache.userId, so that field should be set before this
	    	// call.
	    	JSONObject result = null;
	        try {
	        	JSONObject reqObject=comObject();
	        	reqObject.put("FUN_ID","SYN_DATA"); 	       
	        	reqObject.put("USER_ID", Cache.userId); 
	            result = NetUtil.sendMessage(reqObject, false);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } 
	        return result;
	    };

	    public static  JSONObject syn_clist_dataI(String type,String qtype,String level,String sort,String tagID,String start,String end){
	    	 // Requests a page of works lists; every argument is passed to the server as given,
	    	 // and the row bounds are strings, not computed here.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject=comObject();
		        	reqObject.put("FUN_ID", "SYN_WORKSLIST");
		        	/*
		        	 * synchronizeDataForCList(String WORKS_TYPE,String//获取精品还是新闻或全部。
		        	 * QUERT,String//01获取新鲜出炉02热点最旺03栏目最热04网友最爱
		        	 * 05为获取随机精选的传递的USER_ID为自定义随机算法并向服务器请求的串06为获取我的作品07为我的点赞08我的收藏
		        	 */
		        	reqObject.put("WORKS_TYPE", type);
		        		        	
		        	reqObject.put("QUERY_TYPE", qtype);
		        	
		        	reqObject.put("WORKS_LEVEL", level);
		        	
		        	reqObject.put("SORT_TYPE", sort);
		        	
	        		reqObject.put("WORKS_TAG_ID", tagID);
		        	// The random date is sent only for query type "05"; a null qtype throws here,
		        	// and the catch makes the method return null.
		        	if (qtype .equals( "05"))
		        	{
		        	// A null cached random date is sent as an empty string, so the key is always
		        	// present for this query type.
		        	reqObject.put("RANDOM_DATE", Cache.random_date == null?"":Cache.random_date);
		        	}
		        	reqObject.put("USER_ID", Cache.userId);
		        	reqObject.put("START_ROW",start);
		        	reqObject.put("END_ROW",end);

		            result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    };
	    

	    /**
	     * 栏目新闻内容同步
	     * @param news_Type 新闻类型
	     * @param user_Id 后台判断用户ID是否已经点赞
	     * @param start_Index 开始行
	     * @param length 需要请求的结束行距开始行的距离
	     * @return JSONObject 服务器返回结果
	     */
	    public static  JSONObject syn_news_dataI(String news_Type,String user_Id,int start_Index, int length){
	    	 // Uses putOpt, which skips an entry whose value is null, so a null news type or user
	    	 // id is left out of the request instead of being sent.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject=comObject();
		        	reqObject.putOpt("FUN_ID", "SYN_NEWSLIST");
		        	reqObject.putOpt("NEWS_TYPE", news_Type);//新闻类型
		        	reqObject.putOpt("USER_ID", user_Id);//当前用户ID
		        	reqObject.putOpt("START_ROW", String.valueOf(start_Index));//起始行
		        	// END_ROW is start plus length; start 20 and length 10 give START_ROW "20" and
		        	// END_ROW "30". Both bounds are sent as strings.
		        	reqObject.putOpt("END_ROW", String.valueOf(start_Index+length));//结束行
		        	result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    };

	    public static  JSONObject evaluat_dataI(String workID,String state){
	    	 // Sends a like or unlike for a work; ROWS_TYPE "01" is what separates it from
	    	 // evaluat_newsdataI, which sends the same FUN_ID with "02". No USER_ID field is
	    	 // added.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject=comObject();
		        	reqObject.put("FUN_ID", "WORKS_EVALUAT");
		        	reqObject.put("WORKS_ID", workID);//工作id
		        	reqObject.put("EVALUAT", state);//01 赞，02取消赞，
		        	reqObject.put("ROWS_TYPE", "01");

		        	result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    };
	    /**
	     * APP新闻内容点赞
	     * @param newsId 新闻ID
	     * @param state 赞类型，01 点赞，02 取消赞
	     * @return
	     */
	    public static  JSONObject evaluat_newsdataI(String newsId, String state){
	    	 // Differs from evaluat_dataI only in ROWS_TYPE, so changes to the like request should
	    	 // be made in both methods.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject = comObject();
		        	reqObject.put("FUN_ID", "WORKS_EVALUAT");
		        	reqObject.put("WORKS_ID", newsId);//工作id
		        	reqObject.put("EVALUAT", state);//01 赞，02取消赞，
		        	reqObject.put("ROWS_TYPE", "02");//01精品，02新闻

		        	result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    };
	    
	    
	    
	    
	    public static  JSONObject money_dataI(String workID,String workUserID,String type){
	    	 // Sends a reward from the cached user to a work's author; the caller picks the reward
	    	 // type, while the gold count is fixed.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject=comObject();
		        	reqObject.put("FUN_ID", "WORKS_REWARDS");
		        	reqObject.put("USER_ID", Cache.userId);//当前用户ID
		        	reqObject.put("WORKS_ID", workID);//工作id
		        	reqObject.put("WORKS_USER_ID", workUserID);//作者的id
		        	reqObject.put("REWARDS_TYPE", type);//奖励方式。
		        	reqObject.put("GOLD_NUM", "10");//固定值
		        	// The diamond count is sent as an empty string rather than left out.
		        	reqObject.put("DIAMONDS_NUM", "");
		        	result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    };
	    
	    
	    public static  JSONObject collect_dataI(String workID,String workUserID,String type){
	    	 // Adds or removes a collection entry for the cached user, depending on the action
	    	 // code the caller passes.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject=comObject();
		        	reqObject.put("FUN_ID", "WORKS_CONLLECTION");	
		         	/**
		        	 * USER_ID 用户ID
		        	 * WORKS_ID 工作ID
		        	 * WORKS_USER_ID 作者ID
		        	 * CONLLECTION_ACTION 01收藏02取消收藏
		        	 */
		        	reqObject.put("USER_ID", Cache.userId);
		        	reqObject.put("WORKS_ID", workID);
		        	reqObject.put("WORKS_USER_ID", workUserID);		        		     		        	
		        	reqObject.put("CONLLECTION_ACTION", type);

		        	result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    };


	    public static  JSONObject review_dataI(String workID,String start,String end){
	    	 // Fetches a page of reviews for one work; no user id is sent, and the row bounds are
	    	 // passed through as strings.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject=comObject();
		        	reqObject.put("FUN_ID", "WORKS_REVIEWLIST");	
		         	/**
		        	 * WORKS_ID 工作ID
		        	 * START_ROW 起始行
		        	 * END_ROW 结束行
		        	 */
		        	
		        	reqObject.put("WORKS_ID", workID);
		        	 
		        	reqObject.put("START_ROW", start);
		        	reqObject.put("END_ROW", end);

		        	
		        	
		        	result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    };


	    
	    public static  JSONObject feedBackI(String content){
	    	 // Sends user feedback together with the cached user id and app version id.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject=comObject();
		        	reqObject.put("FUN_ID", "USER_ADVISE");	
		         	/**
		        	 * USER_ID 用户ID
		        	 * VERSION_NUMBER 版本id
		        	 * ADVISE_CONTENT 反馈内容
		        	 */
		        	reqObject.put("USER_ID", Cache.userId);
		        	reqObject.put("VERSION_NUMBER", Cache.versionId);
		        	reqObject.put("ADVISE_CONTENT", content);		       

		        	
		        	
		        	result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;

	    };
	    public static  JSONObject loginI(String channal,String openId,String userName,String userPic){
	    	 // Sends no USER_ID; the login channel and the channel user code identify the account,
	    	 // along with the name and picture passed in.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject=comObject();
		        	reqObject.put("FUN_ID", "USER_LOGIN");	
		         	/**
		        	 * CHANNAL_USERCODE 渠道用户编码
		        	 * LOGIN_CHANNAL 用户来源1微信2QQ
		        	 * USER_NAME 用户名
		        	 * USER_PIC 用户头像
		        	 */
		        	reqObject.put("CHANNAL_USERCODE", openId);
		        	reqObject.put("LOGIN_CHANNAL", channal);
		        	reqObject.put("USER_NAME", userName);		
		        	reqObject.put("USER_PIC", userPic);	
 

		        	
		        	
		        	result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;

	    };

	    
	    
	    
	    
	    
	    
	    
	    
	    public static  JSONObject reViewI(String workID,String workUserID,String content){
	    	 // Posts a review on a work for the cached user; the content is sent as given.
	    	 JSONObject result = null;
		        try {
		        	JSONObject reqObject=comObject();
		        	reqObject.put("FUN_ID", "WORKS_REVIEW");	
		         	/**
		        	 * USER_ID 用户ID
		        	 * WORKS_ID 工作ID
		        	 * WORKS_USER_ID 作者ID
		        	 * REVIEW_CONTENT 评论内容
		        	 */
		        	reqObject.put("WORKS_ID", workID);
		        	reqObject.put("WORKS_USER_ID", workUserID);
		        	reqObject.put("USER_ID", Cache.userId);		        		     		        	
		        	reqObject.put("REVIEW_CONTENT", content);		        	
		        	result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    };
	    
	    /**
	     * 获取我的作品列表
	     * @param user_id 用户ID
	     * @param start_Index 开始行
	     * @param length 需要请求的结束行距开始行的距离
	     * @return JSONObject 服务器返回结果
	     */
	    public static  JSONObject getMyWorksInfo(String user_id,int start_Index, int length){
	    	 // Uses the same FUN_ID as syn_clist_dataI with query type "06" fixed, but takes the
	    	 // user id as a parameter and sends no level or tag fields.
	    	 JSONObject result = null;
		        try { 
		        	JSONObject reqObject=comObject();
		        	reqObject.put("FUN_ID", "SYN_WORKSLIST");
		        	/*
		        	 * synchronizeDataForCList(String WORKS_TYPE,
		        	 * String取类型 QUERT,String //01获取新鲜出炉
		        	 * 02热点 最旺
		        	 * 03栏目 最热
		        	 * 04网友最爱
		        	 * 05为获取随机精选的传递的USER_ID为自定义随机算法并向服务器请求的串
		        	 * 06为获取我的作品
		        	 * 07为我的点赞
		        	 * 08我的收藏
		        	 */
		        	reqObject.putOpt("WORKS_TYPE", "01");//全部
		        	reqObject.putOpt("QUERY_TYPE", "06");//我的作品
		        	reqObject.putOpt("SORT_TYPE", "01");//正序 即最新发布在前
		        	reqObject.putOpt("USER_ID", user_id);//当前用户ID
		        	reqObject.putOpt("START_ROW", String.valueOf(start_Index));//起始行
		        	// With start 0 and length 20 this sends rows "0" to "20"; a large start plus
		        	// length can overflow int and wrap negative before conversion.
		        	reqObject.putOpt("END_ROW", String.valueOf(start_Index+length));//结束行
		        	
		            result = NetUtil.sendMessage(reqObject, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    }
	    
	    /**
	     * 获取我的收藏列表
	     * @param user_id 用户ID
	     * @param start_Index 开始行
	     * @param length 需要请求的结束行距开始行的距离
	     * @return JSONObject 服务器返回结果
	     */
	    public static  JSONObject getMyCollectionInfo(String user_id,int start_Index, int length){
	    	 // Same request as getMyWorksInfo except QUERY_TYPE "08", so the two share paging and
	    	 // sorting behaviour.
	    	 JSONObject result = null;
		        try { 
		        	JSONObject jsonObj=comObject();
		        	jsonObj.putOpt("FUN_ID", "SYN_WORKSLIST");
		        	/*
		        	 * synchronizeDataForCList(String WORKS_TYPE,
		        	 * String取类型 QUERT,String //01获取新鲜出炉
		        	 * 02热点 最旺
		        	 * 03栏目 最热
		        	 * 04网友最爱
		        	 * 05为获取随机精选的传递的USER_ID为自定义随机算法并向服务器请求的串
		        	 * 06为获取我的作品
		        	 * 07为我的点赞
		        	 * 08我的收藏
		        	 */
		        	jsonObj.putOpt("WORKS_TYPE", "01");//全部
		        	jsonObj.putOpt("QUERY_TYPE", "08");//我的收藏
		        	jsonObj.putOpt("SORT_TYPE", "01");//正序 即最新发布在前
		        	jsonObj.putOpt("USER_ID", user_id);//当前用户ID
		        	jsonObj.putOpt("START_ROW", String.valueOf(start_Index));//起始行
		        	// End row is computed as start plus length, the same way as in the other paged
		        	// list methods.
		        	jsonObj.putOpt("END_ROW", String.valueOf(start_Index+length));//结束行
		        	
		            result = NetUtil.sendMessage(jsonObj, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    }
	    
	    /**
	     * 获取我的粉丝列表
	     * @param user_id 用户ID
	     * @param start_Index 开始行
	     * @param length 需要请求的结束行距开始行的距离
	     * @return JSONObject 服务器返回结果
	     */
	    public static  JSONObject getFansInfo(String user_id,int start_Index, int length){
	    	 // Lists a user's fans; FANS_TYPE "01" is the only field that separates it from
	    	 // getFollowersInfo.
	    	 JSONObject result = null;
		        try { 
		        	JSONObject jsonObj=comObject();
		        	jsonObj.putOpt("FUN_ID", "FANS_LIST");
		        	
		        	
		        	jsonObj.putOpt("USER_ID", user_id);//当前用户ID
		        	jsonObj.putOpt("FANS_TYPE", "01");//粉丝
		        	jsonObj.putOpt("START_ROW", String.valueOf(start_Index));//起始行
		        	// Paging follows the same start plus length rule as the works lists.
		        	jsonObj.putOpt("END_ROW", String.valueOf(start_Index+length));//结束行
		        	
		            result = NetUtil.sendMessage(jsonObj, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    }
	    
	    /**
	     * 获取我的关注粉丝列表
	     * @param user_id 用户ID
	     * @param start_Index 开始行
	     * @param length 需要请求的结束行距开始行的距离
	     * @return JSONObject 服务器返回结果
	     */
	    public static  JSONObject getFollowersInfo(String user_id,int start_Index, int length){
	    	 // Same request as getFansInfo with FANS_TYPE "02" for the users this user follows.
	    	 JSONObject result = null;
		        try { 
		        	JSONObject jsonObj=comObject();
		        	jsonObj.putOpt("FUN_ID", "FANS_LIST");
		        	
		        	jsonObj.putOpt("USER_ID", user_id);//当前用户ID
		        	jsonObj.putOpt("FANS_TYPE", "02");//关注
		        	jsonObj.putOpt("START_ROW", String.valueOf(start_Index));//起始行
		        	jsonObj.putOpt("END_ROW", String.valueOf(start_Index+length));//结束行

		            result = NetUtil.sendMessage(jsonObj, false);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } 
		        return result;
	    }
	    
	    /**
	     * 我的收藏的取消收藏
	     * @param works_Id 工作ID
	     * @param works_user_Id 作者ID
	     * @param user_Id 当前用户ID
	     */
	    public static JSONObject cancelCollection(String works_Id,String works_user_Id,String user_Id){
	    	// Always sends action "02", unlike collect_dataI, and takes the user id as a parameter
	    	// instead of reading Cache.userId.
	    	JSONObject result = null;
	    	try { 
	    		JSONObject jsonObj=comObject();
	    		jsonObj.putOpt("FUN_ID", "WORKS_CONLLECTION");
	    		jsonObj.putOpt("WORKS_ID", works_Id);
	    		jsonObj.putOpt("WORKS_USER_ID", works_user_Id);
	    		jsonObj.putOpt("USER_ID", user_Id);
	    		// The action code is fixed here, so this method cannot add an entry; collect_dataI
	    		// handles both directions.
	    		jsonObj.putOpt("CONLLECTION_ACTION", "02");

	    		result = NetUtil.sendMessage(jsonObj, false);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} 
	    	return result;
	    }
	    
	    /**
	     * 删除我的作品
	     * @param works_Id 作品id
	     * @param user_Id 用户id
	     */
	    public static JSONObject deleteMyWorks(String works_Id,String user_Id){
	    	// Sends the user id and work id; the reply decides whether the deletion took place,
	    	// and null means the request itself failed.
	    	JSONObject result = null;
	    	try { 
	    		JSONObject jsonObj=comObject();
	    		jsonObj.putOpt("FUN_ID", "WORKS_DEL");
	    		jsonObj.putOpt("USER_ID", user_Id);
	    		jsonObj.putOpt("WORKS_ID", works_Id);

	    		result = NetUtil.sendMessage(jsonObj, false);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} 
	    	return result;
	    }
	    
	    /**
	     * 获取用户信息
	     * @param log_UserId 用户Id
	     * @param info_Type 00是自己和别人；01是自己的粉丝和关注；02自己收藏，点赞，工作数量
	     * @param other_UserId 非会员才有
	     */
	    public static JSONObject getUserInfo(String log_UserId,String info_Type,String other_UserId){
	    	// Because putOpt skips null values, a null other user id leaves IDOL_USER_ID out of
	    	// the request, while the info type and user id are sent when present.
	    	JSONObject result = null;
	    	try { 
	    		JSONObject jsonObj=comObject();
	    		jsonObj.putOpt("FUN_ID", "WORKS_USERINFO");
	    		jsonObj.putOpt("USER_ID", log_UserId);
	    		jsonObj.putOpt("INFO_TYPE", info_Type);
	    		jsonObj.putOpt("IDOL_USER_ID", other_UserId);
	    		
	    		result = NetUtil.sendMessage(jsonObj, false);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} 
	    	return result;
	    }
	    
	    /**
	     * 操作关注
	     * @param user_Id 用户ID
	     * @param fans_Action 01关注；02取消关注
	     * @param idol_UserId 偶像ID
	     */
	    public static JSONObject optAttention(String user_Id,String fans_Action,String idol_UserId){
	    	// Follows or unfollows another user, depending on the action code; the user ids come
	    	// from the caller, not from Cache.
	    	JSONObject result = null;
	    	try { 
	    		JSONObject jsonObj=comObject();
	    		jsonObj.putOpt("FUN_ID", "JOIN_FANS");
	    		jsonObj.putOpt("USER_ID", user_Id);
	    		jsonObj.putOpt("FANS_ACTION", fans_Action);
	    		jsonObj.putOpt("IDOL_USER_ID", idol_UserId);
	    		
	    		
	    		result = NetUtil.sendMessage(jsonObj, false);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} 
	    	return result;
	    }
}
