/*
 * Holds leaderboard registration settings: registerLeaderboard logs the provider, scope and type,
 * then stores the id, friends flag and type, leaving m_providerID unset.
 */
package com.taltatia.mortar;

import android.util.Log;

public class SkyNet_Leaderboard_Mortar
{
    int m_leaderboardViewPointer = 0;
    String m_providerID;
    int m_type = 0;
    boolean m_friends = false;
    int m_id;
    
	public SkyNet_Leaderboard_Mortar()
	{
		Log.i("taltatia.Mortar", "SkyNet_Leaderboard_Mortar created");	
	}

    public void registerLeaderboard(String providerID, boolean friends,int type,int id)
    {
 		Log.i("taltatia.Mortar", "Register leaderboard called for " + providerID + (friends?" friends ":" global ") + "type "+ type );
 		m_id=id;
 		m_friends = friends;
 		m_type = type;
    }       


}
