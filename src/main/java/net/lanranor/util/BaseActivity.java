/*
 * A base activity that lets subclasses set the action bar title in one call.
 */
package net.lanranor.util;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
	public void configureActionBar(String title) {
		getSupportActionBar().setTitle(title);
	}
}
