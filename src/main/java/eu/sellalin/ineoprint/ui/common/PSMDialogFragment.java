/*
 * Base dialog fragment whose show and dismissAllowingStateLoss commit their fragment transactions
 * with commitAllowingStateLoss, so calling them after the host has saved its state does not throw.
 */
package eu.sellalin.ineoprint.ui.common;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class PSMDialogFragment extends DialogFragment {

	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

	public void dismissAllowingStateLoss() {
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

}
