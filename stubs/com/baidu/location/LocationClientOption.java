// Stand-in for the Baidu Location SDK's LocationClientOption; the stand-in LocationClient ignores it.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		/**
		 * The SDK's enum also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int span) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
