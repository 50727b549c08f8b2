/*
 * Runs the main screen: a map of tram stops in two travel directions, paired with two scrolling
 * wheels that each select a stop in one direction. onCreate loads preferences and locale, opens
 * the stop database, fills the east and west stop lists sorted by sequence and builds the wheels.
 * The map arrives later through onMapReady, which draws markers, finds the stops nearest the
 * current location and pans there. clsStopE and clsStopW share indices with the wheel items and
 * the marker arrays, so one number finds a stop, its wheel entry and its markers. Tapping a marker
 * shows a placeholder info window whose rendering starts a background task; the task fills shared
 * fields with a street view image and upcoming trams, then swaps in the full info window adapter.
 */
package com.quarebex.hktramgo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

public class ClsMain extends FragmentActivity implements OnMapReadyCallback,
		GoogleMap.OnMapLoadedCallback, 
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMarkerDragListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
		GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
		GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {

	// Database handler
	private ClsDbAdapter mDbHelper;
	// Used to format text on screen
	private Resources mRes;
	// Used to change Screen Orientation Property
	private Configuration mCfg;
	// Default configuration / control values
	private static final int MAP_CameraAnimateDurationMS = 1000;
	/**
	 * Zoom level used when the camera moves to the user's location or to a stop chosen on a wheel.
	 */
	private static final int MAP_DefaultZoomTo = 17;
	// Metric for adjust icon size, icon text size
	private DisplayMetrics mMetrics = new DisplayMetrics();
	// Preference Variables
	private String mPrefCurrVersion = "";
	/**
	 * Starts as traditional Chinese and is replaced by getPreferenceToVariables, which onCreate
	 * calls before anything reads it.
	 */
	private String mPrefLang = LANG_TC;
	// Class Variable
	private float m_density;
	/**
	 * Screen width in dp divided by 320, set in onCreate; it scales the banner ad and the
	 * requested street view image size.
	 */
	private float m_AdScale;
	// Setting Menu result code
	public static final int ACTIVITY_Setting = 1;
	// Constant for Language Code
	public static final String LANG_TC = "zh";
	public static final String LANG_EN = "en";
	// Constant for order by of cls stop
	private static final int SORTKEY_StopSeq = 0;
	private static final int SORTKEY_DistanceMyLocation = 1;
	// Constant for Menu of Marker Info Dialog
	public static final int MENU_ITEMS_MARKER_ZoomTo = 0;
	public static final int MENU_ITEMS_MARKER_MyLocation = 1;
	public static final int MENU_ITEMS_MARKER_CurrScreen = 2;
	public static final int MENU_ITEMS_MARKER_Map = 3;
	public static final int MENU_ITEMS_MARKER_Search = 4;
	public final CharSequence[] MENU_ITEMS_MARKER = { "移到", "點在[我的位置]", "點在[目前範圍]", "地圖上點", "搜尋..." };
	// Constant for Markers of Mark Start and Mark End
	private static final int MENUID_MarkStart = 1;
	private static final int MENUID_MarkEnd = 2;
	private final String KEY_MarkStart_LAT = "startlat";
	private final String KEY_MarkStart_LNG = "startlng";
	private final String KEY_MarkEnd_LAT = "endlat";
	private final String KEY_MarkEnd_LNG = "endlng";
	// Constant for Bounding box of From/To GPS Coordinate
	private static final double mRangeMax = 1000;
	private static final double mRangeEndDistanceFromStart = 6000;
	private static final double mRangeMin = 400;
	private static int m_LAYOUTSIZE_FontSizeDefault = 12;
	// Constant for Default Starting GPS
	private static final LatLng POSStart = new LatLng(22.300, 114.180);
	private static final LatLng POSHKBoundLowLeft = new LatLng(22.16218113749422600,113.81531272083521);
	private static final LatLng POSHKBoundUpRight = new LatLng(22.55819785227440000,114.45235613733530000);
	private static final LatLng POSTramBoundLowLeft = new LatLng(22.257939,114.108036);
	private static final LatLng POSTramBoundUpRight = new LatLng(22.296221,114.254892);
	// Shared object in host activity
	private Toast mToast;
    // Info window content loaded in background
	private Bitmap mInfoWinBMTemp;
    /**
     * These two fields are written on a background thread by Task_GetInfoWindowContent and read by
     * InfoWindowAdapter_CustomMarker.render after the task finishes, so they describe whichever
     * marker was fetched last.
     */
    private List<ClsNextTram> mInfoWinClsNextTram;
    // Global object declaration for map screen
	private GoogleMap mMap;
	// App Permission
	private static final int REQUEST_GPS = 0;
	private static String[] PERMISSIONS_GPS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
	// For Adview
	private static final String ADMOB_ID = "ca-app-pub-0000000000000000/0000000000";
	private AdView mAdView;
	private InterstitialAd mAdViewInterstitial;
	// For wheel
    private static String[] WHEELMENU_East;
    private static String[] WHEELMENU_West;
	private WheelView mWheelViewE;
	private WheelView mWheelViewW;
	/**
	 * Each list holds the stops of one direction plus every stop marked for both directions,
	 * sorted by stop sequence; an index here equals the wheel item index and the index into the
	 * matching marker arrays.
	 */
	private ArrayList<ClsStopTram> clsStopE = new ArrayList<ClsStopTram>();
	private ArrayList<ClsStopTram> clsStopW = new ArrayList<ClsStopTram>();
	// For tram icons
	private Marker[] markTramE = new Marker[1];
	private Marker[] markTramW = new Marker[1];
	private Marker[] markTramEText = new Marker[1];
	private Marker[] markTramWText = new Marker[1];
	private static final String Stop_Dir_E = "E";
	private static final String Stop_Dir_W = "W";
	private static final String Stop_Dir_Both = "B";
	/**
	 * Last wheel positions chosen by scrolling; they index markTramE and markTramW when the camera
	 * pans to the selected stop.
	 */
	private int mPrefWheelEast = 1;
	private int mPrefWheelWest = 1;
	/**
	 * Indices into clsStopE and clsStopW of the stops nearest the current location, set by
	 * calcStopDistance.
	 */
	private int mNearestTramEastClsID = 1;
	private int mNearestTramWestClsID = 1;


	/*
	 * 
	 * Google Map interface interrelated function
	 * 
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		// A tap on empty map returns both wheel-selected markers to their plain highlighted icons,
		// dropping the text badge a marker click may have drawn.
		resumeMarkerIcon();
	}

	@Override
	public void onMapLongClick(LatLng arg0) {
	}


	@Override
	public void onMarkerDrag(Marker arg0) {
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
    	// Dragging a marker with an open info window closes it and restores the selected icons so
    	// no stale badge remains.
    	if (arg0.isInfoWindowShown()) {
    		arg0.hideInfoWindow();
			resumeMarkerIcon();
    	}
	}

	/**
	 * Animates the dropped marker falling back to where it was released; see bounceMarker.
	 */
	@Override
	public void onMarkerDragEnd(Marker arg0) {
	    // Make the marker bounce
		bounceMarker(arg0);
	}

	@Override
	public void onCameraMoveStarted(int reason) {
	}

	@Override
	public void onCameraMove() {
	}

	@Override
	public void onCameraMoveCanceled() {
	}

	@Override
	public void onCameraIdle() {
	}



	/*
	 * 
	 * 
	 * Permanent Initialize Function
	 * 
	 * 
	 */

	private void initDB() {
		try 
		{
			// Creates and opens the adapter once; a failure is only printed, leaving mDbHelper
			// null for initClsStopTram to meet later.
			if (mDbHelper == null) 
			{
				mDbHelper = new ClsDbAdapter(this);
				mDbHelper.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "bound all" button zooms the camera out to the fixed rectangle covering the tram line.
	 */
	private void initBtnBoundAll() {
    	(( ImageButton ) findViewById( R.id.imgButBoundAll )).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			pan2Bound_TramArea();
    		}
    	});
	}

	/**
	 * The "my location" button frames the nearest stops together with the current position, or the
	 * whole line when both are far away.
	 */
	private void initBtnBoundMyLocation() {
    	(( ImageButton ) findViewById( R.id.imgButBoundMyLocation )).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			pan2Bound_NearestTram();
    		}
    	});
	}

	/**
	 * Called from initMap once mMap exists, because it may turn on the my-location layer.
	 */
	private void initGPS() {
		LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		
		// 1) Check whether enable GPS
		boolean statusGPSEnable = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		ModCommon.logMsg("check GPS Enable = " + statusGPSEnable);
	    
		// 2) Check whether the App need to apply permission
		boolean statusGPSPermission;
		// Permission counts as granted when either fine or coarse location is granted; only when
		// both are refused is it false.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
		) 
		{
		    statusGPSPermission = false;
		} else 
		{
			statusGPSPermission = true;
		}

	    // 3) Display Dialog for Request GPS Setting
		if (!(statusGPSEnable && statusGPSPermission)) 
		{
			// The dialog is shown when the GPS provider is off, when permission is missing, or
			// both; it receives both flags so its OK button acts on each.
			showDialog_NoGPS(statusGPSEnable, statusGPSPermission);
		}
		
		// 4) Switch on showing current location on map
		if (statusGPSPermission) 
		{
			// The blue-dot layer is enabled only with permission, since the map call needs it; the
			// map's own my-location button stays hidden from initMap.
			mMap.setMyLocationEnabled(true);
		}
	}
	
	/**
	 * Requests the map asynchronously when none is held yet; onMapReady then receives it, so
	 * repeated calls from onCreate and onResume ask only while mMap is still null.
	 */
	private void initMapIfNeeded() {
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMapAsync(this);
		}
	}

	/**
	 * Needs mMap set; applies the raw style, enables zoom controls, compass and all gestures,
	 * hides the default my-location button, checks GPS and registers this activity for map and
	 * marker events.
	 */
	private void initMap() {
		// Setup map style
		mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
		
		// Setup UI Configuration
		//  Enable default action
		mMap.getUiSettings().setZoomControlsEnabled(true);
		//  Disable default action
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setScrollGesturesEnabled(true);
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		mMap.getUiSettings().setTiltGesturesEnabled(true);
		mMap.getUiSettings().setRotateGesturesEnabled(true);

		// Show Traffic
		mMap.setTrafficEnabled(false);
		
		// Init GPS
		initGPS();
		
		// Set Layer Event Handler
		mMap.setOnMapClickListener(this);
		mMap.setOnMapLongClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMapLoadedCallback(this);
	}	
	
	/**
	 * Reads every stop row from the database and splits it by direction: "E" rows go to the east
	 * list, "W" rows to the west list, and any other value to both lists, so a shared stop appears
	 * once in each.
	 */
	private void initClsStopTram(){
		// Clear class array 
		clsStopE.clear();
		clsStopW.clear();
		// Fetch stop data from SQL Database
		Cursor rcd;
		// -1L with an empty direction is passed to fetch the full stop table; mDbHelper must
		// already be open from initDB.
		rcd = mDbHelper.fetchRcdStopByDir(-1L, "");
		startManagingCursor(rcd);
        if (rcd.getCount()>0) 
		{ 
			rcd.moveToFirst();
			for (int imsg=0; imsg<rcd.getCount(); imsg++) 
			{
				ClsStopTram _tempclsstoptram = new ClsStopTram();
				_tempclsstoptram.clear();
		        _tempclsstoptram.setObjId("");
		        _tempclsstoptram.setStopID(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("STOP_ID"))));
		        _tempclsstoptram.setStopCode(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("CODE"))));
		        _tempclsstoptram.setStopDirection(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("DIRECTION"))));
		        _tempclsstoptram.setStopSeq(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("STOP_SEQ"))));
		        _tempclsstoptram.setStopName(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("STOP_NAME"))));
		        _tempclsstoptram.setLng(rcd.getDouble(rcd.getColumnIndexOrThrow("LNG")));
		        _tempclsstoptram.setLat(rcd.getDouble(rcd.getColumnIndexOrThrow("LAT")));
		        _tempclsstoptram.setBearing(rcd.getInt(rcd.getColumnIndexOrThrow("BEARING")));
				
		        String _dir = _tempclsstoptram.getStopDirection();
		        if (_dir.equals(Stop_Dir_E)) 
		        {
		        	clsStopE.add(_tempclsstoptram);
				} else if (_dir.equals(Stop_Dir_W)) 
				{
					clsStopW.add(_tempclsstoptram);
				} else {
					// both direction
					clsStopE.add(_tempclsstoptram);
					clsStopW.add(_tempclsstoptram);
				}
	        	rcd.moveToNext();
			}
		}
        // Sort clsstopTram array
        clsStopE = sortClsStopTram(clsStopE, SORTKEY_StopSeq);
        clsStopW = sortClsStopTram(clsStopW, SORTKEY_StopSeq);
	}
	
	private void initWheels() {
        // Assign to collection
        if (clsStopE != null && clsStopE.size() > 0) 
        {
        	// Wheel labels are built from the same display format as marker titles, which lets
        	// getMarkerClsIDbyName match a marker to its list index by title.
        	WHEELMENU_East = new String[clsStopE.size()];
        	for (int i=0; i<clsStopE.size(); i++){
        		WHEELMENU_East[i] = ModCommon.getTramDisplayFormat(clsStopE.get(i).getStopCode(), clsStopE.get(i).getStopName());
        	}
        }
        if (clsStopW != null && clsStopW.size() > 0) 
        {
        	WHEELMENU_West = new String[clsStopW.size()];
        	for (int i=0; i<clsStopW.size(); i++){
        		WHEELMENU_West[i] = ModCommon.getTramDisplayFormat(clsStopW.get(i).getStopCode(), clsStopW.get(i).getStopName());
        	}
        }
        
        // Both wheels start at item 1; calcStopDistance later moves them to the nearest stops once
        // the map is ready.
        mWheelViewE = initWheel(R.id.wheelview_east, WHEELMENU_East, 1, R.layout.wheel_text_item_e);
        mWheelViewW = initWheel(R.id.wheelview_west, WHEELMENU_West, 1, R.layout.wheel_text_item_w);
	}

    /**
     * Binds the labels to the wheel view with the given item layout, shows six rows, and attaches
     * listeners for selection change, end of scroll, focus colour and the centre key.
     */
    @SuppressLint("NewApi")
	private WheelView initWheel(int id, String items[], int defaultIdx, int layoutIdx) {
        final WheelView wheel = (WheelView) findViewById(id);
        
        final ArrayWheelAdapter<String> adapter = 
            new ArrayWheelAdapter<String>(this, items);
        adapter.setItemResource(layoutIdx);
        adapter.setItemTextResource(R.id.wheeltext);
        wheel.setViewAdapter(adapter);
        
        // Six rows are visible at a time.
        wheel.setVisibleItems(6);

        wheel.setCurrentItem(defaultIdx);

        wheel.addChangingListener(mWheelChangedListener);
        
        wheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The markers are added once the map is ready
				if (!checkMapReady()) {
					return;
				}
				// The finished wheel's position is stored and the camera moves to that stop's
				// marker, relying on the marker arrays being index-aligned with the wheel items.
				if (wheel.getId() == R.id.wheelview_east) {
					mPrefWheelEast = wheel.getCurrentItem();
					pan2Marker(markTramE[mPrefWheelEast], MAP_DefaultZoomTo);
				} else if (wheel.getId() == R.id.wheelview_west) {
					mPrefWheelWest = wheel.getCurrentItem();
					pan2Marker(markTramW[mPrefWheelWest], MAP_DefaultZoomTo);
				}
			}
		});

        wheel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focused wheels draw their text in brown, unfocused ones in black; the
					// background is set to black in both cases.
					adapter.setTextColor(Color.argb(255, 150, 60, 0));
				}else {
					adapter.setTextColor(Color.argb(255, 0, 0, 0));
				}
				wheel.setBackgroundColor(Color.argb(255, 0, 0, 0));
				v.invalidate();
			}
		});
        
        wheel.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Centre key advances the wheel by one item
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction()==KeyEvent.ACTION_DOWN) {
					// The modulo wraps the last item back to item 0: with 30 items, position 29
					// advances to 0.
					wheel.setCurrentItem((wheel.getCurrentItem()+1)%adapter.getItemsCount(), true);
				}
				return false;
			}
		});
    	
        return wheel;
    }

    /**
     * Landscape gets a full-screen interstitial and portrait a banner pinned under the map, chosen
     * from the current orientation at creation.
     */
    private void initAd() {
    	Configuration config = getResources().getConfiguration();
    	if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Full screen Ad
			initAdLandscape();
		}else{
			// Static banner Ad
			initAdPortrait();
    	}
    }
    
    private void initAdLandscape() {
        try {
        	 // Any failure while building or loading the interstitial is swallowed so the screen
        	 // still opens without an ad.
        	 mAdViewInterstitial = new InterstitialAd(this);
        	 mAdViewInterstitial.setAdUnitId(ADMOB_ID);
        	 mAdViewInterstitial.setAdListener(new AdListener() {
        		
        		@Override
        		public void onAdClosed() {
        			ModCommon.logMsg("onAdClosed_MainActivity");
        		}
        		
        		@Override
        		public void onAdFailedToLoad(int errorCode) {
        			ModCommon.logMsg("onAdFailedToLoad_MainActivity: " + errorCode + " " + getErrorReason_Ad(errorCode));
        		}
        		
        		@Override
        		public void onAdLeftApplication() {
        			ModCommon.logMsg("onAdLeftApplication_MainActivity");
        		}
        		
        		@Override
        		public void onAdOpened() {
        			ModCommon.logMsg("onAdOpened_MainActivity");
        		}
        		
        		@Override
        		public void onAdLoaded() {
        			ModCommon.logMsg("onAdLoaded_MainActivity");
        			// The interstitial is shown as soon as it finishes loading, so it appears over
        			// the map at start-up.
        			if (mAdViewInterstitial.isLoaded()) {
        				mAdViewInterstitial.show();
        			}
        		}
			});
        	 
        	AdRequest finalAdRequest = new AdRequest.Builder()
					.build();
        	mAdViewInterstitial.loadAd(finalAdRequest);
            		
        }
        catch (Exception ex)	{}
        ModCommon.logMsg("after ad interstitial");
    }
    
    @SuppressLint("NewApi")
	private void initAdPortrait() {
            
    	try
    	{
            // Randomly select Ad Size
            int adSizeChoice = new Random().nextInt(2) + 1;
            // nextInt(2)+1 yields 1 or 2 with equal odds, so half the launches get the large
            // banner and half the standard banner.
            mAdView = new AdView(this);
            if (adSizeChoice == 1){
                mAdView.setAdSize(AdSize.LARGE_BANNER);
            } else
            {
            	mAdView.setAdSize(AdSize.BANNER);
            }
            mAdView.setAdUnitId(ADMOB_ID);
            mAdView.setAdListener(new AdListener() {
        		
        		@Override
        		public void onAdClosed() {
        			ModCommon.logMsg("onAdClosed_MainActivity");
        		}
        		
        		@Override
        		public void onAdFailedToLoad(int errorCode) {
        			ModCommon.logMsg("onAdFailedToLoad_MainActivity: " + errorCode + " " + getErrorReason_Ad(errorCode));
        		}
        		
        		@Override
        		public void onAdLeftApplication() {
        			ModCommon.logMsg("onAdLeftApplication_MainActivity");
        		}
        		
        		@Override
        		public void onAdOpened() {
        			ModCommon.logMsg("onAdOpened_MainActivity");
        		}
        		
        		@Override
        		public void onAdLoaded() {
        			ModCommon.logMsg("onAdLoaded_MainActivity");
        		}
			});

            if (Build.VERSION.SDK_INT >= 11) 
            {
            	// Applicable for API Version 11 or higher
            	// Measure it to get the size
            	mAdView.measure(0, 0);
            	// Measuring with unspecified sizes gives a height before layout; the pivot at the
            	// bottom-left corner makes scaling grow the banner up and to the right while its
            	// bottom edge stays in place.
            	mAdView.setPivotX(0); //x coord of view's left edge 
            	mAdView.setPivotY(mAdView.getMeasuredHeight());
	            mAdView.setScaleX(m_AdScale);
	            mAdView.setScaleY(m_AdScale);
            }
            

            // Initiate a generic request to load it with an ad
            AdRequest finalAdRequest = new AdRequest.Builder()
					.build();
            mAdView.loadAd(finalAdRequest);

            // Control AD position pinned at Bottom
            RelativeLayout.LayoutParams tparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mAdView.setLayoutParams(tparam);
            mAdView.setBackgroundColor(Color.argb(255, 20, 20, 20));
            
            ((RelativeLayout) this.findViewById(R.id.layoutmain)).addView(mAdView);

            // Control Layout MAP Position Start below top panel and above AD
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        	// The map stops above the scaled banner: a 50 px tall banner with m_AdScale 1.125
        	// leaves a 56 px bottom margin, and the map also starts below the top panel.
        	param.bottomMargin = (int) (mAdView.getMeasuredHeight() * m_AdScale); 
            param.addRule(RelativeLayout.BELOW, R.id.layouttoppanel);
            RelativeLayout _layoutmap = ((RelativeLayout) this.findViewById(R.id.layoutmap)); 
            _layoutmap.setLayoutParams(param);

    	}
        catch (Exception ex)
        {
        	
        }

        ModCommon.logMsg("after ad");
    }

    
    /**
     * Stores each stop's distance from the current location, records the nearest east and west
     * stop indices, and turns both wheels to them; this fires the wheel change listener, so the
     * markers must already exist.
     */
    private void calcStopDistance() {
		Location currLocation = getMyLocation();
		// With no location fix the distances and nearest indices keep their earlier values and the
		// wheels are set to those.
		if (currLocation != null) {
			LatLng currLatLng = new LatLng(currLocation.getLatitude(), currLocation.getLongitude());

			// Find out the distance between nearest stop E with current location
			if (clsStopE != null && clsStopE.size() > 0) 
	       	{
	       		// Starting at index 0 means the first stop's freshly stored distance is the
	       		// baseline; for example distances 800, 300, 500 m give indices 0, 1, 1 and end at
	       		// 1.
	       		mNearestTramEastClsID = 0;
	       		for (int i=0; i<clsStopE.size(); i++){
	       			
	       			LatLng stopLatLng = new LatLng (clsStopE.get(i).getLat(), clsStopE.get(i).getLng());
	       			double dist_meter = ModCommon.calcDistance(currLatLng, stopLatLng);
	       			clsStopE.get(i).setDistanceMyLocation(dist_meter);
	       			// Each distance is compared with the nearest one measured so far in this call:
	       			// the search starts at the first stop, so the current position alone decides.
	       			if (dist_meter < clsStopE.get(mNearestTramEastClsID).getDistanceMyLocation())
	       			{
	       				mNearestTramEastClsID = i;
	       			}
	       		}
	        }
	       	
	       	// Find out the distance between nearest stop west with current location
	       	if (clsStopW != null && clsStopW.size() > 0) 
	       	{
	       		mNearestTramWestClsID = 0;
	       		for (int i=0; i<clsStopW.size(); i++){
	       			
	       			LatLng stopLatLng = new LatLng (clsStopW.get(i).getLat(), clsStopW.get(i).getLng());
	       			double dist_meter = ModCommon.calcDistance(currLatLng, stopLatLng);
	       			clsStopW.get(i).setDistanceMyLocation(dist_meter);
	       			if (dist_meter < clsStopW.get(mNearestTramWestClsID).getDistanceMyLocation())
	       			{
	       				mNearestTramWestClsID = i;
	       			}
	       		}
	        }
	        
		}

		// Setting the wheel positions triggers mWheelChangedListener, which highlights the newly
		// selected markers.
		mWheelViewE.setCurrentItem(mNearestTramEastClsID);
		mWheelViewW.setCurrentItem(mNearestTramWestClsID);
    }
    
    /**
     * Builds the direction icon markers and the text label markers for both lists; the results
     * replace the field arrays so their indices match clsStopE and clsStopW.
     */
    private void addMarkerTram() {
    	// Add icons for stop E and stop W
    	clearMap();
    	// Add plane and text for each direction
        markTramE = addMarkerTrambyDir(clsStopE, markTramE, Stop_Dir_E);
        markTramEText = addMarkerTramTextbyDir(clsStopE, markTramEText, Stop_Dir_E);
        markTramW = addMarkerTrambyDir(clsStopW, markTramW, Stop_Dir_W);
        markTramWText = addMarkerTramTextbyDir(clsStopW, markTramWText, Stop_Dir_W);
	}
    
    /**
     * Returns the passed array unchanged when the list is empty, otherwise a new array with one
     * flat marker per stop, rotated to the stop's bearing and titled with the display format used
     * by the wheels.
     */
    private Marker[] addMarkerTrambyDir(ArrayList<ClsStopTram> toList, Marker[] fromMarkers, String _dir){
    	Marker[] toMarkers = fromMarkers;
    	if (toList != null && toList.size() > 0) 
       	{
    		toMarkers = new Marker[toList.size()];
       		for (int i=0; i<toList.size(); i++){
       			LatLng tmpLatLng = new LatLng (toList.get(i).getLat(), toList.get(i).getLng());
       			MarkerOptions option = new MarkerOptions();
       			option.position(tmpLatLng);
    			option.anchor(0.5f, 0.5f);
    			option.rotation(toList.get(i).getBearing());
                option.flat(true);
                option.title(ModCommon.getTramDisplayFormat(toList.get(i).getStopCode(), toList.get(i).getStopName()));
                
                String stopDir = toList.get(i).getStopDirection();
                // Stops whose direction equals the list's direction get the east or west arrow
                // icon; shared stops get the neutral icon.
                if (stopDir.equals(_dir)) 
                {
                	if (_dir.equals(Stop_Dir_E)) 
                	{
                		option.icon(BitmapDescriptorFactory.fromResource(R.drawable.tram_east));
    				} else if (_dir.equals(Stop_Dir_W)) 
    				{
    					option.icon(BitmapDescriptorFactory.fromResource(R.drawable.tram_west));
    				}
				}else {
					option.icon(BitmapDescriptorFactory.fromResource(R.drawable.tram_8));
				}
    			
    			// Every index gets a marker, so a wheel position can always be looked up in this
    			// array.
    			toMarkers[i] = mMap.addMarker(option);
       		}
        }
    	return toMarkers;
    }

    /**
     * Same layout as addMarkerTrambyDir but adds upright, unrotated text-only markers, and only
     * for stops whose direction matches; shared stops leave a null entry at their index.
     */
    private Marker[] addMarkerTramTextbyDir(ArrayList<ClsStopTram> toList, Marker[] fromMarkers, String _dir){
    	Marker[] toMarkers = fromMarkers;
    	if (toList != null && toList.size() > 0) 
       	{
    		toMarkers = new Marker[toList.size()];
       		for (int i=0; i<toList.size(); i++){
       			LatLng tmpLatLng = new LatLng (toList.get(i).getLat(), toList.get(i).getLng());
       			MarkerOptions option = new MarkerOptions();
       			option.position(tmpLatLng);
    			option.anchor(0.5f, 0.5f);
    			option.rotation(0.0f);
                option.flat(false);
                option.title(ModCommon.getTramDisplayFormat(toList.get(i).getStopCode(), toList.get(i).getStopName()));
                
                String stopDir = toList.get(i).getStopDirection();
                // Only direction-matching stops get a label, which is why updateMarkerIcon touches
                // the text arrays only inside the same direction test.
                if (stopDir.equals(_dir)) 
                {
                	if (_dir.equals(Stop_Dir_E)) 
                	{
                		option.icon(ModCommon.getIconTextONLY(getStringByLocale(R.string.tram_eastbound_icontext), getIconTextSize(false)));
    				} else if (_dir.equals(Stop_Dir_W)) 
    				{
    					option.icon(ModCommon.getIconTextONLY(getStringByLocale(R.string.tram_westbound_icontext), getIconTextSize(false)));
    				}
    			
    				toMarkers[i] = mMap.addMarker(option);
				}
       		}
        }
    	return toMarkers;
    }
    
    /**
     * Redraws the marker at one wheel position: focused uses the highlighted drawables and the
     * larger text size, and withText draws the direction label into the icon itself.
     */
    private void updateMarkerIcon(String _dir, int _wheel_pos, boolean focused, boolean withText){
		if (_dir.equals(Stop_Dir_E)) {
			if (clsStopE.get(_wheel_pos).getStopDirection().equals(_dir)) 
	        {
				// The label is rotated by camera bearing minus stop bearing: a camera at 30° and a
				// stop at 90° give -60, which offsets the flat marker's rotation so the text reads
				// level on screen.
				if (focused && withText) 
				{
					markTramE[_wheel_pos].setIcon(ModCommon.getIconAddText(getResources(), R.drawable.tram_east_f, getStringByLocale(R.string.tram_eastbound_icontext), getIconTextSize(focused), (int)mMap.getCameraPosition().bearing - clsStopE.get(_wheel_pos).getBearing()));
				} else 
				{
					markTramE[_wheel_pos].setIcon(BitmapDescriptorFactory.fromResource(focused ? R.drawable.tram_east_f : R.drawable.tram_east));
				}
				markTramEText[_wheel_pos].setIcon(ModCommon.getIconTextONLY(getStringByLocale(R.string.tram_eastbound_icontext), getIconTextSize(focused)));
	        }else
	        {
	        	// Shared stops have no text marker, so only the neutral icon changes.
	        	markTramE[_wheel_pos].setIcon(BitmapDescriptorFactory.fromResource(focused ? R.drawable.tram_8_f : R.drawable.tram_8));
	        }
		} else if (_dir.equals(Stop_Dir_W)) {
			if (clsStopW.get(_wheel_pos).getStopDirection().equals(_dir)) 
	        {
				if (focused && withText) 
				{
					markTramW[_wheel_pos].setIcon(ModCommon.getIconAddText(getResources(), R.drawable.tram_west_f, getStringByLocale(R.string.tram_westbound_icontext), getIconTextSize(focused), (int)mMap.getCameraPosition().bearing - clsStopW.get(_wheel_pos).getBearing()));
				} else 
				{
					markTramW[_wheel_pos].setIcon(BitmapDescriptorFactory.fromResource(focused ? R.drawable.tram_west_f : R.drawable.tram_west));
				}
				markTramWText[_wheel_pos].setIcon(ModCommon.getIconTextONLY(getStringByLocale(R.string.tram_westbound_icontext), getIconTextSize(focused)));
	        }else
	        {
	        	markTramW[_wheel_pos].setIcon(BitmapDescriptorFactory.fromResource(focused ? R.drawable.tram_8_f : R.drawable.tram_8));            	
	        }
		}
    }

    /**
     * Highlights the current selection on both wheels without the text badge; used after taps,
     * drags and closing an info window to clear badges added by onMarkerClick.
     */
    private void resumeMarkerIcon(){
    	updateMarkerIcon(Stop_Dir_E, mWheelViewE.getCurrentItem(), true, false);
		updateMarkerIcon(Stop_Dir_W, mWheelViewW.getCurrentItem(), true, false);
    }

	/**
	 * Moves the highlight from the old wheel item to the new one; it does nothing until the map
	 * exists, because the markers are created in onMapReady.
	 */
	OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (mMap == null) {
				return;
			}
			if (wheel.equals(mWheelViewE)) {
				updateMarkerIcon(Stop_Dir_E, oldValue, false, false);
				updateMarkerIcon(Stop_Dir_E, newValue, true, false);
			} else if (wheel.equals(mWheelViewW)) {
				updateMarkerIcon(Stop_Dir_W, oldValue, false, false);
				updateMarkerIcon(Stop_Dir_W, newValue, true, false);
			}
		}
	};	
    
    
    // Place the info window anchor on the marker edge facing the top of the screen
    private void updateMarkerInfoWindowAnchor(Marker mark){
    	// Sin and cos of camera bearing minus marker rotation give the anchor in icon fractions: a
    	// 0° difference gives (0.5, 0), the top centre, and 90° gives (1, 0.5), the right middle.
    	mark.setInfoWindowAnchor((float) (0.5 * (Math.sin(((mMap.getCameraPosition().bearing - mark.getRotation()) * Math.PI / 180)) + 1)),
    			(float) -(0.5 * (Math.cos(((mMap.getCameraPosition().bearing - mark.getRotation()) * Math.PI / 180)) - 1))
    			);
    }

    
	/*
	 * 
	 * Common Function
	 * 
	 * 
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loading Preference from File
		getPreferenceToVariables();
		// Use the preference on changing Language
		changeLocale();

		// Locale must be changed before calling super
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call in the init helpers below.
		setContentView(R.layout.frm_main);

    	setTitle(getStringByLocale(R.string.app_name));
    	getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		m_density = mMetrics.density;
		// Example: 1080 px wide at density 3 is 360 dp, divided by 320 gives 1.125.
		m_AdScale = mMetrics.widthPixels / mMetrics.density/320;
    	// Initialize Database Connection
    	initDB();
    	initBtnBoundAll();
    	initBtnBoundMyLocation();
    	
    	// Enable a map
    	initMapIfNeeded();
    	initAd();
    	
    	// Initialize transit stop object 
    	initClsStopTram();
    	
    	// Initialize wheel display
    	initWheels();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Covers the case where the map was not yet delivered when the activity was created.
	    initMapIfNeeded();
	}
	
	@Override
	protected void onPause() {
		// Cancels the loading toast so it does not linger over another screen.
		if (mToast!=null) 
		{
			mToast.cancel();
		}
		super.onPause();
	}

	/**
	 * Inflates the options menu holding the About and Settings entries handled in
	 * onMenuItemSelected.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu from xml resource layout
		MenuInflater mnuInflater = getMenuInflater();
		mnuInflater.inflate(R.menu.menu_frmmain_options, menu);
        
        return true;
	}

	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState( outState );
	}

	/**
	 * Handles About and Settings itself and passes every other item to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Use Switch to identify which item is selected
		switch ( item.getItemId() ) 
		{
			case R.id.menu_frmmain_about:
			      showDialog_About();
				return true;
				
			case R.id.menu_frmmain_setting:
			      showDialog_Settings();
				return true;
				
			default:
		}

		return super.onMenuItemSelected( featureId, item );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ModCommon.logMsg("onActivityResult");
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only results from the settings screen are handled; a cancelled result leaves preferences
	    // untouched.
	    switch(requestCode) {
	        case (ACTIVITY_Setting) :
	            if (resultCode != RESULT_CANCELED) 
	            {
	            	// Handle Preference Change and Restart Activity
	            	handlePreferenceChange(resultCode);
	            }
	            break;
	    }
	}
	
	
	/*
	 * 
	 * 
	 * 
	 * Interface Functions
	 * 
	 * 
	 * 
	 */
    @Override
    public void onMapLoaded() {
        // Hide the loading toast when map is shown
    	mToast.cancel();
    }

    @Override
    public void onMapReady(GoogleMap arg0) {
    	// Initialises only on the first delivery; initMap needs mMap set, and addMarkerTram must
    	// run before calcStopDistance because turning the wheels updates marker icons.
    	if (mMap == null) {
            mMap = arg0;
            // Initialize Map Start
            initMap();
            addMarkerTram();
            calcStopDistance();
            pan2MyLocation(MAP_DefaultZoomTo);

            // Display loading message
	    	for (int i=0; i<1; i++){
		        // The loop runs once; the toast is kept in mToast so onMapLoaded and onPause can
		        // cancel it.
		        mToast = Toast.makeText(getBaseContext(), getStringByLocale(R.string.msg_loading_data), Toast.LENGTH_LONG);
		        mToast.setGravity(Gravity.CENTER, 0, -20);
		        mToast.show();
	    	}
		}
		
	}
    
    
    /**
     * Returning true consumes the tap, so the map does not apply its own info window or camera
     * move; a first tap opens the placeholder window and a second tap on an open one closes it.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
    	ModCommon.logMsg("onMarkerClick");
    	resumeMarkerIcon();
		if (marker.isInfoWindowShown()) 
		{
			ModCommon.logMsg("onMarkerClick: hide");
			marker.hideInfoWindow();
		} else 
		{
			ModCommon.logMsg("onMarkerClick: show");
            Toast.makeText(getBaseContext(), getStringByLocale(R.string.msg_pls_wait), Toast.LENGTH_SHORT).show();
			// The placeholder adapter must be installed before showInfoWindow, because its render
			// call starts the background fetch for this marker.
			mMap.setInfoWindowAdapter(new InfoWindowAdapter_PlsWait());
            updateMarkerInfoWindowAnchor(marker);
			marker.showInfoWindow();
			pan2MarkerWithPadding(marker);
			ModCommon.logMsg("onMarkerClick: b4 update wheel");
			int idx_m;
			// A shared stop is found in both lists, so both wheels jump to it and both get the
			// badged icon.
			idx_m = getMarkerClsIDbyName(clsStopE, marker);
			if (idx_m >= 0) {
				mWheelViewE.setCurrentItem(idx_m);
				updateMarkerIcon(Stop_Dir_E, idx_m, true, true);
			}
			idx_m = getMarkerClsIDbyName(clsStopW, marker);
			if (idx_m >= 0) {
				mWheelViewW.setCurrentItem(idx_m);
				updateMarkerIcon(Stop_Dir_W, idx_m, true, true);
			}
		}
		ModCommon.logMsg("onMarkerClick end");
		return true;
    }
    
    @Override
    public void onInfoWindowClick(Marker marker) {
    	// Opens the stop's real-time web page in a browser, built from the language preference,
    	// the direction and the stop code taken from the marker title; titles without a stop code
    	// open nothing.
    	if (marker.isInfoWindowShown()) 
		{
    		String tmpStopCode = ModCommon.getTramStopCode(marker.getTitle());
    		String directionpara = "";
    		if (tmpStopCode.length() > 0) 
    		{
    			directionpara = ModCommon.getTramStopDirection(tmpStopCode);
    			Log.i("stop:", tmpStopCode);
    			Intent intent = new Intent(Intent.ACTION_VIEW, 
    					Uri.parse("http://www.hktramways.com/" 
    			    			+ (mPrefLang.equals(LANG_TC) ? LANG_TC : LANG_EN) 
    			    			+ "/mobile-real-time.html" 
    			    			+ "?dir=" + directionpara 
    			    			+ "&stopcode=" + tmpStopCode));
    			startActivity(intent);
			}
    		marker.hideInfoWindow();
    		resumeMarkerIcon();
		}
    }

    /**
     * Final info window content, shown after Task_GetInfoWindowContent has filled mInfoWinBMTemp
     * and mInfoWinClsNextTram; one inflated view is reused for every render.
     */
    class InfoWindowAdapter_CustomMarker implements GoogleMap.InfoWindowAdapter {

        private final View mContents;

        InfoWindowAdapter_CustomMarker() {
        	ModCommon.logMsg("custwin: init");
            mContents = getLayoutInflater().inflate(R.layout.marker_custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null uses the default info window frame
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        /**
         * Fills title, snippet, street view image, a header row and up to three upcoming tram
         * rows, or a "no record" line when the list is null or empty.
         */
        private void render(Marker marker, View view) {
        	ModCommon.logMsg("custwin: strat render");
            ImageView badge = ((ImageView) view.findViewById(R.id.badge));
            ImageView streetView = ((ImageView) view.findViewById(R.id.streetview));
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            TextView[][] tramUi = new TextView[4][2];
            tramUi[0][0] = ((TextView) view.findViewById(R.id.traminfoHa));
            tramUi[0][1] = ((TextView) view.findViewById(R.id.traminfoHb));
            tramUi[1][0] = ((TextView) view.findViewById(R.id.traminfo1a));
            tramUi[1][1] = ((TextView) view.findViewById(R.id.traminfo1b));
            tramUi[2][0] = ((TextView) view.findViewById(R.id.traminfo2a));
            tramUi[2][1] = ((TextView) view.findViewById(R.id.traminfo2b));
            tramUi[3][0] = ((TextView) view.findViewById(R.id.traminfo3a));
            tramUi[3][1] = ((TextView) view.findViewById(R.id.traminfo3b));
            TextView linkUi = ((TextView) view.findViewById(R.id.tramlink));
            int badgeResourceId = 0;
            badge.setImageResource(badgeResourceId);

            // Set the title from the marker's title and snippet strings,
            // if available.
            String title = marker.getTitle();
            if (title != null) {
                SpannableString titleText = new SpannableString(title);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            if (snippet != null) {
                SpannableString snippetText = new SpannableString(snippet);
                snippetUi.setText(snippetText);
            } else {
                snippetUi.setText("");
                snippetUi.setVisibility(View.GONE);
            }
            
            // A null bitmap hides the image view; after a failed fetch the task stores the app
            // icon, so the icon is shown instead.
            if(mInfoWinBMTemp == null){
	            streetView.setImageResource(0);
	            streetView.setVisibility(View.GONE);
            }else
            {
            	streetView.setImageBitmap(mInfoWinBMTemp);
            }
            
            if (mInfoWinClsNextTram != null && mInfoWinClsNextTram.size()>0) {
            	String toTram = "<font color='#555555'><u>" + getStringByLocale(R.string.msg_tramTo) + "</u></font>";
            	String toTime = "<font color='#555555'><u>" + getStringByLocale(R.string.msg_tramArrivalTime) + "</u></font>";
            	tramUi[0][0].setText(Html.fromHtml(toTram));
            	tramUi[0][1].setText(Html.fromHtml(toTime));
            	tramUi[0][0].setVisibility(View.VISIBLE);
    			tramUi[0][1].setVisibility(View.VISIBLE);

            	// Show at most 3 upcoming trams
            	int rowDispUI = mInfoWinClsNextTram.size() > 3 ? 3 : mInfoWinClsNextTram.size();
    			for (int ntram=0; ntram < rowDispUI; ntram++) {
    				// Destination name follows the language preference; the tram number and, when
    				// getTramType returns a resource, its type are appended in small grey text.
    				String stopName = "" + (mPrefLang.equals(LANG_TC) ? mInfoWinClsNextTram.get(ntram).getDestStopTC() : mInfoWinClsNextTram.get(ntram).getDestStopEN());
    					String tmpTramID = "<font color='#999999'><small>(#" + mInfoWinClsNextTram.get(ntram).getTramID();
    					int resOfTram = ModCommon.getTramType(mInfoWinClsNextTram.get(ntram).getTramID());
    					tmpTramID += resOfTram != 0 ? " " + getString(resOfTram) : "";
    					tmpTramID += ")</small></font>";
    					stopName += tmpTramID;
    					// Seconds until arrival become a short unit string in ModCommon and are
    					// then translated to the current language by
    					// getDateDifferentinReadableFormat2Locale.
    					String stopArrivalTime = "" + getDateDifferentinReadableFormat2Locale(ModCommon.getDateDifferentinReadableFormat(mInfoWinClsNextTram.get(ntram).getArriveInSec(), 0, false), false);
    					tramUi[ntram+1][0].setText(Html.fromHtml(stopName));
    					tramUi[ntram+1][1].setText(Html.fromHtml(stopArrivalTime));
    					tramUi[ntram+1][0].setVisibility(View.VISIBLE);
    	    			tramUi[ntram+1][1].setVisibility(View.VISIBLE);
    					
    					ModCommon.logMsg(stopName);
    				}
            } else {
            	tramUi[0][0].setText(getStringByLocale(R.string.msg_no_record));
            	tramUi[0][0].setVisibility(View.VISIBLE);
			}
            linkUi.setText(getStringByLocale(R.string.tram_click_nexttram));
            
            ModCommon.logMsg("custwin: render end");
        }
    }

    /**
     * Placeholder info window showing a wait message; each render launches
     * Task_GetInfoWindowContent for the marker, which later replaces this adapter.
     */
    class InfoWindowAdapter_PlsWait implements GoogleMap.InfoWindowAdapter {

        private final View mContents;

        InfoWindowAdapter_PlsWait() {
        	ModCommon.logMsg("plswait: init");
            mContents = getLayoutInflater().inflate(R.layout.marker_custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null uses the default info window frame
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        /**
         * Clears the badge, snippet and image, then works out a street view heading for the stop
         * before starting the fetch.
         */
        private void render(Marker marker, View view) {
        	ModCommon.logMsg("plswait: render");
        	int badgeResourceId;
            ImageView badge = ((ImageView) view.findViewById(R.id.badge));
            ImageView streetView = ((ImageView) view.findViewById(R.id.streetview));
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            
            badgeResourceId = 0;
            badge.setImageResource(badgeResourceId);
            
            titleUi.setText(getStringByLocale(R.string.msg_pls_wait));
            snippetUi.setText("");
            streetView.setImageResource(0);
            streetView.setVisibility(View.GONE);
            ModCommon.logMsg("plswait: b4 getinfowin execut");

            // Street view heading faces the stop from the side of the track
            int heading = 0;
        	int idx_m;
        	// East and shared stops are found in the east list first and use bearing plus 90; only
        	// stops not found there use the west rule.
        	idx_m = getMarkerClsIDbyName(clsStopE, marker);
			if (idx_m >= 0) {
        		heading = clsStopE.get(idx_m).getBearing()+90;
			}else {
				idx_m = getMarkerClsIDbyName(clsStopW, marker);
				if (idx_m >= 0) {
					// West stops add another 180, looking from the opposite side: a bearing of 80
					// gives 350 here against 170 for an east stop.
					heading = clsStopW.get(idx_m).getBearing()+90+180;
				}
			}
            
        	double mDist_Next = 5;
            // The street view point is moved 5 m from the stop along the heading; parameters are
            // passed in the order doInBackground reads them.
            new Task_GetInfoWindowContent().execute(ModCommon.calcDerivedPosition(marker.getPosition(), mDist_Next , heading), streetView, marker, marker.getTitle(), heading);
            ModCommon.logMsg("plswait: getinfowin execute end");
        }
    }

	
	
    /**
     * Loads the street view image and the upcoming tram list off the UI thread, stores them in
     * shared fields, then swaps in the full adapter and re-shows the marker's info window.
     */
    private class Task_GetInfoWindowContent extends AsyncTask<Object, Void, Marker> {

		@Override
		protected Marker doInBackground(Object... params) {
			ModCommon.logMsg("taskgetinfo: start");
			// The image size follows m_AdScale: at 1.125 the request asks for 281 by 112 pixels,
			// looking back toward the stop by adding 180 to the heading.
			Bitmap tempInfoWinBMTemp = null;
			LatLng to = (LatLng)params[0];
			ImageView streetView = (ImageView) params[1];
			Marker marker = (Marker) params[2];
			String title = (String) params[3];
			double heading = Double.valueOf(params[4].toString());
			InputStream is;
			try {
				ModCommon.logMsg("taskgetinfo: b4 street view");
        	String urlStreetView = "http://maps.googleapis.com/maps/api/streetview?size=" + Integer.toString((int) (250*m_AdScale)) + "x" + Integer.toString((int) (100*m_AdScale))
    				+ "&location="+to.latitude+","+to.longitude
    				+ "&sensor=false&fov=120&heading="+((0.0 + heading + 180.0))
        			;
				is = ModCommon.getWebInputStream(urlStreetView, ModCommon.WEB_Timeout_Connect, ModCommon.WEB_Timeout_Read);
				
				// Convert web inputstream into bitmap
				tempInfoWinBMTemp = BitmapFactory.decodeStream(is);
				mInfoWinBMTemp  = tempInfoWinBMTemp;
	        	is.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a failed connection or decode, leaves the app icon as the
				// picture.
				mInfoWinBMTemp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}
			
			
			try {
				ModCommon.logMsg("taskgetinfo: b4 nextram");
				// Reset first so a title without a stop code, or a failed fetch, shows "no record"
				// instead of the previous stop's trams.
				mInfoWinClsNextTram = null;
				String stopCode = ModCommon.getTramStopCode(title);
				if (stopCode.length() > 0) 
				{
					mInfoWinClsNextTram = ModCommon.getWebHTML_XMLTramTime(stopCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return marker;
		}

		@Override
		protected void onPostExecute(Marker result) {
			super.onPostExecute(result);
			ModCommon.logMsg("taskgetinfo: onPostexecute");
	        // Runs on the UI thread; showing the window again makes the map call getInfoContents
	        // on the new adapter, which renders the fetched data.
	        mMap.setInfoWindowAdapter(new InfoWindowAdapter_CustomMarker());
			result.showInfoWindow();
			ModCommon.logMsg("taskgetinfo: onPostexecute end");
		}

    }


	/*
	 * 
	 * 
	 * Internal Functions
	 * 
	 * 
	 */
    
    private void clearMap() {
	    // Execute when map is not ready
	    if (mMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMapAsync(this);
		}
    }
    
    /**
     * Returns false and shows a toast while the map is not yet delivered; callers use it to return
     * before touching mMap.
     */
    private boolean checkMapReady() {
    	// Execute when map is not ready
    	if (mMap == null)
    	{
    		Toast.makeText(this, R.string.msg_map_not_ready, Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	return true;
    }

    /**
     * Lifts the marker 150 screen pixels above its position and lets it fall back with a bounce
     * over 2.5 seconds, updating every 12 ms on the UI thread; the result is always false.
     */
    private boolean bounceMarker(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final LatLng org = marker.getPosition();
	    
	    final Projection proj = mMap.getProjection();
	    final Point startPoint = proj.toScreenLocation(org);
	    startPoint.offset(0, -150);
	    final LatLng startLatLng = proj.fromScreenLocation(startPoint);
	    final Interpolator interpolator = new BounceInterpolator();

	    handler.post(new Runnable() {
	          @Override
	          public void run() {
	            long elapsed = SystemClock.uptimeMillis() - start;
	            // t goes from 0 toward 1 over 2500 ms: at t 0 the marker sits at the raised point
	            // and at t 1 at its original spot, with the bounce curve in between.
	            float t = interpolator.getInterpolation((float) elapsed / 2500);
	            double lng = t * org.longitude + (1 - t) * startLatLng.longitude;
	            double lat = t * org.latitude + (1 - t) * startLatLng.latitude;
	            marker.setPosition(new LatLng(lat, lng));

	            if (t < 1.0) {
	              // Post again 12ms later.
	              handler.postDelayed(this, 12);
	            }
	          }
	    });
	    
		return false;
	}
    
    /**
     * Returns the newer of the last known GPS and network fixes, or, with no location permission
     * at all, a fixed network-provider location with 1000 m accuracy; the result can be null when
     * neither provider has a fix.
     */
    private Location getMyLocation(){
		//get the location manager
		Criteria criteria = new Criteria();
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
		{
			// Location Simulate
			Location location = new Location( LocationManager.NETWORK_PROVIDER);
			location.setAccuracy(1000);
			location.setLatitude(22.27877290);
			location.setLongitude(114.18410600);
			return location;
		}
		
		Location locationG = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		Location locationN = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
		
		long GPSLocationTime = 0;
		if (null != locationG) { GPSLocationTime = locationG.getTime(); }

		long NetLocationTime = 0;
		if (null != locationN) { NetLocationTime = locationN.getTime(); }

		// Use the more recent fix
		Location location = null;
		// GPS wins only when strictly newer: GPS time 1000 against network 900 picks GPS, while
		// equal times or a missing GPS fix pick the network fix.
		if ( 0 < GPSLocationTime - NetLocationTime ) {
			location = locationG;
		}
		else {
			location = locationN;
		}
		return location;
		
	}

    /**
     * Finds a stop by comparing the marker title with each stop's display text; returns the first
     * matching index, or -1 when nothing matches or the list is empty.
     */
    private int getMarkerClsIDbyName(ArrayList<ClsStopTram> toList, Marker frMark){
    	if (toList != null && toList.size() > 0) 
       	{
    		for (int i=0; i < toList.size(); i++) 
    		{
    			if (frMark.getTitle().equals(ModCommon.getTramDisplayFormat(toList.get(i).getStopCode(), toList.get(i).getStopName())))
    			{
    				return i;
    			}
    		}
    	}
    	return -1;
    }
    
	/**
	 * Replaces the first unit abbreviation found, tried from years down to seconds, with its
	 * localized word; each later unit is tried only while the text is still unchanged.
	 */
	private String getDateDifferentinReadableFormat2Locale(String origindateformat, boolean isLongFormat) {
		String RET_year = "yr";
		String RET_month = "mth";
		String RET_week = "wk";
		String RET_day = "day";
		String RET_hour = "hr";
		String RET_minute = "min";
		String RET_second = "sec";
		String RET_neg = "neg";
		String RET_null = "";
		String RET = origindateformat;
		// The long form uses one-letter units except for minutes, and selects the short localized
		// words.
		if (isLongFormat) {
			RET_year = "y";
			RET_month = "m";
			RET_week = "w";
			RET_day = "d";
			RET_hour = "h";
			RET_minute = "min";
			RET_second = "s";
		}
		
		// Only the first matching unit is replaced
		RET = ModCommon.strReplaceSubstringAll(RET, RET_year, getStringByLocale(isLongFormat?R.string.datediff_yearshort:R.string.datediff_year));
		if (RET.equals(origindateformat)) {
			RET = ModCommon.strReplaceSubstringAll(RET, RET_month, getStringByLocale(isLongFormat?R.string.datediff_monthshort:R.string.datediff_month));
			if (RET.equals(origindateformat)) {
				RET = ModCommon.strReplaceSubstringAll(RET, RET_week, getStringByLocale(isLongFormat?R.string.datediff_weekshort:R.string.datediff_week));
				if (RET.equals(origindateformat)) {
					RET = ModCommon.strReplaceSubstringAll(RET, RET_day, getStringByLocale(isLongFormat?R.string.datediff_dayshort:R.string.datediff_day));
					if (RET.equals(origindateformat)) {
						RET = ModCommon.strReplaceSubstringAll(RET, RET_hour, getStringByLocale(isLongFormat?R.string.datediff_hourshort:R.string.datediff_hour));
						if (RET.equals(origindateformat)) {
							RET = ModCommon.strReplaceSubstringAll(RET, RET_minute, getStringByLocale(isLongFormat?R.string.datediff_minuteshort:R.string.datediff_minute));
							if (RET.equals(origindateformat)) {
								RET = ModCommon.strReplaceSubstringAll(RET, RET_second, getStringByLocale(isLongFormat?R.string.datediff_secondshort:R.string.datediff_second));
								if (RET.equals(origindateformat)) {
									// With no unit found, "neg" becomes the arriving message and
									// an empty string the unknown message; any other text is
									// returned unchanged.
									if (RET.equals(RET_neg)) {
										RET = getStringByLocale(R.string.msg_tramarrival);
									} else if (RET.equals(RET_null)) {
										RET = getStringByLocale(R.string.msg_tramunknown);
									}
								}
							}
						}
					}
				}
			}
		}
		
		return RET;
	}

 

	/**
	 * Animates to the current location at the given zoom over one second; nothing happens without
	 * a map or a location fix.
	 */
	private void pan2MyLocation(int loadZoom){
		if (!checkMapReady()) {
			return;
		}
		Location myLocation = getMyLocation();
		if (myLocation != null) {
	        mMap.animateCamera(
	        		CameraUpdateFactory.newLatLngZoom(
	        		new LatLng(myLocation.getLatitude(),myLocation.getLongitude()), loadZoom),
	        		MAP_CameraAnimateDurationMS,
	        		null);
		}
	}

	
	private void pan2Marker(Marker _mark, int loadZoom){
		if (!checkMapReady()) {
			return;
		}
		// A positive zoom also zooms; zero or below only recentres and keeps the current zoom.
		if (loadZoom > 0)
		{
		mMap.animateCamera(
        		CameraUpdateFactory.newLatLngZoom(
        		new LatLng(_mark.getPosition().latitude,_mark.getPosition().longitude), loadZoom),
        		MAP_CameraAnimateDurationMS,
        		null);
		} else 
		{
			mMap.animateCamera(
	        		CameraUpdateFactory.newLatLng(
	        		new LatLng(_mark.getPosition().latitude,_mark.getPosition().longitude)),
	        		MAP_CameraAnimateDurationMS,
	        		null);
		}
	}

	/**
	 * Needs the layout measured and the map ready; works in screen pixels through the current
	 * projection.
	 */
	private void pan2MarkerWithPadding(Marker _mark){
        // Shift the camera so the marker sits below the centre, leaving room for the info window
        ModCommon.logMsg("onMarkerClick: b4 move map animate");
        RelativeLayout layoutmap = ( RelativeLayout ) findViewById(R.id.layoutmap);
		Projection proj = mMap.getProjection();
		Point xyPos0 = proj.toScreenLocation(_mark.getPosition());
		// The target is raised by a third of the map height, or by 1/2.5 with the large banner: a
		// 900 px map moves the centre 300 px above the marker, so the marker lands lower and the
		// window above it fits.
		Point xyPos1 = new Point(xyPos0.x, xyPos0.y - (int) (layoutmap.getHeight() / ((mAdView != null && mAdView.getAdSize().equals(AdSize.LARGE_BANNER)) ? 2.5 : 3.0)));
		LatLng latlngPanto = proj.fromScreenLocation(xyPos1);
		mMap.animateCamera(
        		CameraUpdateFactory.newLatLng(latlngPanto),
        		MAP_CameraAnimateDurationMS,
        		null);
	}
	
	/**
	 * Refreshes distances, then frames the nearest east stop, the nearest west stop and the
	 * current position with 200 px padding.
	 */
	private void pan2Bound_NearestTram() {
		if (!checkMapReady()) {
			return;
		}
		calcStopDistance();
		// When both nearest stops are more than 2000 m away the whole tram area is shown instead.
		if (clsStopE.get(mNearestTramEastClsID).getDistanceMyLocation() > 2000 && 
		clsStopW.get(mNearestTramWestClsID).getDistanceMyLocation() > 2000) {
			pan2Bound_TramArea();
		} else {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(new LatLng(clsStopE.get(mNearestTramEastClsID).getLat(), clsStopE.get(mNearestTramEastClsID).getLng()));
			builder.include(new LatLng(clsStopW.get(mNearestTramWestClsID).getLat(), clsStopW.get(mNearestTramWestClsID).getLng()));
			Location currLocation = getMyLocation();
			if (currLocation != null) {
				builder.include(new LatLng(currLocation.getLatitude(), currLocation.getLongitude()));
			}
			mMap.animateCamera(
					CameraUpdateFactory.newLatLngBounds(builder.build(), 200),
					MAP_CameraAnimateDurationMS,
	        		null);
		}
	}

	/**
	 * Fits the fixed rectangle covering the tram line with 100 px padding.
	 */
	private void pan2Bound_TramArea() {
		if (!checkMapReady()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(POSTramBoundLowLeft);
		builder.include(POSTramBoundUpRight);
		mMap.animateCamera(
				CameraUpdateFactory.newLatLngBounds(builder.build(), 100),
				MAP_CameraAnimateDurationMS,
        		null);
	}
	
	/**
	 * Fits the fixed rectangle covering the whole territory with 100 px padding.
	 */
	private void pan2Bound_HongKong() {
		if (!checkMapReady()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(POSHKBoundLowLeft);
		builder.include(POSHKBoundUpRight);
		mMap.animateCamera(
				CameraUpdateFactory.newLatLngBounds(builder.build(), 100),
				MAP_CameraAnimateDurationMS,
        		null);
	}	


	
	/**
	 * The settings screen's result code arrives in onActivityResult under ACTIVITY_Setting.
	 */
	private void showDialog_Settings() {
		ModCommon.logMsg("settings");
		this.startActivityForResult(new Intent(this, ClsSetting.class), ACTIVITY_Setting );
	}

	
	/**
	 * List adapter for context menu rows showing an icon, a name and a description; recycled row
	 * views are reused, and new rows are inflated only when none is given.
	 */
	private class ClsAdapter_ContextMenu extends ArrayAdapter<ClsContextMenu> {

		private ArrayList<ClsContextMenu> items;

		public ClsAdapter_ContextMenu(Context context, int textViewResourceId,
				ArrayList<ClsContextMenu> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.frm_rowframe_contextmenu, null);
			}
			final ClsContextMenu item = items.get(position);
			if (item != null) {
				((ImageView) v.findViewById(R.id.frm_rowframe_contextmenu_icon)).setImageResource(item.getIcon());
			    ((TextView) v.findViewById(R.id.frm_rowframe_contextmenu_name)).setText(item.getMenu());
			    ((TextView) v.findViewById(R.id.frm_rowframe_contextmenu_description)).setText(item.getDescription());
			}
			return v;
		}
	}


	/**
	 * Shows the About dialog built from the shared alert layout; the OK button only closes it and
	 * links in the text are clickable.
	 */
	private void showDialog_About()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(R.layout.frm_dialogalert, null);
		builder.setView(layout);
		builder.setNeutralButton(getStringByLocale(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int id) {
            }
        });
		final AlertDialog alert = builder.create();
		((ImageView) layout.findViewById(R.id.frm_alertdialog_image)).setImageResource(R.drawable.icon);
		((TextView) layout.findViewById(R.id.frm_alertdialog_title)).setText(getStringByLocale(R.string.frmmain_menu_about));
		final TextView tvMessage = ((TextView) layout.findViewById(R.id.frm_alertdialog_text));
		tvMessage.setText(getStringByLocale(R.string.msg_version) + " " + getStringByLocale(R.string.app_version) + " " + getStringByLocale(R.string.msg_copyright) + "(c) 2019 \n\n" 
				+ getStringByLocale(R.string.msg_owner) + " Alex Chan\n" +
		getStringByLocale(R.string.msg_allrightreserved) + "\n\n" + getStringByLocale(R.string.msg_inforef) + ":\n" + getStringByLocale(R.string.msg_hktram) + " www.hktramways.com");
		tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		tvMessage.setLinkTextColor(Color.argb(255, 80, 120, 180));
		alert.show();
	}

	/**
	 * Requests location permission at once when no rationale is due; otherwise the request waits
	 * for the OK button, which also opens location settings when the provider is off.
	 */
	private void showDialog_NoGPS(boolean statusGPSEnable, boolean statusGPSPermission) {
		boolean showRationale = false;
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
				ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)){
			showRationale = true;
			ModCommon.logMsg("Displaying permission rationale to provide additional context.");
		}

		if (!showRationale) {
			ActivityCompat.requestPermissions(this, PERMISSIONS_GPS, REQUEST_GPS );
		}
		
		// Copied into a final local so the button listener can read it.
		final boolean shouldShowPermissionRationale = showRationale;
		final AlertDialog.Builder builder = new AlertDialog.Builder( this );
		final View layout = getLayoutInflater().inflate(R.layout.frm_dialogalert, null);
		builder.setView(layout);
		builder.setPositiveButton( getStringByLocale( R.string.btn_ok ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface _dialog, int id ) {
				if (!statusGPSEnable) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
				if (!statusGPSPermission && shouldShowPermissionRationale) {
					ActivityCompat.requestPermissions(ClsMain.this, PERMISSIONS_GPS, REQUEST_GPS );
				}
        	}
        });
		// "Later" only dismisses the dialog, leaving GPS and permission as they are.
		builder.setNegativeButton( getStringByLocale( R.string.btn_later ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface _dialog, int id ) 
			{
				_dialog.cancel();
   	 		}
		});
		final AlertDialog alert = builder.create();
		((ImageView) layout.findViewById(R.id.frm_alertdialog_image)).setImageResource(R.drawable.icon);
		((TextView) layout.findViewById(R.id.frm_alertdialog_title)).setText(getStringByLocale(R.string.app_name));
		((TextView) layout.findViewById(R.id.frm_alertdialog_text)).setText( getStringByLocale( R.string.msg_nogps ));
		final TextView tv = ((TextView) layout.findViewById(R.id.frm_alertdialog_text));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setLinkTextColor(Color.argb(255, 180, 200, 255));
		alert.show();
	}
	
	/**
	 * Shows a titled message in the shared alert layout; HTML text is parsed, while plain text
	 * gets clickable links.
	 */
	private void showDialogGeneric(String _title, String _msg, boolean isHTML)
	{
		final AlertDialog.Builder builder_msg = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(R.layout.frm_dialogalert, null);
		builder_msg.setView(layout);
		builder_msg.setNeutralButton(getStringByLocale(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
		final AlertDialog alert = builder_msg.create();
		((ImageView) layout.findViewById(R.id.frm_alertdialog_image)).setImageResource(R.drawable.icon);
		((TextView) layout.findViewById(R.id.frm_alertdialog_title)).setText(_title);
		TextView textView = ((TextView) layout.findViewById(R.id.frm_alertdialog_text));
		if (isHTML) {
			textView.setText(Html.fromHtml(_msg));
		}else
		{
			textView.setText(_msg);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setLinkTextColor(Color.argb(255, 180, 200, 255));
		}
		alert.show();
	}
	

	
	/**
	 * Sets the JVM default locale and the application resources to the preferred language;
	 * onCreate calls it before super.onCreate.
	 */
	private void changeLocale() {
		Locale locale = new Locale(mPrefLang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
	}

	/**
	 * Returns a string in the preferred language whatever the system locale is.
	 */
	@SuppressLint("NewApi")
	public String getStringByLocale(int id) {
		String str;
		// API 17 and up reads from a context built for the preferred locale and leaves the shared
		// configuration untouched.
		if (Build.VERSION.SDK_INT >= 17) 
		{
		    Configuration conf = new Configuration(getApplicationContext().getResources().getConfiguration());
		    conf.setLocale(new Locale(mPrefLang));
		    Context localizedContext = getApplicationContext().createConfigurationContext(conf);
		    str = localizedContext.getText(id).toString();
		} else 
		{
		    // Older versions switch the shared resources to the preferred locale, read the string,
		    // then switch back to the saved locale.
		    Resources resources = getApplicationContext().getResources();
		    Configuration conf = resources.getConfiguration();
		    Locale savedLocale = conf.locale;
		    conf.locale = new Locale(mPrefLang);
		    resources.updateConfiguration(conf, null);
		    str = resources.getString(id);
		    conf.locale = savedLocale;
		    resources.updateConfiguration(conf, null);
		}
		
		return str;
	}
	
	/**
	 * Reloads preferences; if the settings result has the language bit set, the activity finishes
	 * and restarts with its own intent so every string and the locale are rebuilt.
	 */
	public void handlePreferenceChange(int resultCode) {
		getPreferenceToVariables();
		
        // Restart flag: close activity and restart
        if ((resultCode&ClsSetting.BIT_PrefLang)==ClsSetting.BIT_PrefLang) {
        	finish(); // Activity to be closed
        	Intent intent = getIntent(); // Restart Main Activity
        	startActivity(intent);
        }
    }

    /**
     * Reads a string from the default shared preferences, returning initvalue when the key is
     * absent.
     */
    public String getPreferenceString(String key, String initvalue)
    {
    	SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return sharedPreference.getString(key, initvalue);
    }
    
    public int getPreferenceInt(String key, int initvalue)
    {
    	SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return sharedPreference.getInt(key, initvalue);
    }

    /**
     * Loads the stored version and language, then coerces the language to one of the two codes:
     * any value but the Chinese code becomes English.
     */
    public void getPreferenceToVariables()
    {
    	SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mPrefCurrVersion = sharedPreference.getString("CurrentVersion", "");
        mPrefLang = sharedPreference.getString("Language", LANG_TC);
        mPrefLang = (mPrefLang.equals(LANG_TC) ? LANG_TC : LANG_EN); 
        
		// Store the normalised language
		updatePreferenceString("Language", mPrefLang);
		ModCommon.logMsg("after getpreference");
    }
    
    /**
     * commit writes synchronously, so the value is stored when the call returns.
     */
    public void updatePreferenceInt(String keyvar, int value){
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext());
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(keyvar, value);
		editor.commit();
    }
    
    public void updatePreferenceString(String keyvar, String value){
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext());
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(keyvar, value);
		editor.commit();
    }
    

	/**
	 * Icon text size by screen density, focused twice the normal size: density 2.0 gives 32
	 * focused and 16 otherwise; below 1.5 gives 16 and 8.
	 */
	public float getIconTextSize(boolean focused){
		float retDimension;
		if (m_density >= 3.0){
			retDimension = (float) (focused ? 48.0 : 24.0);
		} else if (m_density >= 2.0) {
			retDimension = (float) (focused ? 32.0 : 16.0);
		} else if (m_density >= 1.5) {
			retDimension = (float) (focused ? 24.0 : 12.0);
		} else {
			retDimension = (float) (focused ? 16.0 : 8.0);
		}
		
		return retDimension;
	}

	/**
	 * Downloads the text at params[0] as UTF-8 and passes it, with params[1] unchanged, to
	 * Task_DrawRoute.
	 */
	private class Task_GetGoogleRouteNDraw extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// On a download failure the first element stays empty, so Task_DrawRoute fails to
			// parse it and gets no routes.
			String[] retval = {"", params[1]};
			try
			{
				
				retval[0] = ModCommon.getWebHTML(params[0], ModCommon.ENCODING_UTF8, ModCommon.WEB_Timeout_Connect, ModCommon.WEB_Timeout_Read);
			}catch (Exception e){
				ModCommon.logMsg("Task Get Route: " + e.toString());
			}
			return retval;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			Task_DrawRoute mTask = new Task_DrawRoute();
			mTask.execute(new String[] {result[0], result[1]});
		}

    }

	/**
	 * Parses a directions JSON response into routes of lat/lng point maps in the background, then
	 * draws a green 5 px polyline on the UI thread.
	 */
	private class Task_DrawRoute extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>{

		// Parsing the data in non-ui thread    
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

		    JSONObject jObject;  
		    List<List<HashMap<String, String>>> routes = null;           

		    try{
		        // Any parse error is printed and leaves routes null.
		        jObject = new JSONObject(jsonData[0]);
		        ParserJSON_Directions parser = new ParserJSON_Directions();
		        // Starts parsing data
		        routes = parser.parse(jObject);    
		    }catch(Exception e){
		        e.printStackTrace();
		    }
		    return routes;
		}

		// Executes in UI thread, after the parsing process    
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
		    // The options are rebuilt for each route, so only the last route's points reach the
		    // map.
		    ArrayList<LatLng> points = null;
		    PolylineOptions lineOptions = null;

		    // Traversing through all the routes
		    for(int i=0;i<result.size();i++){
		        points = new ArrayList<LatLng>();
		        lineOptions = new PolylineOptions();

		        // Fetching i-th route
		        List<HashMap<String, String>> path = result.get(i);

		        // Fetching all the points in i-th route
		        for(int j=0;j<path.size();j++){
		            HashMap<String,String> point = path.get(j);

		            double lat = Double.parseDouble(point.get("lat"));
		            double lng = Double.parseDouble(point.get("lng"));
		            LatLng position = new LatLng(lat, lng);

		            points.add(position);
		        }

		        // Adding all the points in the route to LineOptions
		        lineOptions.addAll(points);
		        lineOptions.width(5);
		        lineOptions.color(Color.GREEN);
		    }

		    // Drawing polyline of the last route in the Google Map
		    if(result.size()<1){
		        Toast.makeText(getBaseContext(), "No Points", Toast.LENGTH_SHORT).show();
		        return;
		    }
		    mMap.addPolyline(lineOptions);
		}
		}
	
	/**
	 * Sorts the list in place and returns it: by stop sequence, or by distance from the current
	 * location when asked, numbers ascending before non-numeric keys, which compare as text.
	 */
	private ArrayList<ClsStopTram> sortClsStopTram(ArrayList<ClsStopTram> _clsTram, final int orderby){
        // Job to sort by sequence
        if (_clsTram != null && _clsTram.size() > 0) 
       	{
        	Collections.sort(_clsTram, new Comparator<ClsStopTram>(){

        	    public int compare(ClsStopTram obj1, ClsStopTram obj2) {
        	        // ## Ascending order
        	        String seq1;
        	        String seq2;
        	        if (orderby == SORTKEY_DistanceMyLocation)
        	        {
        	        	seq1 = String.valueOf(obj1.getDistanceMyLocation());
        	        	seq2 = String.valueOf(obj2.getDistanceMyLocation());
        	        }else
        	        {
	        	        seq1 = obj1.getStopSeq(); 
	        	        seq2 = obj2.getStopSeq(); 
	        	        // For stops serving both directions, take the 2-digit sequence after the other stop's direction letter
	                	if (obj1.getStopDirection().equals(Stop_Dir_Both))
	                	{
	    	        		// For a shared stop, the two characters after the other stop's
	    	        		// direction letter are its sequence; a sequence such as "E05W40"
	    	        		// compared with a "W" stop yields "40".
	    	        		int offset_dir = seq1.indexOf(obj2.getStopDirection());
	    	        		if (offset_dir >= 0) 
	    	        		{
	    	        			seq1 = seq1.substring(offset_dir+1, offset_dir+3);		// 2 digit
	    	        		}
	                	}
	                	if (obj2.getStopDirection().equals(Stop_Dir_Both))
	                	{
	    	        		int offset_dir = seq2.indexOf(obj1.getStopDirection());
	    	        		if (offset_dir >= 0) 
	    	        		{
	    	        			seq2 = seq2.substring(offset_dir+1, offset_dir+3);		// 2 digit
	    	        		}
	                	}
        	        }
        	        // Two numeric keys compare as floats so "9" sorts before "10"; a numeric key
        	        // sorts before a non-numeric one.
        	        if (ModCommon.isNumeric(seq1) && ModCommon.isNumeric(seq2)){
        	        	// numeric values first, in ascending order
        	        	return Float.compare(Float.parseFloat(seq1), Float.parseFloat(seq2));
        	        } else if (ModCommon.isNumeric(seq1)) {
        	        	return -1;
        	        } else if (ModCommon.isNumeric(seq2)) {
        	        	return 1;
        	        } else
        	        {
        	        	return seq1.compareTo(seq2);
        	        }
	        	
        	    }});
       	}
        return _clsTram;
		
    }

	/**
	 * True for a connected Wi-Fi network, or for a connected UMTS mobile network that is not
	 * roaming, and only while background data is allowed; every other case is false.
	 */
	public boolean isValidStatusNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		if (netInfo != null && connManager.getBackgroundDataSetting()) {
			int netType = netInfo.getType();
			int netSubtype = netInfo.getSubtype();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				return netInfo.isConnected();
			}
			// Mobile data only on UMTS and not roaming
			if (netType == ConnectivityManager.TYPE_MOBILE && netSubtype == TelephonyManager.NETWORK_TYPE_UMTS && !netInfo.isRoaming()) {
				return netInfo.isConnected();
			}
			return false;
		}
		return false;
	}

	/**
	 * Maps the ad library's error codes to text for the log; unknown codes give an empty string.
	 */
	private String getErrorReason_Ad(int _errorcode){
		String _string = "";
		switch (_errorcode){
		
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:_string = "Internal error";break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:_string = "Invalid request";break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:_string = "Network Error";break;
		case AdRequest.ERROR_CODE_NO_FILL:_string = "No fill";break;
		}
		return _string;
	}

	
}
