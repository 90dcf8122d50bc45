/*
 * Stand-in for the support library's Fragment, under the obfuscated names this build calls:
 * a(LayoutInflater) gives the fragment's view, q() runs when it is resumed and r() when it is
 * paused. It hands on to the platform's android.app.Fragment.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

	public View a(LayoutInflater inflater) {
		return null;
	}

	public void q() {
	}

	public void r() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater);
	}

	@Override
	public void onResume() {
		super.onResume();
		q();
	}

	@Override
	public void onPause() {
		r();
		super.onPause();
	}
}
