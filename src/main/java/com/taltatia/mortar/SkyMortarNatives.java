/*
 * Declares the native hook that turns game sound on or off.
 */
package com.taltatia.mortar;

class SkyMortarNatives
{
	public static native void setSoundEnabled( boolean bEnable );
}
