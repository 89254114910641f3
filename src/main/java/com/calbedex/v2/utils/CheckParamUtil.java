/*
 * Validates a map of field values against the declared fields of a DefBean subclass and returns
 * the outcome in a CheckResult; each field's CheckField annotation supplies its required and
 * length rules.
 */
package com.calbedex.v2.utils;

import android.text.TextUtils;

import com.calbedex.v2.annotation.CheckField;
import com.calbedex.v2.bean.DefBean;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 检查字段是否为null
 */
public class CheckParamUtil {

	/**
	 * 检查一个javabean, field包含注解CheckField, 并且notNull为true,那么检查值中是否为空
	 * @param cls
	 * @param params 存储field 以及对应值的 map
	 */
	private static CheckResult checkValid(Class<? extends DefBean> cls, Map<String, Object> params) {
		// Checking stops at the first failing field, whose name goes into errorMsg; if reflection
		// throws, the result built so far is returned, which still passes when nothing had failed.
		CheckResult res = new CheckResult();
		try {
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				if (params.get(field.getName()) != null) {
					// A value's runtime class must be exactly the field's declared type, so a
					// subclass value, or an Integer for an int field, is reported as a wrong type.
					if (field.getGenericType() != params.get(field.getName()).getClass()) {
						res.result = false;
						res.errorMsg = field.getName() + "  type wrong  ";
						LogUtil.e("DsTrackstat", res.errorMsg);
						return res;
					}
				}
				CheckField checkField = field.getAnnotation(CheckField.class);
				if (checkField != null) {
					if (checkField.notNull()) {
						if (params.get(field.getName()) == null) {
							res.result = false;
							res.errorMsg = field.getName() + "  is null  ";
							LogUtil.e("DsTrackstat", res.errorMsg);
							return res;
						}
						if (params.get(field.getName()) instanceof String) {
							String value = (String)params.get(field.getName());
							if (TextUtils.isEmpty(value)) {
								res.result = false;
								res.errorMsg = field.getName() + "  is null  ";
								LogUtil.e("DsTrackstat", res.errorMsg);
								return res;
							}
						}
					}

					if (checkField.maxLength() > 0) {
						int maxLength = checkField.maxLength();
						Object object = params.get(field.getName());
						if (object != null && object instanceof String) {
							String value = (String)object;
							if (!TextUtils.isEmpty(value)) {
								// A value as long as maxLength already fails: with maxLength 32,
								// 31 characters pass and 32 fail.
								if (value.length() >= maxLength) {
									res.result = false;
									res.errorMsg = " the length of" + field.getName() + " must  less than  " + maxLength;
									LogUtil.e("DsTrackstat", res.errorMsg);
									return res;
								}
							}	
						}
					}
				}

			}
		} catch (Exception e) {
			return res;
		}

		return res;
	}

	public static class CheckResult {
		public CheckResult() {
			result = true;
			errorMsg = "";
		}

		/**
		 * 判断结果
		 */
		public boolean result;

		/**
		 * 判断为false时, 错误信息
		 */
		public String errorMsg;

	}
}
