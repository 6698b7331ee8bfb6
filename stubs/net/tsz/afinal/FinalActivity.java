/*
 * Stand-in for the afinal library's FinalActivity (net.tsz.afinal), which no registry serves: an
 * Activity base class; only the helper its subclass uses (openActivity) is here.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.content.Intent;

public class FinalActivity extends Activity {

	/** Starts another activity of this app. */
	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
