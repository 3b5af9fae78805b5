/*
 * Non-serializable holder for an exception report. It is made of six private strings, Time,
 * userid, Ver_App, system_version, mobiletype and Info, each read and written only through its own
 * plain getter and setter.
 */
package com.ralritec.entity;

public class ExcetionInfo {
	
	/**
	 * All six fields stay null until their setters are called.
	 */
	private String Time,userid,Ver_App,system_version,mobiletype,Info;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getVer_App() {
		return Ver_App;
	}

	public void setVer_App(String ver_App) {
		Ver_App = ver_App;
	}

	public String getSystem_version() {
		return system_version;
	}

	public void setSystem_version(String system_version) {
		this.system_version = system_version;
	}

	public String getMobiletype() {
		return mobiletype;
	}

	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}
	
	
}
