/*
 * Converts between billing-point ids and payCode strings held in a JSON object whose members map
 * each id to a config object with a "payCode" field. getPayCode does the forward lookup.
 * findKeyByPayCode scans members in order and returns the first id whose payCode matches. Both
 * return null on null or empty input or when nothing matches.
 */
package cn.norrovia.utils;

import android.text.TextUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class PayCodeUtil {
	/**
	 * payCode计费代码工具<br>
	 * @param pays 完整计费信息
	 * @param orderId 计费点Id
	 * @return 对应的payCode
	 */
	public static String getPayCode(JsonObject pays, String orderId) {
		if (pays == null || TextUtils.isEmpty(orderId)) {
			return null;
		}
		JsonObject config = ULTool.optJsonObject(pays, orderId, null);
		if (config == null) {
			return null;
		}
		return ULTool.optString(config, "payCode", null);
	}

	/**
	 * @param pays 完整计费
	 * @param code 你的code
	 * @return 原始配置KEY
	 */
	public static String findKeyByPayCode(JsonObject pays, String code) {
		if (pays == null || TextUtils.isEmpty(code)) {
			return null;
		}
		// With duplicate payCodes the first member in iteration order wins; values that
		// ULTool.asJsonObject does not yield as an object are skipped.
		for (JsonObject.Member member : pays) {
			String name = member.getName();
			JsonValue value = member.getValue();
			if (value == null) {
				continue;
			}
			JsonObject payObject = ULTool.asJsonObject(value, null);
			if (payObject != null && TextUtils.equals(code, ULTool.optString(payObject, "payCode", null))) {
				return name;
			}
		}
		return null;
	}

}
