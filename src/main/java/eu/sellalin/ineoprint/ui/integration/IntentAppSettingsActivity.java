/*
 * Settings activity that hosts the registry list fragment and the OK button fragment. It also
 * passes on the result of a registration request made through its launch intent. On a fresh start,
 * onCreate adds both fragments and gives the list fragment the intent extras as its arguments. On
 * recreation, it finds the existing fragments by tag instead. Removal mode is a contextual action
 * mode whose state and selected row are saved in onSaveInstanceState and restored in onPostCreate.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;

/**
 * This activity class shows all known integration application elements of the current user.
 */
public class IntentAppSettingsActivity extends PSMFragmentActivity implements
		IntentAppButtonFragment.OnIntentAppButtonClickListener, IntentAppRegistryListFragment.OnRegistListener {

	IntentAppRegistryListFragment registryFragment = null;
	private IntentAppButtonFragment buttonFragment = null;

	private ActionMode actionMode;
	private ActionMode.Callback actionCallback;

	private String dialogMessage = null;
	private DialogInterface.OnClickListener dialogClickListener = null;
	/**
	 * Set in both branches of onCreate; onRegistResult returns a result and finishes only when it
	 * is set.
	 */
	Intent callerIntent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_intent_app_activity);

		// Search or add the corresponding fragments
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			if (savedInstanceState != null) {
				callerIntent = getIntent();
				// On recreation, the fragment manager has already restored the fragments, so they
				// are looked up by the tags used when they were added.
				registryFragment = (IntentAppRegistryListFragment) fm.findFragmentByTag("IntentAppRegistryListFragment");
				buttonFragment = (IntentAppButtonFragment) fm.findFragmentByTag("IntentAppButtonFragment");
			} else {
				FragmentTransaction transaction = fm.beginTransaction();
				if (transaction != null) {
					callerIntent = getIntent();
					Bundle paramBundle = null;
					if (callerIntent != null) {
						paramBundle = callerIntent.getExtras();
					}

					registryFragment = new IntentAppRegistryListFragment();
					// The intent extras become the fragment's arguments; that fragment treats any
					// arguments as a request to register an app.
					registryFragment.setArguments(paramBundle);
					transaction.add(R.id.fragmentintentapp, registryFragment, "IntentAppRegistryListFragment");
					buttonFragment = new IntentAppButtonFragment();
					transaction.add(R.id.fragmentintentapp_button, buttonFragment, "IntentAppButtonFragment");
					transaction.commit();
				}
			}
		}
		if (Build.VERSION.SDK_INT >= 11) {
			initActionCallback();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restarts action mode first, because toggleActionMode clears the selection, and then
			// restores the saved row.
			if (savedInstanceState.getBoolean("ActionCab", false)) {
				toggleActionMode(true);
				registryFragment.setSelectedPosition(savedInstanceState.getInt("DelPosition", -1));
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof IntentAppRegistryListFragment) {
			// While action mode is on, the selected row is marked checked again so it stays
			// highlighted after re-attachment.
			if (actionMode != null) {
				RegistryItem item = registryFragment.getSelectedItem();
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
	}

	private void initActionCallback() {
		actionCallback = new ActionModeCallback(this);
	}

	/**
	 * <p>Toggles the action bar state between enabled or disabled mode.
	 * @param shouldActivate <code>true</code> enabled action bar mode otherwise <code>false</code>
	 */
	public void toggleActionMode(boolean shouldActivate) {
		if (shouldActivate) {
			registryFragment.setSelectedPosition(-1);
			// The action mode starts only above API 11 (strictly greater), even though the
			// callback is created from API 11 on.
			if (Build.VERSION.SDK_INT > 11) {
				actionMode = startActionMode(actionCallback);
			}
		} else {
			if (Build.VERSION.SDK_INT <= 11) {
			}
			actionMode = null;
			// On exit, the highlight is cleared from the selected row and the list is redrawn.
			if (registryFragment.getSelectedPosition() >= 0) {
				RegistryItem item = registryFragment.getSelectedItem();
				if (item != null) {
					item.setChecked(false);
					registryFragment.notifyListChanged();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (Build.VERSION.SDK_INT < 11) {
			getMenuInflater().inflate(R.menu.intent_app_settings_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (actionMode != null) {
			savedInstanceState.putBoolean("ActionCab", true);
		}
		// The selected row is saved even when action mode is off; onPostCreate restores it only
		// when ActionCab is true.
		savedInstanceState.putInt("DelPosition", registryFragment.getSelectedPosition());
	}

	@Override
	public void onRegistResult(int resultCode, String resultMessage) {
		if (callerIntent != null) {
			// The registration result code goes back to the caller with its original intent, and
			// the activity closes. resultMessage is not passed on.
			setResult(resultCode, callerIntent);
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 1 is a single-button notice and id 2 a yes/no question; both show dialogMessage, and
		// only the positive button calls dialogClickListener.
		if (1 == id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(dialogMessage);
			builder.setPositiveButton(R.string.dialog_ok, dialogClickListener);
			dialog = builder.create();
		} else if (2 == id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(dialogMessage);
			Log.d("[IntentAppSettingsActivity]", "onCreateDialog: " + dialogMessage);
			builder.setPositiveButton(R.string.dialog_yes, dialogClickListener);
			builder.setNegativeButton(R.string.dialog_no, null);
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;

		switch (item.getItemId()) {
			// Back
			case android.R.id.home:
				Intent intent = new Intent();
				intent.setClass(this, KMLauncherActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing launcher instance instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				isHandled = true;
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	public void onIntentAppButtonClick(int dialogParam) {
		// Only parameter 0 sets RESULT_OK and finishes; other values are ignored.
		if (dialogParam == 0) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	/**
	 * <p>Returns an indicator of the current activation status of the action bar mode.
	 * @return <code>true</code> enabled action bar mode otherwise <code>false</code>
	 */
	public boolean isActionModeActive() {
		if (actionMode != null) {
			return true;
		}
		return false;
	}
}
