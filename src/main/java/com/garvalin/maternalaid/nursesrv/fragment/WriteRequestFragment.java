/*
 * Fragment that inflates include_writerequest with no parent, so container's layout params are not
 * applied. It then calls setupViews, whose body is empty, and returns the inflated view.
 */
package com.garvalin.maternalaid.nursesrv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvalin.maternalaid.R;

public class WriteRequestFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getActivity())
				.inflate(R.layout.include_writerequest, null);
		setupViews();
		
		return rootView;
	}
	
	private void setupViews() {
		
	}
}
