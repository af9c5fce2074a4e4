/*
 * Shows the search settings row. Tapping its container forwards to the host's onSettingsClick, and
 * setCommunityName writes the community text into a label. The host activity must implement
 * OnSearchSettingsFragmentListener, which onAttach enforces. onCreateView calls onFragmentReady
 * once the views are wired.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

public class SearchSettingsFragment extends Fragment
	implements View.OnClickListener {


	/**
	 * Package-private; set in onAttach.
	 */
	OnSearchSettingsFragmentListener listener;

	private TextView communityNameLabel = null;

	public interface OnSearchSettingsFragmentListener {
	        public void onFragmentReady(Fragment f);
			public void onSettingsClick();
	}


	public static SearchSettingsFragment newInstance() {
		SearchSettingsFragment f = new SearchSettingsFragment();
        return f;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_mfp_search_settings_fragment, container, false);
        initViews(view);
        listener.onFragmentReady(this);
        //viewの生成
        return view;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (OnSearchSettingsFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ " must implement OnSearchSettingsFragmentListener");
		}
	}


	public void initViews(View view) {
		View settingsView = view.findViewById(R.id.search_settings_container);
		// Parses as (settingsView != null) == true; a layout without the container simply gets no
		// click handling.
		if (settingsView != null == true) {
			settingsView.setOnClickListener(this);
		}

		// Stays null if the layout has no such label, and setCommunityName then does nothing.
		communityNameLabel = (TextView) view.findViewById(R.id.read_community_name_label);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_settings_container:
				if (listener != null == true){
					listener.onSettingsClick();
				}
				break;
		}
	}


	public void setCommunityName(String community) {
		// Calls made before onCreateView are dropped, because the label is still null.
		if (communityNameLabel != null == true) {
			communityNameLabel.setText(community);
		}
	}
}
