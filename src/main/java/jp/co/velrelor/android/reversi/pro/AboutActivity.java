/*
 * Shows the about screen: it fills in the app name through GameHelper and the version name from
 * the package manager, and closes the screen when the back button is pressed.
 */
package jp.co.velrelor.android.reversi.pro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * About画面Activity
 */
public class AboutActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.about);

		// アプリ名とバージョンの表示
		((TextView) findViewById(R.id.txtAppName)).setText(GameHelper.getAppName(this));
		try {
			((TextView) findViewById(R.id.txtAppVersion)).setText(
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// 自パッケージは常に見つかる
		}

		((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AboutActivity.this.finish();
			}
		});
	}
}
