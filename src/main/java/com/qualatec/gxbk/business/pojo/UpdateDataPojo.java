/*
 * Mutable holder pairing a data id with a module number and an update time, all plain strings set
 * and read through accessors with no checks, so any of them may be null.
 */
package com.qualatec.gxbk.business.pojo;

public class UpdateDataPojo {
	
	private String data_Id;
	private String module_No;
	private String update_Time;
	
	
	public UpdateDataPojo() {}


	public String getData_Id() {
		return data_Id;
	}


	public void setData_Id(String data_Id) {
		this.data_Id = data_Id;
	}


	public String getModule_No() {
		return module_No;
	}


	public void setModule_No(String module_No) {
		this.module_No = module_No;
	}


	public String getUpdate_Time() {
		return update_Time;
	}


	public void setUpdate_Time(String update_Time) {
		this.update_Time = update_Time;
	}
	
	
	
}
