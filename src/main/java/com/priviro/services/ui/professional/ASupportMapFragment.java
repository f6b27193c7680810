/*
 * Shows a map of a professional's service address that cannot be panned or zoomed by gestures.
 * create stores the professional and a map on a new instance. onActivityCreated then asks for the
 * map asynchronously. When it arrives, the callback replaces the stored map, turns off every
 * gesture, and centres the camera at zoom 17 with one marker titled with the address.
 */
package com.priviro.services.ui.professional;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.priviro.services.R;
import com.priviro.services.model.Professional;

public class ASupportMapFragment extends SupportMapFragment {
	SupportMapFragment gmapFragment;
	GoogleMap gmap;
	Professional pro; 
	
	/**
	 * The map passed in here is overwritten as soon as getMapAsync delivers one, so only the
	 * professional matters once the map is ready.
	 */
	public static ASupportMapFragment create(Professional pro, GoogleMap gmap){ 
		ASupportMapFragment fragment = new ASupportMapFragment();
		fragment.pro = pro;
		fragment.gmap = gmap;
		return fragment;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getMapAsync(new OnMapReadyCallback() {
	        @Override
	        public void onMapReady(GoogleMap googleMap) {
	        	gmap = googleMap;
	        	if(gmap != null){
	    			gmap.getUiSettings().setAllGesturesEnabled(false);
	    			// A coordinate of exactly 0 on either axis counts as no location. An address
	    			// at latitude 0 therefore gets no camera move and no marker.
	    			if(pro != null && pro.service_address_display.latitude != 0 && pro.service_address_display.longitude != 0){
	        			LatLng latlng = new LatLng(pro.service_address_display.latitude, pro.service_address_display.longitude);
	        			gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
	        			gmap.addMarker(new MarkerOptions()
	        			.title(pro.service_address_display.address)
	        			.snippet(getString(R.string.marker_snippet_servicelocation))
	        			.position(latlng)  
	        			);
	        		} 
	        	}
	        }
	    });
		
		super.onActivityCreated(savedInstanceState);
 
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}
