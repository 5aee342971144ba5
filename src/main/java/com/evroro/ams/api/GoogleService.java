package com.evroro.ams.api;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class GoogleService extends Service implements LocationListener {

	private final Context mContext;
	boolean isGPSEnabled = false; // flag for GPS status
	protected LocationManager mLocationManager;
	boolean isNetworkEnabled = false; // flag for network status
	public boolean isLocationAvailable = false; // flag for location availability
	Location mLocation; // location
	double  mLatitude; // latitude
	double  mLongitude; // longitude
	double accuracy;
	private static final long DISTANCE = 20; // 20 meters
	private static final long TIME = 30 * 1000; // 30 sec
	public GoogleService(Context c) {
		mContext = c;
		mLocationManager = (LocationManager) mContext
				.getSystemService(LOCATION_SERVICE);
	}
	public GoogleService() {
		this.mContext = null;
	}
	/**
	 * Call this function to fetch the current location.
	 * Returned latitude and longitude values are stored in mLatitude and mLongitude variables.
	 */
	@SuppressLint("MissingPermission")
	public Location getLocation() {
		try {
			isGPSEnabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isGPSEnabled) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					TIME, DISTANCE, this);
		if (mLocationManager != null) {
				mLocation = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (mLocation != null) {
					mLatitude = mLocation.getLatitude();
					mLongitude = mLocation.getLongitude();
					accuracy = mLocation.getAccuracy();
					isLocationAvailable = true;
					return mLocation;
				}
		}
	}
			isNetworkEnabled = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isNetworkEnabled) {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, TIME, DISTANCE, this);
			if (mLocationManager != null) {
					mLocation = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (mLocation != null) {
						mLatitude = mLocation.getLatitude();
						mLongitude = mLocation.getLongitude();
						accuracy = mLocation.getAccuracy();
						isLocationAvailable = true;
						return mLocation;
					}
		}
		}
				if (!isGPSEnabled) {
					askUserToOpenGPS();
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		isLocationAvailable = false;
		return null;
	}
	
	/**
	 * Function to get latitude
	 */
	public double getLatitude() {
		if (mLocation != null) {
			mLatitude = mLocation.getLatitude();
		}
		return mLatitude;
	}

	/**
	 * Function to get longitude
	 */
	public double getLongitude() {
		if (mLocation != null) {
			mLongitude = mLocation.getLongitude();
		}

		return mLongitude;
	}

	/**
	 * Function to get gps accuracy value in meters
	 */
	public double getAccuracy() {
		if (mLocation != null) {
			accuracy = mLocation.getAccuracy();
		}
		return accuracy;
	}

	/**
	 * Function to close gps listener
	 */
	public void closeGPS() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(GoogleService.this);
		}
	}

	/**
	 * Function to show settings alert dialog. On pressing Settings button will
	 * launch Settings Options
	 */
	public void askUserToOpenGPS() {
		new AlertDialog.Builder(mContext)
				.setTitle("Location not available, Open GPS?")
				.setMessage("Activate GPS to use use location services?")
				.setPositiveButton("Open Settings",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								mContext.startActivity(intent);
							}
						}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onLocationChanged(Location location) {
		 mLocation = location;
		 mLatitude = location.getLatitude(); 
         mLongitude= location.getLongitude();
         accuracy = location.getAccuracy();

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
