/*
 * Mutable holder for one news record, filled through the no-argument constructor and setters and
 * read through getters. Setting.initconfig turns each record loaded from NewsDao into a JSONObject
 * for Cache.lastData_C_0. No field is validated, so any string may be null, and the four counters
 * start at 0.
 */
package com.qualatec.gxbk.business.pojo;

public class NewsDataPojo {
	
	private String news_Id;
	private String news_Title;
	private String news_Content;
	private String news_Pic;
	/**
	 * The counters are primitive ints, so an unset one reads as 0 rather than null, and
	 * Setting.initconfig always writes praise, step and review into its JSON.
	 */
	private int praise_Num;
	private int step_Num;
	private int review_Num;
	/**
	 * Not copied into the JSON built by Setting.initconfig; news_Type is not copied either.
	 */
	private int collection_Num;
	private String news_Type;
	private String news_Author;
	private String news_Url;
	private String news_Time;
	/**
	 * Setting.initconfig puts this value under the key EVALUAT_STATE and collection_Flag under
	 * CONLLECTION_FLAG, so renaming a field here does not change those keys.
	 */
	private String evaluat_Status;
	private String collection_Flag;
	
	
	public NewsDataPojo() {}


	public String getNews_Id() {
		return news_Id;
	}


	public void setNews_Id(String news_Id) {
		this.news_Id = news_Id;
	}


	public String getNews_Title() {
		return news_Title;
	}


	public void setNews_Title(String news_Title) {
		this.news_Title = news_Title;
	}


	public String getNews_Content() {
		return news_Content;
	}


	public void setNews_Content(String news_Content) {
		this.news_Content = news_Content;
	}


	public String getNews_Pic() {
		return news_Pic;
	}


	public void setNews_Pic(String news_Pic) {
		this.news_Pic = news_Pic;
	}


	public int getPraise_Num() {
		return praise_Num;
	}


	public void setPraise_Num(int praise_Num) {
		this.praise_Num = praise_Num;
	}


	public int getStep_Num() {
		return step_Num;
	}


	public void setStep_Num(int step_Num) {
		this.step_Num = step_Num;
	}


	public int getReview_Num() {
		return review_Num;
	}


	public void setReview_Num(int review_Num) {
		this.review_Num = review_Num;
	}


	public int getCollection_Num() {
		return collection_Num;
	}


	public void setCollection_Num(int collection_Num) {
		this.collection_Num = collection_Num;
	}


	public String getNews_Type() {
		return news_Type;
	}


	public void setNews_Type(String news_Type) {
		this.news_Type = news_Type;
	}


	public String getNews_Author() {
		return news_Author;
	}


	public void setNews_Author(String news_Author) {
		this.news_Author = news_Author;
	}


	public String getNews_Url() {
		return news_Url;
	}


	public void setNews_Url(String news_Url) {
		this.news_Url = news_Url;
	}


	public String getNews_Time() {
		return news_Time;
	}


	public void setNews_Time(String news_Time) {
		this.news_Time = news_Time;
	}


	public String getEvaluat_Status() {
		return evaluat_Status;
	}


	public void setEvaluat_Status(String evaluat_Status) {
		this.evaluat_Status = evaluat_Status;
	}


	public String getCollection_Flag() {
		return collection_Flag;
	}


	public void setCollection_Flag(String collection_Flag) {
		this.collection_Flag = collection_Flag;
	}
	
	

}
