// Stand-in for the Baidu Map SDK's BaiduMap: keeps the map status and the overlays the app adds.
// There is no touch handling; clickMarker/clickMap are the entry points a tap (or a test) uses.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private MapStatus status;

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
	}

	/**
	 * Null before any setMapStatus call, while the SDK reports the live status.
	 */
	public MapStatus getMapStatus() {
		return status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public void clickMap(LatLng latLng) {
		// onMapPoiClick is never called here, while the SDK calls it for a tapped POI.
		if (mapClickListener != null)
			mapClickListener.onMapClick(latLng);
	}
}
