/*
 * Holds one working-time slot and formats it for display. getTime joins StartTime and EndTime,
 * each passed through parseTime, into a "start-end" string, and getWorkday looks up the day codes
 * in Workday in the week table and joins the found names with "、".
 */
package com.ralritec.entity.sr;

import android.annotation.SuppressLint;

import com.ralritec.log.CLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class WorkTime implements Serializable{

	private static final long serialVersionUID = -8525327694269542234L;
	
	public int TimeID;
	
	public String Workday;
	
	public int StartTime;
	
	public int EndTime;
	
	public int Status;
	
	/**
	 * Day codes "0" to "6" map to the Sunday to Saturday labels; a code not in this table finds no
	 * name and is skipped by getWorkday.
	 */
	Map<String, String> week = new HashMap<String, String>() {
	    private static final long serialVersionUID = 7891314105034017464L;

	{
	 
	    put("0","周日");
	    put("1","周一");
	    put("2","周二");
	    put("3","周三");
	    put("4","周四");
	    put("5","周五");
	    put("6","周六");
	 
	}};
	
	public String getTime(){
		return parseTime(StartTime) + "-" + parseTime(EndTime);
	}
	
	public String getWorkday(){
		String content = "";
		CLog.e(Workday);
		if(Workday.contains("|")){
			String[] days = Workday.split("|");
			for (String day : days) {
				String dayName = week.get(day);
				if(dayName == null) continue;
				content = content + dayName + "、";
			}
		}else{
			String dayName = week.get(Workday);
			if(dayName != null)
			content = content + dayName + "、";
		}
		
		// Each name was added with a trailing "、", so the last separator is cut off; an empty
		// result is returned as is.
		if(!content.equals("")){
			content = content.substring(0, content.length()-1);
		}
		return content;
	}
	
	@SuppressLint("DefaultLocale")
	public String parseTime(int time){
		// Zero-pads to four digits and puts a colon after the first two, so 930 becomes "0930" and
		// then "09:30".
		String newTime = String.format("%04d", time);
		StringBuffer buffer  = new StringBuffer(newTime);
		buffer.insert(2, ":");
		return buffer.toString();
	}
	
}
