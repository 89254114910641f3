package com.taltatia.mortar;

import android.util.Log;

/** Helpers of the glue. */
public class GeneralUtilities
{
	/**
	 * Calls the public static no-argument method of the named class and returns its result; a missing class or
	 * method, or one that throws, is logged and gives null.
	 */
	public static Object CallStaticClassMethod( String className, String method )
	{
		try
		{
			return Class.forName( className ).getMethod( method ).invoke( null );
		}
		catch( Exception e )
		{
			Log.w( "GeneralUtilities", "Cannot call " + className + "." + method + ": " + e );
			return null;
		}
	}
}
