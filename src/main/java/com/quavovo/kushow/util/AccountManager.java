/*
 * Keeps account rows in the AccountDbHelper database. saveAccount upserts by looking the account
 * up by its id, inserting when nothing is found and updating otherwise; clearPassword wipes the
 * stored password for one uid.
 */
package com.quavovo.kushow.util;

import android.content.Context;

import com.quavovo.kushow.db.AccountDbHelper;
import com.quavovo.kushow.model.GTAccount;

public class AccountManager {
	private final String tag = "AccountManager";
	private Context context;
	
	public static final String[] countryCodes = { "TW","CN","HK","MO","MY","SG" };

	public AccountManager(Context context) {
		this.context = context;
	}

	/**
	 * A null account is ignored without logging.
	 */
	public void saveAccount(GTAccount account) {
		if (account != null) {
			Logger.info(tag, "to db account " + account.toString());

			GTAccount queryResult = AccountDbHelper.getInstance(context)
					.queryByUid(account.id);
			if (queryResult == null) {
				long ret = AccountDbHelper.getInstance(context).insert(account);
				Logger.info(tag, "insert account. newline " + ret);
			} else {
				int ret = AccountDbHelper.getInstance(context).update(account);
				Logger.info(tag, "update account. count " + ret);
			}
		}
	}

	/**
	 * Returns the helper's affected-row count, or 0 when getInstance yields null; only a positive
	 * count is logged as success.
	 */
	public int clearPassword(int uid) {
		int ret = 0;
		Logger.info(tag, "try to clear password uid " + uid);

		if (AccountDbHelper.getInstance(context) != null) {
			ret = AccountDbHelper.getInstance(context).clearPassword(uid);
			if (ret > 0) {
				Logger.info(tag, "clear password succeed uid " + uid);
			}
		}

		return ret;
	}
}
