/*
 * Shows the ongoing-item detail fragment full screen, using the "objectId" extra as the item id (0
 * when the extra is absent).
 */
package net.lanranor.appgrade.ongoing;

import android.os.Bundle;

import net.lanranor.util.BaseActivity;

public class OnGoingDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the existing fragment, so adding again would
		// stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					OnGoingDetailFragment.newInstance(getIntent().getLongExtra("objectId", 0))).commit();
		}
	}
}
