package com.zenroro.club.sv.cache2;

import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

/**
 * 本类将Android-async-http中RequestParams类中的参数序列化为字符串形式
 */

public class ParamsSerializer {

	/**
	 * Reads the private urlParams field of RequestParams by reflection and joins each key and its
	 * value as "key=value", each with a "#" in front. Returns null if the field is missing or cannot
	 * be read.
	 */
	public static String flattenParams(RequestParams params) {
		String str = null;
		try
		{
			Class<?> clazz = params.getClass();
			
			Field urlParamsField = clazz.getDeclaredField("urlParams");
			urlParamsField.setAccessible(true);
			Object urlParamsValue = urlParamsField.get(params);
			Map<String,String> urlParamsMap = (Map<String, String>) urlParamsValue;
			
			StringBuilder resultStrBld = new StringBuilder();
			// Output follows the map's iteration order, not insertion order. For example, the
			// pairs x=1 and y=a give either "#x=1#y=a" or "#y=a#x=1".
			Iterator<String> iter = urlParamsMap.keySet().iterator();
			while (iter.hasNext()){
				String key = iter.next();
				resultStrBld.append("#" + key + "=" + urlParamsMap.get(key));
			}
			str = resultStrBld.toString();
			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return str;
	}
}
