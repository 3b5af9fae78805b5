/*
 * Base fragment offering two ways to encode a request map, as a query string or as a JSON body for
 * AQuery, plus an IsUpdate flag that updateView raises for subclasses.
 */
package com.ralritec.fragment;

import android.support.v4.app.Fragment;

import com.baidu.location.BDLocation;
import com.ralritec.entity.GetNearbySmartBoxListResponse;
import com.ralritec.log.CLog;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class BaseFragment extends Fragment {
	
	public boolean IsUpdate;
	
	public BaseFragment() {
		IsUpdate = false;
	}

	/**
	 * Adds "&key=value" for each entry and then drops the first '&', so {a=1, b=2} gives "a=1&b=2"
	 * in the map's iteration order. With an empty map, substring(1) on "" throws, so at least one
	 * entry is required.
	 */
	public String getResquestString(Map<String, Object> request) {
		String str_request = "";
		for (String key : request.keySet()) {
			str_request += "&" + key + "=" + request.get(key);
		}
		str_request = str_request.substring(1);	
	
		return str_request;
	}
	
	/**
	 * Serializes the map to a UTF-8 JSON StringEntity and returns it under "%entity", the key
	 * AQuery posts as the raw body. Returns null if the encoding is unsupported.
	 */
	public Map<String, Object> getRequestEntry(Map<String, Object> request) {
		StringEntity entity = null;

		try {
			Gson gson = new Gson();
			entity = new StringEntity(gson.toJson(request),
					"UTF-8");
			CLog.e("request::::" + gson.toJson(request));
		}catch (UnsupportedEncodingException e) {
			return null;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("%entity", entity);
		return map;
	}
	
	public void updateView(GetNearbySmartBoxListResponse mResponseData, BDLocation currentLocation) {
		IsUpdate = true;
	}	
}
