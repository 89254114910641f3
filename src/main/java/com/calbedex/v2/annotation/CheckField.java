package com.calbedex.v2.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段检查规则, CheckParamUtil 在运行时读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CheckField {

	/**
	 * 值不能为空
	 */
	boolean notNull() default false;

	/**
	 * 字符串长度上限, 0 表示不限
	 */
	int maxLength() default 0;
}
