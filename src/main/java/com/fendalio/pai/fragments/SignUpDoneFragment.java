/*
 * Ends a sign-up flow with a single finish button. The layout is inflated in onCreateView, and the
 * button is wired in onActivityCreated, once getView() is set. A press runs static updates for the
 * current user and then closes the host activity.
 */
package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendalio.pai.R;
import com.fendalio.pai.ui.MainActivity;
import com.fendalio.pai.utils.UserUtils;

public class SignUpDoneFragment extends Fragment {
	private LoginFragment mFragment;
	private Button btFinish;
	
	public SignUpDoneFragment() {}
	
	@SuppressLint("ValidFragment")
	public SignUpDoneFragment(LoginFragment mFragment) {
		this.mFragment = mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btFinish = (Button) getView().findViewById(R.id.btn_signup_finish);
		btFinish.setOnClickListener(new View.OnClickListener() {
			
			// Both static calls run before finish(), while getActivity() still returns the host.
			// UserFragment.getAuthorInfo gets the stored user id.
			public void onClick(View v) {
				UserFragment.getAuthorInfo(UserUtils.getUserId());
				MainActivity.updateMenuItem();
				getActivity().finish();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup_done, container,
				false);
	}

}
