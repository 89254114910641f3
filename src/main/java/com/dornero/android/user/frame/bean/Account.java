package com.dornero.android.user.frame.bean;

import com.s1.lib.internal.BaseModel;

/** The logged-in account as account/basic_info answers it: the player and the game. */
public class Account extends BaseModel {
    public Player player;
    public Game game;

    public static class Game extends BaseModel {
        public String id;
    }
}
