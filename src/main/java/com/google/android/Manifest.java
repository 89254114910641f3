/*
 * Holds one permission-name constant, C2D_MESSAGE, in a nested permission class.
 */
package com.google.android;

public final class Manifest
{
	public static final class permission
	{
		public static final String	C2D_MESSAGE	= "com.taltatia.FishOutOfWater.permission.C2D_MESSAGE";
	}
}
