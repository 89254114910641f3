package com.zl.bulogame.game.sdk.util;

import android.content.Context;

/**
 * Looks resources up by type and name in the host app's package, so the SDK code does not need
 * the app's R class.
 */
public class MResource {

	/**
	 * @param className resource type: "layout", "id", "drawable", "style", "string"...
	 * @return the resource id, or 0 when there is no such resource
	 */
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className,
				context.getPackageName());
	}
}
