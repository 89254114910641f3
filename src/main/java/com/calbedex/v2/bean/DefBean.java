/*
 * Declares an empty class with no fields or methods.
 */
package com.calbedex.v2.bean;

public class DefBean {
}
