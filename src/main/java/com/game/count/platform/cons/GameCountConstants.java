/*
 * Shared constant strings: the database file and table names, the tag for debug logging, and the
 * names of the tracked event kinds, from Init through RoleLogin.
 */
package com.game.count.platform.cons;

public class GameCountConstants {
	/**
	 * DBOpenHelper and DBTables spell these same names as literals, so renaming the file or the
	 * table means changing all three places.
	 */
	public static final String GAMESQL = "gamedata.db";
	public static final String GAMETABLE = "dataInfoTable";

	public static final String DEBUGTAG = "GameCount";
	/**
	 * Most values equal the names of the GameCountPlatform methods that MainActivity calls.
	 * SETLEVEL and SETMISSIONID are different: their constant names do not match their values.
	 */
	public static final String ONINIT = "Init";
	public static final String ONSTART = "OnStart";
	public static final String ONEND = "OnEnd";
	// 创建账号
	public static final String CREATEACCOUNT = "CreateAccount";
	// 账号设置
	public static final String ONACCOUNTSET = "OnAccountSet";
	// 等级设置
	public static final String SETLEVEL = "OnLevelSet";
	// 任务设置
	public static final String SETMISSIONID = "OnMissionIDSet";
	public static final String ONEVENT = "OnEvent";
	public static final String ONTASK = "OnTask";
	public static final String ONTASKBEGIN = "OnTaskBegin";
	public static final String ONTASKCOMPLETED = "OnTaskCompleted";
	public static final String ONMISSION = "OnMission";
	public static final String ONMISSIONBEGIN = "OnMissionBegin";
	public static final String ONMISSIONCOMPLETED = "OnMissionCompleted";
	public static final String ONPURCHASE = "OnPurchase";
	public static final String ONUSE = "OnUse";
	public static final String ONREWARD = "OnReward";
	public static final String ONCHARGEREQUEST = "OnChargeRequest";
	public static final String ONCHARGEFINISHED = "OnChargeFinished";
	public static final String ROLELOGIN = "RoleLogin";

}
