/*
 * Maps a page type, section and subsection to an ad code string through parallel arrays. For each
 * section, the subsection's position in its index array selects the entry at the same position in
 * the list or detail value array, so each value array must keep the order and length of its index
 * array. getAdCode returns an empty string when the page type, section or subsection is not
 * recognised.
 */
package com.soldezo.definition;

import android.util.Log;

import java.util.Arrays;

public class LorveraAdCode{

	/**
	 * The two section names getAdCode recognises.
	 */
	public static final String[] listAdCodeIndex = { "ST_daily", "ST_instant"};
	
	/**
	 * Position i here matches position i of both ST_daily value arrays, and of Constant.category.
	 */
	public static final String[] ST_dailyAdCodeIndex = { "a","d","h","g","f","c","n","m","b","e","j"};
	public static final String[] ST_dailyListAdCodeValue = {"singtao_android_daily_list_local_dynamic","singtao_android_daily_list_finance_dynamic","singtao_android_daily_list_property_dynamic","singtao_android_daily_list_education_dynamic","singtao_android_daily_list_entertainment_dynamic","singtao_android_daily_list_sport_dynamic","singtao_android_daily_list_racing_dynamic","singtao_android_daily_list_leisure_dynamic","singtao_android_daily_list_international_dynamic","singtao_android_daily_list_china_dynamic","singtao_android_daily_list_editorial_dynamic"};
	public static final String[] ST_dailyDetailAdCodeValue = {"singtao_android_daily_detail_local_dynamic","singtao_android_daily_detail_finance_dynamic","singtao_android_daily_detail_property_dynamic","singtao_android_daily_detail_education_dynamic","singtao_android_daily_detail_entertainment_dynamic","singtao_android_daily_detail_sport_dynamic","singtao_android_daily_detail_racing_dynamic","singtao_android_daily_detail_leisure_dynamic","singtao_android_daily_detail_international_dynamic","singtao_android_daily_detail_china_dynamic","singtao_android_daily_detail_editorial_dynamic"};
	
	/**
	 * Same layout as the daily arrays, for the ST_instant section.
	 */
	public static final String[] ST_instantAdCodeIndex = { "focus","a","d","h","f","e","b","c","supplement","i","rac"};
	public static final String[] ST_instantListAdCodeValue = {"singtao_android_realtime_list_focus_dynamic","singtao_android_realtime_list_hongkong_dynamic","singtao_android_realtime_list_economic_dynamic","singtao_android_realtime_list_property_dynamic","singtao_android_realtime_list_entertainment_dynamic","singtao_android_realtime_list_china_dynamic","singtao_android_realtime_list_international_dynamic","singtao_android_realtime_list_sport_dynamic","singtao_android_daily_list_leisure_dynamic","singtao_android_daily_list_education_dynamic","singtao_android_daily_list_racing_dynamic"};
	public static final String[] ST_instantDetailAdCodeValue = {"singtao_android_realtime_detail_focus_dynamic","singtao_android_realtime_detail_hongkong_dynamic","singtao_android_realtime_detail_economic_dynamic","singtao_android_realtime_detail_property_dynamic","singtao_android_realtime_detail_entertainment_dynamic","singtao_android_realtime_detail_china_dynamic","singtao_android_realtime_detail_international_dynamic","singtao_android_realtime_detail_sport_dynamic","singtao_android_daily_detail_leisure_dynamic","singtao_android_daily_detail_education_dynamic","singtao_android_daily_detail_racing_dynamic"};

	public static final String lorvera_adcode_default = "headline_android_banner";

	
	/**
	 * Example: ("news_list.html", "ST_daily", "h") finds "h" at index 2 and returns the daily list
	 * property code. A null type throws NullPointerException, while a null subsection just yields
	 * index -1 and an empty result.
	 */
	public static String getAdCode(String type,String section,String subsection){
		String adCode = "";
		if(type.equals("news_list.html")){
			if(section.equals("ST_instant")){
				// indexOf compares with equals, so matching is case-sensitive and gives -1 for an
				// unknown or null subsection.
				int index = Arrays.asList(ST_instantAdCodeIndex).indexOf(subsection);
				Log.d("", "hotmobadcode : " + index);
				// The guard keeps -1 from indexing the value array.
				if(index > -1){
					adCode = ST_instantListAdCodeValue[index];	
				}
			}else if(section.equals("ST_daily")){
				int index = Arrays.asList(ST_dailyAdCodeIndex).indexOf(subsection);
				if(index > -1){
					adCode = ST_dailyListAdCodeValue[index];
				}
			}	
		}else if(type.equals("news_detail.html")){
			if(section.equals("ST_instant")){
				int index = Arrays.asList(ST_instantAdCodeIndex).indexOf(subsection);
				if(index > -1){
					adCode = ST_instantDetailAdCodeValue[index];
				}
			}else if(section.equals("ST_daily")){
				int index = Arrays.asList(ST_dailyAdCodeIndex).indexOf(subsection);
				if(index > -1){
					adCode = ST_dailyDetailAdCodeValue[index];
				}
			}

		}
		// Empty string, not null, when nothing matched.
		return adCode;
	}

}
