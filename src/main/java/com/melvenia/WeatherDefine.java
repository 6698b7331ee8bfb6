/*
 * Turns a weather code string into a localized description. It compares the code against a fixed
 * list, one branch at a time, and returns the matching string resource through the given Context.
 */
package com.melvenia;

import android.content.Context;

import com.zendevel.R;

public class WeatherDefine {
	/**
	 * Codes covered: 100 to 104, 200 to 213, 300 to 313, 400 to 407, 500 to 504, 507, 508, 900,
	 * 901 and 999. Any other code, such as "505" or "1", returns the empty string. A null code
	 * throws NullPointerException at the first equals call, because equals is called on
	 * weatherCode itself.
	 */
	public static String Weather(String weatherCode, Context context) {
		// Default result when no branch matches, so callers get "" instead of null for unknown
		// codes.
		String strWeather = "";
		// Matching is exact and case- and space-sensitive, so " 100" or "100 " falls through every
		// branch. Branches are tried in order, so "999" is found only after every earlier
		// comparison fails.
		if (weatherCode.equals("100")) {
			strWeather= context.getString(R.string.weather_100);
		} else if (weatherCode.equals("101")) {
			strWeather= context.getString(R.string.weather_101);
		} else if (weatherCode.equals("102")) {
			strWeather= context.getString(R.string.weather_102);
		} else if (weatherCode.equals("103")) {
			strWeather= context.getString(R.string.weather_103);
		} else if (weatherCode.equals("104")) {
			strWeather= context.getString(R.string.weather_104);
		} else if (weatherCode.equals("200")) {
			strWeather= context.getString(R.string.weather_200);
		} else if (weatherCode.equals("201")) {
			strWeather= context.getString(R.string.weather_201);
		} else if (weatherCode.equals("202")) {
			strWeather= context.getString(R.string.weather_202);
		} else if (weatherCode.equals("203")) {
			strWeather= context.getString(R.string.weather_203);
		} else if (weatherCode.equals("204")) {
			strWeather= context.getString(R.string.weather_204);
		} else if (weatherCode.equals("205")) {
			strWeather= context.getString(R.string.weather_205);
		} else if (weatherCode.equals("206")) {
			strWeather= context.getString(R.string.weather_206);
		} else if (weatherCode.equals("207")) {
			strWeather= context.getString(R.string.weather_207);
		} else if (weatherCode.equals("208")) {
			strWeather= context.getString(R.string.weather_208);
		} else if (weatherCode.equals("209")) {
			strWeather= context.getString(R.string.weather_209);
		} else if (weatherCode.equals("210")) {
			strWeather= context.getString(R.string.weather_210);
		} else if (weatherCode.equals("211")) {
			strWeather= context.getString(R.string.weather_211);
		} else if (weatherCode.equals("212")) {
			strWeather= context.getString(R.string.weather_212);
		} else if (weatherCode.equals("213")) {
			strWeather= context.getString(R.string.weather_213);
		} else if (weatherCode.equals("300")) {
			strWeather= context.getString(R.string.weather_300);
		} else if (weatherCode.equals("301")) {
			strWeather= context.getString(R.string.weather_301);
		} else if (weatherCode.equals("302")) {
			strWeather= context.getString(R.string.weather_302);
		} else if (weatherCode.equals("303")) {
			strWeather= context.getString(R.string.weather_303);
		} else if (weatherCode.equals("304")) {
			strWeather= context.getString(R.string.weather_304);
		} else if (weatherCode.equals("305")) {
			strWeather= context.getString(R.string.weather_305);
		} else if (weatherCode.equals("306")) {
			strWeather= context.getString(R.string.weather_306);
		} else if (weatherCode.equals("307")) {
			strWeather= context.getString(R.string.weather_307);
		} else if (weatherCode.equals("308")) {
			strWeather= context.getString(R.string.weather_308);
		} else if (weatherCode.equals("309")) {
			strWeather= context.getString(R.string.weather_309);
		} else if (weatherCode.equals("310")) {
			strWeather= context.getString(R.string.weather_310);
		} else if (weatherCode.equals("311")) {
			strWeather= context.getString(R.string.weather_311);
		} else if (weatherCode.equals("312")) {
			strWeather= context.getString(R.string.weather_312);
		} else if (weatherCode.equals("313")) {
			strWeather= context.getString(R.string.weather_313);
		} else if (weatherCode.equals("400")) {
			strWeather= context.getString(R.string.weather_400);
		} else if (weatherCode.equals("401")) {
			strWeather= context.getString(R.string.weather_401);
		} else if (weatherCode.equals("402")) {
			strWeather= context.getString(R.string.weather_402);
		} else if (weatherCode.equals("403")) {
			strWeather= context.getString(R.string.weather_403);
		} else if (weatherCode.equals("404")) {
			strWeather= context.getString(R.string.weather_404);
		} else if (weatherCode.equals("405")) {
			strWeather= context.getString(R.string.weather_405);
		} else if (weatherCode.equals("406")) {
			strWeather= context.getString(R.string.weather_406);
		} else if (weatherCode.equals("407")) {
			strWeather= context.getString(R.string.weather_407);
		} else if (weatherCode.equals("500")) {
			strWeather= context.getString(R.string.weather_500);
		} else if (weatherCode.equals("501")) {
			strWeather= context.getString(R.string.weather_501);
		} else if (weatherCode.equals("502")) {
			strWeather= context.getString(R.string.weather_502);
		} else if (weatherCode.equals("503")) {
			strWeather= context.getString(R.string.weather_503);
		} else if (weatherCode.equals("504")) {
			// 505 and 506 have no branch, so those codes reach the end and return "".
			strWeather= context.getString(R.string.weather_504);
		} else if (weatherCode.equals("507")) {
			strWeather= context.getString(R.string.weather_507);
		} else if (weatherCode.equals("508")) {
			strWeather= context.getString(R.string.weather_508);
		} else if (weatherCode.equals("900")) {
			strWeather= context.getString(R.string.weather_900);
		} else if (weatherCode.equals("901")) {
			strWeather= context.getString(R.string.weather_901);
		} else if (weatherCode.equals("999")) {
			strWeather= context.getString(R.string.weather_999);
		}
		// Returns either the resource text of the one matched branch or the untouched empty
		// default.
		return strWeather;
	}
}
