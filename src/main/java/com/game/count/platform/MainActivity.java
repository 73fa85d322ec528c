/*
 * Demo screen that drives the counting SDK by hand. onCreate inflates the layout, looks up five
 * buttons and turns on both debug switches of the GameCountPlatform singleton. It then wires each
 * button to one singleton call: initialise, start, end, create account or set account. Every
 * button reaches the same shared instance, so whatever one click stores there is what later clicks
 * see.
 */
package com.game.count.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.db.dao.T_GameInfoDao;
import com.wechat.share.R;

public class MainActivity extends Activity {
	Button initBtn, OnStarBtn, OnEndBtn, CreateAccountBtn,
			AccountSetBtn;
	GameInfoBean gameBean;
	T_GameInfoDao t_GameDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookups below depend on this layout holding the Init, OnStart, OnEnd, CreateAccount
		// and AccountSet ids; a missing id gives null and the later setOnClickListener call
		// throws.
		setContentView(R.layout.bt_splansh);
		initBtn = (Button) this.findViewById(R.id.Init);
		OnStarBtn = (Button) this.findViewById(R.id.OnStart);
		OnEndBtn = (Button) this.findViewById(R.id.OnEnd);
		CreateAccountBtn = (Button) this.findViewById(R.id.CreateAccount);
		AccountSetBtn = (Button) this.findViewById(R.id.AccountSet);
		// Both switches are set before any listener exists, so every click runs with logging and
		// SDK debug already on.
		GameCountPlatform.getInstance().debugLog(true);
		GameCountPlatform.getInstance().SdkDebug(true);
		initBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes this activity as the context, together with fixed sample values for the
				// two ids and the version string.
				GameCountPlatform.getInstance().Init(MainActivity.this, "1000",
						"10086", "1.0");
			}

		});

		OnStarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameCountPlatform.getInstance().OnStart();
			}
		});

		OnEndBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameCountPlatform.getInstance().OnEnd();
			}
		});

		CreateAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same account id as the AccountSet button, so the two buttons act on one
				// sample account.
				GameCountPlatform.getInstance().CreateAccount("nz123456", "哈哈哈");
			}
		});

		AccountSetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sample account at level 1 in mission m1, holding 100 of currency 1 and 20.5 of
				// currency 2.
				GameCountPlatform.getInstance().OnAccountSet("nz123456", 1, "m1",
						new double[] { 100, 20.5 }, new int[] { 1, 2 });
			}
		});
	}
}
