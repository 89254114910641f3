package com.taltatia.mortar;

import android.app.Activity;

/** Told which activity the game runs in. */
public interface ActivityNotifier
{
	void setActivity( Activity pActivity );
}
