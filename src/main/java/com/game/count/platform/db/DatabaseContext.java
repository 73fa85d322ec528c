package com.game.count.platform.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context the event database is opened through.
 */
public class DatabaseContext extends ContextWrapper {

	/**
	 * No method is overridden, so every call goes straight to the base context.
	 */
	public DatabaseContext(Context base) {
		super(base);
	}
}
