/*
 * Satisfies ActivityNotifier while discarding whatever activity setActivity receives.
 */
package com.taltatia.mortar;

import android.app.Activity;

// Do nothing activity notifier
public class SkyNetActivityNotifier implements ActivityNotifier
{
	@Override
	public void setActivity( Activity pActivity )
	{
	}
}
