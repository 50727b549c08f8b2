/*
 * Static helpers for a tram and transit map app, with no instance state and only constant fields.
 * The geometry helpers measure and project positions on a sphere. Other helpers turn numeric
 * strings into colours, percentages and pixel offsets, and map tram, route and operator codes to
 * resources, labels or URLs. The rest fetch and scrape web text, draw text-bearing map marker
 * bitmaps, and format strings, numbers and dates. Many methods catch parse failures and return a
 * default, so callers get a fallback value rather than an exception. Some helpers build on others:
 * getWebHTML2Array on getWebHTML, calVolumePert on strReplaceBillionNMillion, the scrapers on
 * strCleanField, and getIconAddText on getIconTextONLYBitmap and rotateBitmap.
 */
package com.quarebex.hktramgo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.htmlcleaner.TagNode;
import org.xmlpull.v1.XmlPullParserException;

public class ModCommon {

	/**
	 * Fallback text that calPos and calChangePert return when their input cannot be parsed or the
	 * range is empty.
	 */
	public static final String STR_NotAVA = "NA"; // not available

	/**
	 * Unit suffixes used by getDateDifferentinReadableFormat; the *S variants are appended
	 * directly when bShort is true, the others after a space. DATE_Neg is returned for a zero or
	 * negative difference.
	 */
	public static final String DATE_Day = "day";
	public static final String DATE_DayS = "d";
	public static final String DATE_Hour = "hr";
	public static final String DATE_HourS = "h";
	public static final String DATE_Minute = "min";
	public static final String DATE_MinuteS = "min";
	public static final String DATE_Month = "mth";
	public static final String DATE_MonthS = "m";
	public static final String DATE_Neg = "neg";
	public static final String DATE_Second = "sec";
	public static final String DATE_SecondS = "s";
	public static final String DATE_Week = "wk";
	public static final String DATE_WeekS = "w";
	public static final String DATE_Year = "yr";
	public static final String DATE_YearS = "y";

	/**
	 * Charset names handed to the String constructor in getWebHTML and to the tram time XML
	 * parser.
	 */
	public static final String ENCODING_BIG5 = "big5";
	public static final String ENCODING_UTF8 = "utf-8";

	/**
	 * SimpleDateFormat patterns; "h:mmaa" is a 12-hour clock followed by the AM/PM marker.
	 */
	public static final String FORMAT_Date = "yyyy-MM-dd";
	public static final String FORMAT_DateTime = "yyyy-MM-dd h:mmaa";

	/**
	 * Values for the mode query parameter built by getURLGoogleRoute.
	 */
	public static final String TRAVEL_MODE_Bicycling = "bicycling";
	public static final String TRAVEL_MODE_Driving = "driving";
	public static final String TRAVEL_MODE_Transit = "transit";
	public static final String TRAVEL_MODE_Walking = "walking";
	/**
	 * Timeouts in seconds; the web helpers multiply them by 1000 because URLConnection takes
	 * milliseconds.
	 */
	public static final int WEB_Timeout_Connect = 6;
	public static final int WEB_Timeout_Read = 3;

	/**
	 * Style codes for the cFormatStyle argument of getDateDifferentinReadableFormat.
	 */
	public static final int DATEREADABLEFormat_Normal = 0;
	public static final int DATEREADABLEFormat_1Month = 1;
	public static final int DATEREADABLEFormat_Years = 2;

	/**
	 * The body is empty, so every logMsg call in this class, including those that build strings
	 * from URLs or responses, produces no output.
	 */
	public static void logMsg(String sMsg) {
	}

	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6371 km. Example: two points
	 * one degree of latitude apart on the same meridian give c = 0.017453 rad, so 0.017453 *
	 * 6371000 is about 111195 m.
	 */
	public static double calcDistance(LatLng LatLngA, LatLng LatLngB) {
		// Calculate the distance in radians between our start and end points.
		double ret;
		double lat_A = LatLngA.latitude;
		double lng_A = LatLngA.longitude;
		double lat_B = LatLngB.latitude;
		double lng_B = LatLngB.longitude;

		// Differences are converted to radians because Math.sin and Math.cos take radians while
		// LatLng holds degrees.
		double radian_dLat = Math.toRadians(lat_B - lat_A);
		double radian_dLon = Math.toRadians(lng_B - lng_A);
		double a = (Math.sin(radian_dLat / 2) * Math.sin(radian_dLat / 2)) + (Math.cos(Math.toRadians(lat_A)) * Math.cos(Math.toRadians(lat_B)) * Math.sin(radian_dLon / 2) * Math.sin(radian_dLon / 2));
		// asin(sqrt(a)) is the half central angle, so it is doubled; a stays within 0..1 for real
		// coordinates.
		double c = 2 * Math.asin(Math.sqrt(a));
		// The mean radius of Earth in km.
		double R = 6371;
		// distance in meters
		ret = (c * R * 1000);

		return ret;
	}

	/**
	 * Point reached by travelling distance metres from pointA on a sphere along angle, a bearing
	 * in degrees measured clockwise from north. Example: from (0, 0) at bearing 90 for 111195 m
	 * the result is about (0, 1). A distance of 0 returns pointA's position.
	 */
	public static LatLng calcDerivedPosition(LatLng pointA, double distance, double angle) {
		double ans_lng;
		double ans_lat;

		double radius = 6371000; // earth's mean radius in meter
		double lat_A = Math.toRadians(pointA.latitude);
		double lng_A = Math.toRadians(pointA.longitude);
		// Angular distance in radians: metres divided by the earth radius in metres.
		double d_div_r = distance / radius; // specify a bearing, which is a direction
		double angleRadians = Math.toRadians(angle);
		ans_lat = Math.asin(Math.sin(lat_A) * Math.cos(d_div_r) + Math.cos(lat_A) * Math.sin(d_div_r) * Math.cos(angleRadians));
		ans_lng = lng_A + Math.atan2(Math.sin(angleRadians) * Math.sin(d_div_r) * Math.cos(lat_A), Math.cos(d_div_r) - Math.sin(lat_A) * Math.sin(ans_lat));
		// Shifting by PI before the modulo and back afterwards keeps longitudes just past 180
		// degrees inside the usual range before converting back to degrees.
		ans_lng = (ans_lng + Math.PI) % (2 * Math.PI) - Math.PI; // normalise to -180o..+180o

		LatLng ans = new LatLng(Math.toDegrees(ans_lat), Math.toDegrees(ans_lng)); // to degrees
		return ans;
	}

	/**
	 * Packs an opaque ARGB colour that fades from full green (positive) or full red (negative)
	 * toward white as the value nears the cut-off. The shade scales linearly from cRCMax at 0% to
	 * cRCMin at 100% of cRangeMax. Example: sVal "5", cCutOff 0, cRangeMax 10, cRCMin 0, cRCMax
	 * 200 gives 50% and shade 100, so the result is red 100, green 255, blue 100.
	 */
	public static int calRGBToWhite(String sVal, int cRangeMax, int cCutOff, int cRCMin, int cRCMax) {

		float cVal = 0f;
		float cColor;
		int cShade;
		int ret = 0;
		try {
			// A parse failure leaves cVal at 0, which falls into the white branch below.
			cVal = Float.parseFloat(sVal);
			cVal = cVal - cCutOff;
		} catch (Exception e) {
			// not a number, treated as no change
		}

		if (cVal != 0) {
			// A cRangeMax of 0 makes this float division Infinity, which the clamp caps at 100.
			float cPert = (Math.abs(cVal) * 100) / cRangeMax;
			if (cPert > 100) {
				cPert = 100;
			}
			if (cPert < 0) {
				cPert = 0;
			}
			cColor = ((100 - cPert) * (cRCMax - cRCMin)) / 100 + cRCMin;

		} else {
			// No difference gives shade 255. In the green branch 0xFF00FF00 + (255 << 16) + 255 is
			// 0xFFFFFFFF, pure white.
			cColor = 255;
		}

		cShade = (int) cColor;
		if (cVal < 0) {
			// Red and alpha come from the constant; the shade fills green (shifted 8) and blue.
			ret = (cShade << 8) + 0xFFFF0000 + cShade; // red fading to white
		} else {
			// Green and alpha come from the constant; the shade fills red (shifted 16) and blue.
			ret = (cShade << 16) + 0xFF00FF00 + cShade; // green fading to white
		}
		return ret;

	}

	/**
	 * Same percentage scaling as calRGBToWhite, but a zero difference keeps blue at 100 while red
	 * and green are 255, giving a yellow tone. Unparseable input returns the fixed grey 0xFF969696
	 * instead of a tint.
	 */
	public static int calRGBToYellow(String sVal, int cRangeMax, int cCutOff, int cRCMin, int cRCMax) {

		float cVal;
		float cBlue;
		float cShade;
		try {
			cVal = Float.parseFloat(sVal);
			cVal = cVal - cCutOff;
			cBlue = 100;

			if (cVal != 0) {
				float cPert = (Math.abs(cVal) * 100) / cRangeMax;
				if (cPert > 100) {
					cPert = 100;
				}
				if (cPert < 0) {
					cPert = 0;
				}
				cBlue = ((100 - cPert) * (cRCMax - cRCMin)) / 100 + cRCMin;
				cShade = cBlue;
			} else {
				cShade = 255;
			}
		} catch (Exception e) {
			// not a number, grey
			return 0xFF969696;
		}

		if (cVal < 0) {
			return ((int) cShade << 8) + 0xFFFF0000 + (int) cBlue;
		}
		return ((int) cShade << 16) + 0xFF00FF00 + (int) cBlue;

	}

	/**
	 * Where Pos lies between the 52-week low and high, as a percentage string. Example: "15",
	 * "20", "10" gives (15 - 10) / 10 * 100 = "50.0". Values outside the range give results below
	 * 0 or above 100. A non-positive range or any unparseable argument returns STR_NotAVA.
	 */
	public static String calPos(String Pos, String _52WkH, String _52WkL) {

		String ret = ModCommon.STR_NotAVA;
		float cPos = 0;
		float c52WkH = 0;
		float c52WkL = 0;

		try {
			cPos = Float.parseFloat(Pos);
			c52WkH = Float.parseFloat(_52WkH);
			c52WkL = Float.parseFloat(_52WkL);

			float cRange = 0;
			cRange = c52WkH - c52WkL;
			if (cRange > 0) {
				ret = Float.toString(((cPos - c52WkL) / cRange) * 100);
			}
		} catch (Exception e) {
			// not a number, keep as not available
		}
		return ret;
	}

	/**
	 * Example: sPert "50", cWidth 200, cStart 10 gives 110. "-5" computes 0, which is below
	 * cStart, so the result is cStart - cOverflow. Unparseable input takes the same low position.
	 */
	public static int calPosPixel(String sPert, int cWidth, int cStart, int cOverflow) {
		// position in pixels of a percentage within [cStart, cStart + cWidth], pushed out by cOverflow when outside
		float cPos;
		try {
			float cPert = Float.parseFloat(sPert);
			cPos = cWidth * (cPert / 100) + cStart;
			if (cPos < cStart) {
				cPos = cStart - cOverflow;
			} else if (cPos > cStart + cWidth) {
				cPos = cStart + cWidth + cOverflow;
			}
		} catch (Exception e) {
			cPos = cStart - cOverflow;
		}
		return (int) cPos;
	}

	/**
	 * Example: "2.34%" gives "+2.3%", "-0.5" gives "-0.5%", and "0" gives "0.0%" with no sign. The
	 * decimal separator follows the default locale because String.format is called without one.
	 */
	public static String calChangePert(String sPert) {
		String ret = ModCommon.STR_NotAVA;
		try {
			float cPert = Float.parseFloat(sPert.replace("%", ""));
			ret = String.format("%.1f", cPert);
			if (cPert > 0) {
				ret = "+" + ret;
			}
			ret = ret + "%";
		} catch (Exception e) {
			// not a number, keep as not available
		}
		return ret;
	}

	/**
	 * Both volumes may carry unit symbols, which strReplaceBillionNMillion expands first. The
	 * result is (sVal2 * sSharePoint / sVal1) * 10000 with no decimals. Example: sVal1 "1M", sVal2
	 * "2000", sSharePoint "5" gives 2000 * 5 / 1000000 * 10000 = "100". A zero sVal1 returns "". A
	 * parse failure returns the raw "sVal2(sVal1)" text.
	 */
	public static String calVolumePert(String sVal1, String sVal2, String sSharePoint) {
		float cVal1 = 0;
		float cVal2 = 0;
		float cSharePoint = 0;
		float cPert = 0;
		String ret = "";

		String sNum1 = strReplaceBillionNMillion(sVal1);
		String sNum2 = strReplaceBillionNMillion(sVal2);
		try {
			cVal1 = Float.parseFloat(sNum1);
			cVal2 = Float.parseFloat(sNum2);
			cSharePoint = Float.parseFloat(sSharePoint);

			if (cVal1 != 0) {
				cPert = ((cVal2 * cSharePoint) / cVal1) * 100 * 100;
				ret = String.format("%.0f", cPert);
			}
		} catch (Exception e) {
			ret = sVal2 + "(" + sVal1 + ")"; // simple concat instead
		}
		return ret;
	}

	/**
	 * True for null, empty or whitespace-only text, or text that parses as the integer 0. Anything
	 * that parseInt rejects, such as "0.0" or "abc", returns false.
	 */
	public static boolean isBlankorZero(String sInput) {
		int cVal = 0;
		if (sInput == null) {
			return true;
		}

		try {
			if (sInput.trim().equals("")) {
				return true;
			} else {
				cVal = Integer.parseInt(sInput);
				return (cVal == 0) ? true : false; // True ie. isBlankorZero
							   // false ie. not
							   // blank and not
							   // zero
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Float.parseFloat also accepts forms such as "NaN", "Infinity" and a trailing f or d, so
	 * these count as numeric. Null throws NullPointerException, which is caught and returns false.
	 */
	public static boolean isNumeric(String str) {
		try {
			Float.parseFloat(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Accepts an optional sign, digits and an optional fraction, and the value must then be above
	 * zero. "1." and "-1" are both rejected.
	 */
	public static boolean isValidStockShare(String sShares) {
		// eg:
		// 1.0123
		return (sShares.matches("(-|\\+)?[0-9]+(\\.[0-9]+)?") && Float.parseFloat(sShares) > 0);
	}

	/**
	 * "E" when the default locale's language is English, otherwise "C"; the letter selects a
	 * language-specific database column suffix.
	 */
	public static String getPrefLang_DBSuffix() {
		String ret = "C";
		if (Locale.getDefault().getLanguage().equals("en")) {
			ret = "E";
		} else {
			ret = "C";
		}
		return ret;
	}

	/**
	 * Inverse of getTramDisplayFormat: returns the text before the first " - ". The result is ""
	 * when the separator is missing or starts the string.
	 */
	public static String getTramStopCode(String sTramStopDisplay) {
		String ret = "";
		int cPos = sTramStopDisplay.indexOf(" - ");
		if (cPos >= 0 && cPos > 0) {
			ret = sTramStopDisplay.substring(0, cPos);
		}
		return ret;
	}

	/**
	 * Codes are compared in lower case. The listed codes map to "w" or "e". Any other non-empty
	 * code takes its last character as the direction, so "12w" gives "w". An empty code gives "".
	 */
	public static String getTramStopDirection(String sTramStopCode) {
		String stramStopCode = sTramStopCode.toLowerCase();
		String ret = "";
		if (stramStopCode.length() > 0) {
			if (stramStopCode.equals("hvt_k") || stramStopCode.equals("105") || stramStopCode.equals("106") || stramStopCode.equals("107") || stramStopCode.equals("108")
			        || stramStopCode.equals("109") || stramStopCode.equals("110") || stramStopCode.equals("111") || stramStopCode.equals("112") || stramStopCode.equals("cbt")
			        || stramStopCode.equals("npt") || stramStopCode.equals("skt")) {
				ret = "w";
			} else if (stramStopCode.equals("wst") || stramStopCode.equals("ktt") || stramStopCode.equals("wmt") || stramStopCode.equals("hvt_b")) {
				ret = "e";
			} else {
				ret = stramStopCode.substring(stramStopCode.length() - 1);
			}
		}

		return ret;
	}

	public static String getTramDisplayFormat(String sTramStopCode, String sTramStopDesc) {
		return sTramStopCode + " - " + sTramStopDesc;
	}

	/**
	 * Returns a string resource id for the listed tram numbers, or 0 when the number has no
	 * special type, so callers must check for 0 before resolving the id.
	 */
	public static int getTramType(String sTramNO) {
		String sTramNo = sTramNO.toLowerCase();
		int ret = 0;
		if (sTramNo.length() > 0) {
			if (sTramNo.equals("120")) {
				ret = R.string.tram_type_war;
			} else if (sTramNo.equals("169") || sTramNo.equals("170")) {
				ret = R.string.tram_type_2k;
			} else if (sTramNo.equals("88")) {
				ret = R.string.tram_type_ac;
			} else if (sTramNo.equals("28") || sTramNo.equals("128")) {
				ret = R.string.tram_type_party;
			} else if (sTramNo.equals("68")) {
				ret = R.string.tram_type_old;
			}
		}

		return ret;
	}

	/**
	 * Code "1" or "3" yields the alarm drawable. "0", "2" and unknown codes yield the transparent
	 * colour resource. Together with getRouteSpecialTypePrice, "3" shows both icons.
	 */
	public static int getRouteSpecialTypeAlarm(String sResult) {
		int ret = android.R.color.transparent;
		if (sResult.equals("0")) {
			ret = android.R.color.transparent;
		} else if (sResult.equals("1")) {
			ret = R.drawable.alarm;
		} else if (sResult.equals("2")) {
			ret = android.R.color.transparent;
		} else if (sResult.equals("3")) {
			ret = R.drawable.alarm;
		}

		return ret;
	}

	/**
	 * Code "2" or "3" yields the price drawable; every other code yields the transparent colour
	 * resource.
	 */
	public static int getRouteSpecialTypePrice(String sResult) {
		int ret = android.R.color.transparent;
		if (sResult.equals("0")) {
			ret = android.R.color.transparent;
		} else if (sResult.equals("1")) {
			ret = android.R.color.transparent;
		} else if (sResult.equals("2")) {
			ret = R.drawable.price;
		} else if (sResult.equals("3")) {
			ret = R.drawable.price;
		}

		return ret;
	}

	/**
	 * Maps a service mode code to a short label, with "unknown" for any unlisted code. The match
	 * is case-sensitive.
	 */
	public static String getRouteServiceMode(String sResult) {
		String ret = "unknown";
		if (sResult.equals("A")) {
			ret = "whole";
		} else if (sResult.equals("N")) {
			ret = "night";
		} else if (sResult.equals("NT")) {
			ret = "night/spec";
		} else if (sResult.equals("R")) {
			ret = "reg/day";
		} else if (sResult.equals("T")) {
			ret = "reg/spec";
		}

		return ret;
	}

	/**
	 * Only the night codes "N" and "NT" get the moon drawable; every other code gets the
	 * transparent colour resource.
	 */
	public static int getRouteServiceModeIcon(String sResult) {
		int ret = android.R.color.transparent;
		if (sResult.equals("A")) {
			ret = android.R.color.transparent;
		} else if (sResult.equals("N")) {
			ret = R.drawable.moon;
		} else if (sResult.equals("NT")) {
			ret = R.drawable.moon;
		} else if (sResult.equals("R")) {
			ret = android.R.color.transparent;
		} else if (sResult.equals("T")) {
			ret = android.R.color.transparent;
		}
		return ret;
	}

	/**
	 * Matching ignores case. The first three operators match as substrings and the rest need an
	 * exact match, so the order of checks decides the icon when text contains more than one code.
	 * No match falls back to the car icon.
	 */
	public static int getTrafficIcon(String sResult) {
		int ret = R.drawable.ic_car;
		if (sResult.toUpperCase().contains("KMB")) {
			ret = R.drawable.kmb;
		} else if (sResult.toUpperCase().contains("CTB")) {
			ret = R.drawable.ctb;
		} else if (sResult.toUpperCase().contains("NWFB")) {
			ret = R.drawable.nfb;
		} else if (sResult.toUpperCase().equals("TRAM")) {
			ret = R.drawable.tram;
		} else if (sResult.toUpperCase().equals("MTR")) {
			ret = R.drawable.mtr;
		} else if (sResult.toUpperCase().equals("GMB")) {
			ret = R.drawable.greenmini;
		} else if (sResult.toUpperCase().equals("FERRY")) {
			ret = R.drawable.ferry;
		}
		return ret;
	}
	
	/**
	 * Returns null for operators without an info page, so callers must handle null. The route is
	 * appended to the URL as given.
	 */
	public static String getURLPathBusInfo(String sResult, String sRoute) {
		String ret = null;
		if (sResult.toUpperCase().contains("KMB")) {
			ret = "http://m.kmb.hk/tc/result.html?busno=" + sRoute;
		} else if (sResult.toUpperCase().contains("CTB") || sResult.toUpperCase().contains("NWFB")) {
			ret = "http://mobileapp.nwstbus.com.hk/text/getstopinroute.php?d=T&v=D&company=5&from=routesearch&r=" + sRoute;
		} else if (sResult.toUpperCase().equals("MTR")) {
			ret = "http://www.mtr.com.hk/jplanner/chitxt/planner_index.php?spot=1&start=30&destin=34&Search=%B7j%AF%C1";
		}
		return ret;
	}

	/**
	 * sDate is a count of seconds. The method reports it in the largest whole unit, using 30-day
	 * months and 365-day years. Example: "90000" gives 1500 min, 25 hr and 1 day, so the result is
	 * "1 day" or "1d". Years are used only with DATEREADABLEFormat_Years; otherwise 400 days gives
	 * "13 mth". DATEREADABLEFormat_1Month returns "" for more than one month. Zero or negative
	 * input gives DATE_Neg. Unparseable input gives "".
	 */
	public static String getDateDifferentinReadableFormat(String sDate, int cFormatStyle, boolean bShort) {

		/*
		 * cFormatStyle: DATEREADABLEFormat_Normal = 0; DATEREADABLEFormat_1Month = 1;
		 * DATEREADABLEFormat_Years = 2;
		 */

		String ret = "";
		long cDateDiffSec = 0;
		long lDateDiffSec = 0;
		int cDateDiffFlag = 0;

		try {
			lDateDiffSec = Long.parseLong(sDate);
			cDateDiffFlag = (lDateDiffSec < 0) ? -1 : (lDateDiffSec == 0) ? 0 : 1; // 1,
												// -1
												// or
												// 0
			if (cDateDiffFlag > 0) {
				cDateDiffSec = lDateDiffSec;
				long min = cDateDiffSec / 60;
				long hr = cDateDiffSec / (60 * 60);
				long day = cDateDiffSec / (60 * 60 * 24);
				long w = cDateDiffSec / (60 * 60 * 24 * 7);
				long m = cDateDiffSec / (60 * 60 * 24 * 30);
				long y = cDateDiffSec / (60 * 60 * 24 * 365);

				if (y > 0 && cFormatStyle == DATEREADABLEFormat_Years) {
					ret = y + (bShort ? DATE_YearS : " " + DATE_Year);
				} else if (m > 0) {
					ret = ((m > 1 && cFormatStyle == DATEREADABLEFormat_1Month)) ? "" : m + (bShort ? DATE_MonthS : " " + DATE_Month);
				} else if (w > 0) {
					ret = w + (bShort ? DATE_WeekS : " " + DATE_Week);
				} else if (day > 0) {
					ret = day + (bShort ? DATE_DayS : " " + DATE_Day);
				} else if (hr > 0) {
					ret = hr + (bShort ? DATE_HourS : " " + DATE_Hour);
				} else if (min > 0) {
					ret = min + (bShort ? DATE_MinuteS : " " + DATE_Minute);
				} else if (cDateDiffFlag >= 0) {
					ret = cDateDiffSec + (bShort ? DATE_SecondS : " " + DATE_Second);
				}

			} else {
				ret = DATE_Neg;
			}

		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * Builds a Directions API request for JSON output from two coordinates and a travel mode,
	 * normally one of the TRAVEL_MODE constants. Coordinates are written in Java's default double
	 * format.
	 */
	public static String getURLGoogleRoute(LatLng sFrom, LatLng sTo, String sMode) {
		String str_origin = "origin=" + sFrom.latitude + "," + sFrom.longitude;

		String str_dest = "destination=" + sTo.latitude + "," + sTo.longitude;

		String mode = "mode=" + sMode;

		String parameters = str_origin + "&" + str_dest + "&sensor=false&" + mode;

		String output = "json";

		String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
		logMsg(url);
		return url;
	}

	/**
	 * sDate is an epoch time in seconds. The result is the whole number of days from then until
	 * now. Example: a time 200000 s ago gives 2. Times now or in the future, and unparseable text,
	 * give 0.
	 */
	public static int getDateDifferentinDay(String sDate) {
		int ret = 0;
		long cDateDiffSec = 0;
		long lDateDiffSec = 0;

		Date now;
		try {
			now = new Date();
			lDateDiffSec = Long.parseLong(sDate);
			cDateDiffSec = (now.getTime() / 1000) - lDateDiffSec;

			if (cDateDiffSec > 0) {
				ret = (int) cDateDiffSec / (60 * 60 * 24);
			}

		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * Current time shifted by cMilis milliseconds; a negative value gives a time in the past.
	 */
	public static Date getDate(long cMilis) {
		Date ret = new Date();

		try {
			ret.setTime(ret.getTime() + cMilis);

		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Searches recursively and case-sensitively for elements whose sAttrib equals sVal2Find, and
	 * returns the cleaned text of the first one. Returns "" when nothing matches.
	 */
	private static String getHTMLCleanerNodeByAttValue(TagNode node, String sAttrib, String sVal2Find) {
		String ret = "";
		TagNode nodeTRNew = null;
		TagNode[] nodeListNew = node.getElementsByAttValue(sAttrib, sVal2Find, true, true);
		if (nodeListNew != null && nodeListNew.length > 0) {
			nodeTRNew = nodeListNew[0];
			ret = String.valueOf(nodeTRNew.getText());
			ret = strCleanField(ret);
		}
		return ret;
	}

	/**
	 * Starting at cFromPos, steps past cNoOfOccurStart matches of sCompareStart, then
	 * cNoOfOccurNext matches of sCompareNext, and returns the cleaned text up to the next
	 * sCompareEnd. Example: "<td>a</td><td>b</td>" with start "<td>" twice, next 0 times and end
	 * "</td>" returns "b". Any keyword not found returns "". Counts of 0 skip that stage.
	 */
	public static String getHTMLCleanerByLawKeyword(int cFromPos, String sHTML, String sCompareStart, int cNoOfOccurStart, String sCompareNext, int cNoOfOccurNext, String sCompareEnd) {

		// get the content after the last matched start/next keyword up to sCompareEnd
		int cPos1Start = 0;
		int cPos2Start = 0;
		int cPos3End = 0;
		int cCntOccurStart = 0;
		int cCntOccurNext = 0;
		String ret = "";

		if (sHTML != null) {

			cPos1Start = cFromPos;
			while (cCntOccurStart < (cNoOfOccurStart)) {
				cPos1Start = sHTML.indexOf(sCompareStart, cPos1Start);
				if (cPos1Start >= 0) {
					cPos2Start = cPos1Start + sCompareStart.length();
				} else {
					return ret;
				}
				cCntOccurStart = cCntOccurStart + 1;
				// The search resumes just after the matched keyword, so repeated counts find
				// successive, non-overlapping matches.
				cPos1Start = cPos2Start;
			}
			cCntOccurNext = 0;
			while (cCntOccurNext < (cNoOfOccurNext)) {
				cPos1Start = sHTML.indexOf(sCompareNext, cPos1Start);
				if (cPos1Start >= 0) {
					cPos2Start = cPos1Start + sCompareNext.length();
				} else {
					return ret;
				}
				cCntOccurNext = cCntOccurNext + 1;
				cPos1Start = cPos2Start;
			}

			// If sCompareEnd is absent, ret stays "".
			cPos3End = sHTML.indexOf(sCompareEnd, cPos1Start);
			if (cPos3End >= 0) {
				ret = new StringBuffer().append(sHTML, cPos1Start, cPos3End).toString();
			}
		}
		ret = strCleanField(ret);
		return ret;
	}

	/**
	 * Performs the same keyword walk as getHTMLCleanerByLawKeyword but returns the offset where
	 * the extracted text would start. Returns -1 when a keyword is missing, sCompareEnd does not
	 * follow, or sHTML is null.
	 */
	public static int getPosIndexFromStr(int cFromPos, String sHTML, String sCompareStart, int cNoOfOccurStart, String sCompareNext, int cNoOfOccurNext, String sCompareEnd) {

		// get the position after the last matched start/next keyword, if sCompareEnd follows

		int cPos1Start = 0;
		int cPos2Start = 0;
		int cPos3End = 0;
		int cCntOccurStart = 0;
		int cCntOccurNext = 0;
		int ret = -1;

		if (sHTML != null) {
			cPos1Start = cFromPos;
			while (cCntOccurStart < (cNoOfOccurStart)) {
				cPos1Start = sHTML.indexOf(sCompareStart, cPos1Start);
				if (cPos1Start >= 0) {
					cPos2Start = cPos1Start + sCompareStart.length();
				} else {
					return ret;
				}
				cCntOccurStart = cCntOccurStart + 1;
				cPos1Start = cPos2Start;
			}
			cCntOccurNext = 0;
			while (cCntOccurNext < (cNoOfOccurNext)) {
				cPos1Start = sHTML.indexOf(sCompareNext, cPos1Start);
				if (cPos1Start >= 0) {
					cPos2Start = cPos1Start + sCompareNext.length();
				} else {
					return ret;
				}
				cCntOccurNext = cCntOccurNext + 1;
				cPos1Start = cPos2Start;
			}

			cPos3End = sHTML.indexOf(sCompareEnd, cPos1Start);
			if (cPos3End >= 0) {
				ret = cPos1Start;
			}
		}
		return ret;
	}

	/**
	 * Timeouts are in seconds. The whole response body is buffered in memory in 50-byte reads,
	 * then decoded with sEncoding. Any failure, including a bad URL, timeout or unknown charset,
	 * is caught and returns null.
	 */
	public static String getWebHTML(String surl, String sEncoding, int cConnectTimeOut, int cReadTimeOut) {
		String ret = null;
		try {
			java.net.URL url = new java.net.URL(surl);
			logMsg("[getWebHTML]getWebArray url:" + surl);

			URLConnection urlc = url.openConnection();
			urlc.setConnectTimeout(cConnectTimeOut * 1000);
			urlc.setReadTimeout(cReadTimeOut * 1000);
			logMsg("[getWebHTML] b4 getInputStream");
			java.io.InputStream is = urlc.getInputStream();
			java.io.BufferedInputStream bufStream = new java.io.BufferedInputStream(is);
			logMsg("[getWebHTML] b4 decode");

			ByteArrayOutputStream bFile = new ByteArrayOutputStream();
			byte[] array = new byte[50];
			int bytesRead;
			while ((bytesRead = bufStream.read(array, 0, array.length)) != -1) {
				bFile.write(array, 0, bytesRead);
			}
			bufStream.close();

			byte[] data = bFile.toByteArray();
			logMsg("[getWebHTML] b4 byte clone");
			data = data.clone();
			ret = new String(data, sEncoding);
			logMsg("[getWebHTML] done baf append");
		} catch (Exception e) {
			logMsg("[getWebHTML] onononononoononon exceptionnnn: " + e);
		}

		logMsg("[getWebHTML] " + ret);
		return ret;
	}

	/**
	 * Splits the fetched text into lines on "\n" and each line on delimiter, which String.split
	 * treats as a regular expression. Each row has 24 slots and unused slots stay null. If
	 * fetching fails, html is null, the exception is caught, and the initial 1x1 array of null is
	 * returned.
	 */
	public static String[][] getWebHTML2Array(String surl, String delimiter, String sEncoding) {
		String[][] ret = new String[1][1];
		try {
			String html = ModCommon.getWebHTML(surl, sEncoding, WEB_Timeout_Connect, WEB_Timeout_Read);

			String[] rows = new String[html.split("\\n").length];
			ret = new String[html.split("\\n").length][24];
			String[] rowFields;
			rows = html.split("\\n");
			for (int iRow = 0; iRow < rows.length; iRow++) {
				rowFields = rows[iRow].split(delimiter);
				for (int iCol = 0; iCol < rowFields.length; iCol++) {
					ret[iRow][iCol] = rowFields[iCol];
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Opens a GET request with timeouts given in seconds and returns the live response stream. The
	 * caller owns the stream and must close it. IOException propagates.
	 */
	public static InputStream getWebInputStream(String urlString, int connectTimeout, int readTimeout) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(readTimeout * 1000 /* milliseconds */);
		conn.setConnectTimeout(connectTimeout * 1000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		InputStream stream = conn.getInputStream();
		return stream;

	}

	/**
	 * Fetches the next-tram XML for one stop code and parses it as UTF-8. The finally block closes
	 * the stream even when parsing throws. Network and parser exceptions reach the caller.
	 */
	public static List<ClsNextTram> getWebHTML_XMLTramTime(String sTramStopCode) throws XmlPullParserException, IOException {
		String surl = "http://www.hktramways.com/do_get_eat.php?stop_code=" + sTramStopCode;

		InputStream stream = null;
		// Instantiate the parser
		ParserXML_TramTime parserXML = new ParserXML_TramTime();
		List<ClsNextTram> cTram = null;

		try {
			stream = getWebInputStream(surl, WEB_Timeout_Connect, WEB_Timeout_Read);
			cTram = parserXML.parse(stream, ENCODING_UTF8);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return cTram;
	}

	/**
	 * Draws the text, rotated by cRotate degrees, centred over the decoded drawable. The output
	 * keeps the drawable's size, so any part of the text that falls outside it is clipped.
	 */
	public static BitmapDescriptor getIconAddText(Resources resources, int drawable, String sText, float cTextSize, int cRotate) {
		Bitmap bmpObj = BitmapFactory.decodeResource(resources, drawable);
		Bitmap bmpText = getIconTextONLYBitmap(sText, cTextSize);
		bmpText = rotateBitmap(bmpText, cRotate);

		Paint paint = new Paint();
		float w = bmpObj.getWidth();
		float h = bmpObj.getHeight();

		Bitmap bmpOut = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpOut);
		canvas.drawBitmap(bmpObj, 0, 0, paint);
		// The offsets are half the size difference, so rotated text larger than the icon gets
		// negative offsets and is cut on both sides.
		canvas.drawBitmap(bmpText, (w - bmpText.getWidth()) / 2, (h - bmpText.getHeight()) / 2, paint);
		return BitmapDescriptorFactory.fromBitmap(bmpOut);
	}

	public static BitmapDescriptor getIconTextONLY(String sText, float cTextSize) {

		Bitmap bmpOut = getIconTextONLYBitmap(sText, cTextSize);
		return BitmapDescriptorFactory.fromBitmap(bmpOut);

	}

	/**
	 * The bitmap is exactly as wide as the measured text and as tall as the text size plus a
	 * bottom gap for descenders. Example: size 24 gives a gap of 4.4 and a height of 28, with the
	 * baseline at 23.6. sText must be non-empty, since createBitmap rejects a zero width.
	 */
	public static Bitmap getIconTextONLYBitmap(String sText, float cTextSize) {
		Paint paint = new Paint();
		paint.setTextSize(cTextSize);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		float cGap = getReserveBottomPixel(cTextSize);
		float x = paint.measureText(sText);
		int y = (int) (paint.getTextSize() + cGap);

		Bitmap bmpOut = null;

		bmpOut = Bitmap.createBitmap((int) x, (int) y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpOut);
		// After moving the origin to the bottom edge, drawing at -cGap puts the baseline cGap
		// pixels above the bottom.
		canvas.translate(0, y);
		canvas.drawText(sText, 0, -cGap, paint);
		return bmpOut;
	}

	/**
	 * createBitmap with a rotation matrix sizes the new bitmap to the rotated bounds, so 90
	 * degrees swaps width and height. The true flag turns on filtering for smoother edges.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	public static String inputStreamToString(InputStream d) {
		// The "\A" delimiter matches only at the start of input, so the whole stream becomes one
		// token in the platform charset. An empty stream returns "".
		java.util.Scanner s = new java.util.Scanner(d).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * A null text, a null key or an empty key returns 0.
	 */
	public static int strCountOccurence(String sBaf, String sKey) {
		/*
		 * counts non-overlapping occurrences, ie; str = "aaa" to find "aa" will be 1
		 */

		int ret = 0;
		if (sBaf != null) {
			if (sKey != null) {

				int cLen = sKey.length();
				if (cLen > 0) {
					int cCnt = 0;
					int nIndex = sBaf.indexOf(sKey);
					while (nIndex != -1) {
						cCnt += 1;
						nIndex = sBaf.indexOf(sKey, nIndex + cLen);
						ret = cCnt;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Formats with the default locale's NumberFormat, which adds grouping separators and exactly
	 * cAfterCommaDigi decimals. Example: "1234.5" with 2 gives "1,234.50" in an English locale.
	 */
	public static String strFormatFloat(String sBaf, int cAfterCommaDigi, String sDefaultVal) {
		/*
		 * example strFormatFloat("1.333565", 2, "") == "1.33"; strFormatFloat("y", 2, "") == "" (not a
		 * number returns the default)
		 */
		NumberFormat decimalFormat;
		float cRet = 0;

		try {
			decimalFormat = NumberFormat.getInstance();
			decimalFormat.setMaximumFractionDigits(cAfterCommaDigi);
			decimalFormat.setMinimumFractionDigits(cAfterCommaDigi);
			cRet = Float.parseFloat(sBaf);
			return decimalFormat.format(cRet);
		} catch (Exception e) {
			return sDefaultVal;
		}

	}

	/**
	 * Minimum and maximum decimals are set separately. Example: "1.5" with max 2 and min 0 gives
	 * "1.5". With bFormat false the raw Float.toString is returned, which switches to exponent
	 * form at 10^7: "10000000" gives "1.0E7".
	 */
	public static String strFormatFloat(String sBaf, int cAfterCommaDigi, int cAfterCommaDigiMin, String sDefaultVal, boolean bFormat) {
		/*
		 * not a number returns the default; bFormat false returns the plain float value
		 */
		NumberFormat decimalFormat;
		float cRet = 0;

		try {
			decimalFormat = NumberFormat.getInstance();
			decimalFormat.setMaximumFractionDigits(cAfterCommaDigi);
			decimalFormat.setMinimumFractionDigits(cAfterCommaDigiMin);
			cRet = Float.parseFloat(sBaf);
			if (bFormat) {
				return decimalFormat.format(cRet);
			} else {
				return String.valueOf(cRet).trim();
			}
		} catch (Exception e) {
			return sDefaultVal;
		}

	}

	/**
	 * Returns the input unchanged when it parses as a float, otherwise sDefaultVal.
	 */
	public static String strFormatNumeric(String sBaf, String sDefaultVal) {
		String ret;
		try {
			Float.parseFloat(sBaf);
			ret = sBaf;
		} catch (Exception e) {
			ret = sDefaultVal;
		}
		return ret;
	}

	/**
	 * Zero-pads an integer code to at least 5 digits: "5" gives "00005". Non-integer text is
	 * returned unchanged.
	 */
	public static String strFormatSymbolDB2M18(String sSymDB) {
		String ret = "";
		try {
			int n = Integer.parseInt(sSymDB);
			ret = String.format("%05d", n);
		} catch (Exception e) {
			ret = sSymDB;
		}

		return ret;
	}

	/**
	 * Pads to at least 4 digits and adds the exchange prefix: "5" gives "HKG:0005" and "12345"
	 * gives "HKG:12345". Non-integer text is returned unchanged.
	 */
	public static String strFormatSymbolDB2Goog(String sSymDB) {
		String ret = "";
		try {
			int n = Integer.parseInt(sSymDB);
			ret = String.format("%04d", n);
			ret = "HKG:" + ret;
		} catch (Exception e) {
			ret = sSymDB;
		}

		return ret;
	}

	/**
	 * Only the prefix followed by exactly four digits is converted. Substring from index 4 drops
	 * the 4-character prefix, and parsing removes leading zeros, so "HKG:0005" gives "5". Other
	 * input, such as "HKG:12345", is returned unchanged.
	 */
	public static String strFormatSymbolGoog2DB(String sSymG) {
		String ret = "";
		int cLen = 4;
		if (Pattern.matches("HKG:" + "[0-9]{" + String.valueOf(cLen) + "}", sSymG)) {
			ret = sSymG.substring(cLen, sSymG.length());
			if (isNumeric(ret)) {
				int n = Integer.parseInt(ret);
				ret = String.valueOf(n);
			}
		} else {
			ret = sSymG;
		}
		return ret;
	}

	/**
	 * Parses with the default locale and time zone. Returns null when the text does not match
	 * sInFormat.
	 */
	public static Date strFormatDate(String sInDate, String sInFormat) {

		DateFormat df = new SimpleDateFormat(sInFormat);
		Date startTime = null;
		try {
			startTime = df.parse(sInDate);
		} catch (Exception e) {

		}

		return startTime;
	}

	/**
	 * Empty input formats the current time. Input that does not parse in sInFormat is returned
	 * unchanged rather than reformatted.
	 */
	public static String strFormatDateStr(String sInDate, String sInFormat, String sOutFormat) {

		String rtnStr = sInDate;
		DateFormat oInputFormat = new SimpleDateFormat(sInFormat);
		oInputFormat.setTimeZone(TimeZone.getDefault());
		DateFormat oOutputFormate = new SimpleDateFormat(sOutFormat);
		oOutputFormate.setTimeZone(TimeZone.getDefault());
		Date oDate = null;
		if (!"".equals(sInDate)) {
			try {
				oDate = oInputFormat.parse(sInDate);
				rtnStr = oOutputFormate.format(oDate);
			} catch (Exception e) {
				rtnStr = sInDate;
			}
		} else {
			oDate = new Date();
			rtnStr = oOutputFormate.format(oDate).toString();
		}

		return rtnStr;
	}

	/**
	 * mm and dd are 1-based. The deprecated Date constructor takes year - 1900 and a 0-based
	 * month, and rolls out-of-range values over, so a day of 32 lands in the next month.
	 */
	public static String strFormatDateStr(int yyyy, int mm, int dd, String sOutFormat) {

		String rtnStr = "";

		DateFormat oOutputFormate = new SimpleDateFormat(sOutFormat);
		oOutputFormate.setTimeZone(TimeZone.getDefault());
		Date oDate = null;
		try {
			oDate = new Date(yyyy - 1900, mm - 1, dd);
			rtnStr = oOutputFormate.format(oDate).toString();
		} catch (Exception e) {
		}

		return rtnStr;
	}

	/**
	 * Example: "3.25" gives "00030025", and a part such as "12345" keeps only "2345". An empty
	 * string splits into one empty part and gives "0000".
	 */
	public static String strFormatAppVersion(String sAppVer) {
		// each dot-separated part is zero padded / cut to its last 4 characters
		String ret = "";
		String cBaf = "";
		int cPart = 4;
		int cLen;

		String[] arrResult = sAppVer.split("\\.");
		int x = arrResult.length;
		if (x > 0) {
			for (int i = 0; i < arrResult.length; i++) {
				cBaf = "0000" + arrResult[i];
				cLen = cBaf.length();
				ret += cBaf.substring(cLen - cPart, cLen);
			}
			sAppVer = ret;
		}

		return sAppVer;
	}

	/**
	 * Example: "\"'x'\"" gives x. Leading and trailing spaces inside the quotes survive until the
	 * final trim, so "\" a \"" gives "a". Null becomes "".
	 */
	public static String strCleanField(String sBaf) {
		/*
		 * trim, remove &nbsp;, <br>, tabs and line breaks, then strip one surrounding " and ' from each end
		 */
		String ret = "";
		String sAddOnRemove = "";
		ret = (sBaf == null) ? "" : sBaf;
		ret = ret.trim(); // begin and end trim removing white spaces
		ret = ret.replace("&nbsp;", sAddOnRemove);
		ret = ret.replace("<br>", sAddOnRemove);

		// These match the literal text backslash followed by chr(n), not control characters; the
		// real carriage returns, line feeds and tabs are removed just below.
		ret = ret.replace("\\chr(9)", sAddOnRemove); // follow vbscript chr
		ret = ret.replace("\\chr(10)", sAddOnRemove); // follow vbscript chr
		ret = ret.replace("\\chr(13)", sAddOnRemove); // follow vbscript chr

		ret = ret.replace("\r", sAddOnRemove);
		ret = ret.replace("\n", sAddOnRemove);
		ret = ret.replace("\t", sAddOnRemove);

		// strip surrounding quotes
		if (ret.length() > 0) {
			ret = (ret.charAt(0) == '"') ? ret.substring(1, ret.length()) : ret;
		}
		if (ret.length() > 0) {
			ret = (ret.charAt(ret.length() - 1) == '"') ? ret.substring(0, ret.length() - 1) : ret;
		}

		if (ret.length() > 0) {
			ret = (ret.charAt(0) == '\'') ? ret.substring(1, ret.length()) : ret;
		}
		if (ret.length() > 0) {
			ret = (ret.charAt(ret.length() - 1) == '\'') ? ret.substring(0, ret.length() - 1) : ret;
		}

		// need to trim again
		ret = ret.trim();
		return ret;
	}

	/**
	 * Removes at most one cPdyChar from each end. Example: "**x**" with '*' gives "*x*".
	 */
	public static String strTrimField(String sBaf, char cPdyChar) {
		/*
		 * remove one cPdyChar from the beginning and from the end
		 */
		String ret = "";
		ret = sBaf;

		if (ret.length() > 0) {
			ret = (ret.charAt(0) == cPdyChar) ? ret.substring(1, ret.length()) : ret;
		}
		if (ret.length() > 0) {
			ret = (ret.charAt(ret.length() - 1) == cPdyChar) ? ret.substring(0, ret.length() - 1) : ret;
		}

		return ret;
	}

	/**
	 * Null becomes "". Every copy of the tag is removed before trimming.
	 */
	public static String strReplaceDBDefaultField(String sBaf) {
		/*
		 * remove the **##**== default value tag and trim
		 */
		String ret = "";
		ret = (sBaf == null) ? "" : sBaf;
		ret = ret.replace("**##**==", "");
		ret = ret.trim();
		return ret;
	}

	/**
	 * Returns "---" when cleaning leaves nothing, for example null, "&nbsp;" or "\"\"". Otherwise
	 * it returns the original, uncleaned text.
	 */
	public static String strReplaceEmpty(String sBaf) {
		String ret = "";
		ret = (strCleanField(sBaf).length() == 0) ? "---" : sBaf;
		return ret;
	}

	/**
	 * The search resumes after each inserted replacement, so replacement text that contains the
	 * search text is not matched again. Example: "a-b-c" with "-" replaced by "--" gives
	 * "a--b--c".
	 */
	public static String strReplaceSubstringAll(String sBaf, String sCompareStart, String sReplaceStart) {
		StringBuffer sBAll = new StringBuffer(sBaf);
		int cPos = 0;
		String ret = "";
		int cLen = 0;
		cLen = sCompareStart.length();
		while ((cPos = sBAll.toString().indexOf(sCompareStart, cPos)) != -1) {
			sBAll.replace(cPos, cPos + cLen, sReplaceStart);
			cPos = cPos + sReplaceStart.length();
		}
		ret = sBAll.toString();
		return ret;

	}

	/**
	 * Replaces the span from the matched sCompareStart through the end of the sCompareEnd that
	 * follows the skipped sCompareNext matches, then cleans the result. Example: "a<b>x</b>c" with
	 * start "<b>" once, next 0 times, end "</b>" and sReplace "" gives "ac". If any keyword is not
	 * found, the input is returned unchanged and uncleaned.
	 */
	public static String strReplaceSubstring(String sBaf, String sCompareStart, int cNoOfOccurStart, String sCompareNext, int cNoOfOccurNext, String sCompareEnd, String sReplace) {

		// replace from the match of sCompareStart up to and including sCompareEnd with sReplace
		int cPos1Start = 0;
		int cPos2Start = 0;
		int cPos3End = 0;
		int cCntOccurStart = 0;
		int cCntOccurNext = 0;

		if (sBaf != null) {

			while (cCntOccurStart < (cNoOfOccurStart)) {
				cPos1Start = sBaf.indexOf(sCompareStart, cPos1Start);
				if (cPos1Start < 0) {
					return sBaf;
				}
				cPos2Start = cPos1Start + sCompareStart.length();
				cCntOccurStart = cCntOccurStart + 1;
			}

			cCntOccurNext = 0;
			while (cCntOccurNext < (cNoOfOccurNext)) {
				int cPosNext = sBaf.indexOf(sCompareNext, cPos2Start);
				if (cPosNext < 0) {
					return sBaf;
				}
				cPos2Start = cPosNext + sCompareNext.length();
				cCntOccurNext = cCntOccurNext + 1;
			}

			cPos3End = sBaf.indexOf(sCompareEnd, cPos2Start);
			if (cPos3End < 0) {
				return sBaf;
			}

			StringBuffer sBRet = new StringBuffer(sBaf);
			sBRet.replace(cPos1Start, cPos3End + sCompareEnd.length(), sReplace);
			return strCleanField(sBRet.toString());
		}

		return sBaf;

	}

	/**
	 * Each unit symbol multiplies the value once for every occurrence and is then deleted, and the
	 * remaining text is parsed. Example: "1.5M" gives "1500000.0", and "2B" gives 2e9, written by
	 * String.valueOf as "2.0E9". Matching is case-sensitive. Whitespace left after removing a
	 * symbol is tolerated because parseFloat trims it. If the remainder does not parse, the
	 * original text is returned.
	 */
	public static String strReplaceBillionNMillion(String sBaf) {

		/*
		 * strip the unit symbols and multiply the number accordingly
		 */
		StringBuffer sBAll1 = new StringBuffer(sBaf);
		int cPos1 = 0;
		int cPos2 = 0;
		long cVal = 1;
		String cons_Symbol_Div_10000 = "\u842c";
		String cons_Symbol_Div_100M = "\u5104";
		String cons_Symbol_Div_1000 = "K";
		String cons_Symbol_Div_1000000 = "M";
		String cons_Symbol_Div_1000000000 = "B";
		String cons_Symbol_ReplaceBy = "";
		int cLen = 0;

		String ret = "";

		//
		cPos2 = 0;
		cLen = cons_Symbol_Div_100M.length();
		while ((cPos1 = sBAll1.toString().indexOf(cons_Symbol_Div_100M, cPos2)) != -1) {
			cVal = cVal * 100 * 1000 * 1000;
			sBAll1.replace(cPos1, cPos1 + cLen, cons_Symbol_ReplaceBy);
			// The replacement is empty, so the search resumes at the same index, where the text
			// after the removed symbol now starts.
			cPos2 = cPos1 + cons_Symbol_ReplaceBy.length();
		}

		//
		cPos2 = 0;
		cLen = cons_Symbol_Div_10000.length();
		while ((cPos1 = sBAll1.toString().indexOf(cons_Symbol_Div_10000, cPos2)) != -1) {
			cVal = cVal * 10 * 1000;
			sBAll1.replace(cPos1, cPos1 + cLen, cons_Symbol_ReplaceBy);
			cPos2 = cPos1 + cons_Symbol_ReplaceBy.length();
		}

		//
		cPos2 = 0;
		cLen = cons_Symbol_Div_1000.length();
		while ((cPos1 = sBAll1.toString().indexOf(cons_Symbol_Div_1000, cPos2)) != -1) {
			cVal = cVal * 1 * 1000;
			sBAll1.replace(cPos1, cPos1 + cLen, cons_Symbol_ReplaceBy);
			cPos2 = cPos1 + cons_Symbol_ReplaceBy.length();
		}

		//
		cPos2 = 0;
		cLen = cons_Symbol_Div_1000000.length();
		while ((cPos1 = sBAll1.toString().indexOf(cons_Symbol_Div_1000000, cPos2)) != -1) {
			cVal = cVal * 1000 * 1000;
			sBAll1.replace(cPos1, cPos1 + cLen, cons_Symbol_ReplaceBy);
			cPos2 = cPos1 + cons_Symbol_ReplaceBy.length();
		}

		//
		cPos2 = 0;
		cLen = cons_Symbol_Div_1000000000.length();
		while ((cPos1 = sBAll1.toString().indexOf(cons_Symbol_Div_1000000000, cPos2)) != -1) {
			cVal = cVal * 1000 * 1000 * 1000;
			sBAll1.replace(cPos1, cPos1 + cLen, cons_Symbol_ReplaceBy);
			cPos2 = cPos1 + cons_Symbol_ReplaceBy.length();
		}

		try {
			ret = String.valueOf(Float.parseFloat(sBAll1.toString()) * cVal);
		} catch (Exception e) {
			ret = sBaf;
		}

		return ret;

	}

	/**
	 * Null or non-integer text returns cDefault.
	 */
	public static int strToInt(String sInt, int cDefault) {

		int ret = cDefault; // default

		try

		{
			ret = Integer.parseInt(sInt);
		} catch (Exception e) {
			ret = cDefault;
		}
		return ret;
	}

	/**
	 * Null or unparseable text returns cDefault.
	 */
	public static float strToFloat(String sFloat, float cDefault) {

		float ret = cDefault; // default

		try

		{
			ret = Float.parseFloat(sFloat);
		} catch (Exception e) {
			ret = cDefault;
		}
		return ret;
	}

	/**
	 * Appends the character once for each pass while i is below the rating, so fractions round up:
	 * 2.5 gives 3 copies. Zero, negative or unparseable input still returns the colour tag with
	 * nothing inside it.
	 */
	public static String strToHTML_Rating(String sRate) {
		String ret = "";

		try {
			float cRate = Float.parseFloat(sRate);
			for (int i = 0; i < cRate; i++) {
				ret = ret + "\u2605";
			}
		} catch (Exception e) {
		}
		ret = "<font color='#EE9900'>" + ret + "</font>";
		return ret;
	}

	/**
	 * Scales linearly with text size. Example: size 48 gives 8.8 pixels.
	 */
	private static float getReserveBottomPixel(float cTextSizeAt24) {
		/*
		 * bottom padding below the text baseline, 4.4px at text size 24
		 */
		float ret = (cTextSizeAt24 * 4.4f) / 24.0f;
		return ret;
	}
}
