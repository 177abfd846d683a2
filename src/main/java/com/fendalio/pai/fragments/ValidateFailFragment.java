/*
 * Shows the validation-failed page, page 6 of ValidateFragment's pager; its single button opens
 * AddAlbumActivity.
 */
package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendalio.pai.R;
import com.fendalio.pai.ui.AddAlbumActivity;

public class ValidateFailFragment extends Fragment {

	private ValidateFragment mFragment;
	private Button btnCreateAlbum;
	
	public ValidateFailFragment() {
	}

	/**
	 * The framework re-creates fragments through the empty constructor, so mFragment is set only
	 * when the parent builds this page. The lint check is suppressed for this constructor.
	 */
	@SuppressLint("ValidFragment")
	public ValidateFailFragment(ValidateFragment mFragment) {
		this.mFragment = mFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_validate_fail, container,
				false);
		btnCreateAlbum = (Button) view.findViewById(R.id.btn_create_album);
		btnCreateAlbum.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), AddAlbumActivity.class);
				// Started through the activity with request code 233, so the result reaches the
				// host activity's onActivityResult rather than this fragment.
				getActivity().startActivityForResult(mIntent, 233);
			}
        });
		return view;
	}

}
