/*
 * Hosts the login and sign-up flow as five child fragments in a PagingViewPager: 0 forgot
 * password, 1 login, 2 sign-up code, 3 sign-up detail, 4 sign-up done. Each child is given this
 * fragment so it can reach the pager and move between pages. back() walks the pages in reverse and
 * closes the activity from the login page.
 */
package com.fendalio.pai.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.fendalio.pai.R;
import com.fendalio.pai.adapters.LoginFragmentPagerAdapter;
import com.fendalio.pai.components.PagingViewPager;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends Fragment {

	private PagingViewPager mViewPager;

	private List<Fragment> mList = new ArrayList<Fragment>();
	private LoginFragmentPagerAdapter mAdapter;
	private LoginMainFragment mLoginMainFragment;
	private SignUpCodeFragment mSignUpCodeFragment;
	private SignUpDetailFragment mSignUpDetailFragment;
	private SignUpDoneFragment mSignUpDoneFragment;
	private ForgotPasswordFragment mForgotPasswordFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mViewPager = (PagingViewPager) getView().findViewById(R.id.vp_login);

		mLoginMainFragment = new LoginMainFragment(this);
		mSignUpCodeFragment = new SignUpCodeFragment(this);
		mSignUpDetailFragment = new SignUpDetailFragment(this);
		mSignUpDoneFragment = new SignUpDoneFragment(this);
		mForgotPasswordFragment = new ForgotPasswordFragment(this);

		// Insertion order fixes the page indices that back() and the child fragments rely on;
		// forgot password comes first so that login, the start page, is index 1.
		mList.add(mForgotPasswordFragment);
		mList.add(mLoginMainFragment);
		mList.add(mSignUpCodeFragment);
		mList.add(mSignUpDetailFragment);
		mList.add(mSignUpDoneFragment);

		// Uses the child fragment manager because the pages are nested inside this fragment.
		mAdapter = new LoginFragmentPagerAdapter(getChildFragmentManager(),
				mList);

		mViewPager.setAdapter(mAdapter);

		mViewPager.setPagingEnabled(false);
		mViewPager.setCurrentItem(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}
	
	public PagingViewPager getViewPager(){
		return mViewPager;
	}

	/**
	 * back功能
	 */
	public void back() {

		// On the login page the activity is finished; on any other page the forms are cleared and
		// the pager steps back.
		if (mViewPager.getCurrentItem() < 0 || mViewPager.getCurrentItem() == 1) {
			getActivity().finish();
		} else {
			switch (mViewPager.getCurrentItem()) {
			case 1:
				mLoginMainFragment.clean();
				mSignUpCodeFragment.clean();
				break;
			case 2:
				mSignUpCodeFragment.clean();
				mSignUpDetailFragment.clean();
				break;
			case 3:
				mSignUpDetailFragment.clean();
				break;

			default:
				break;
			}
			// Forgot password (0) returns to login (1) instead of stepping to -1. For example,
			// from page 3 the detail form is cleared and the pager moves to 2, while from page 4
			// it moves to 3 with nothing cleared.
			if (mViewPager.getCurrentItem() == 0) {
				mViewPager.setCurrentItem(1);
			} else {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			}

			hideKeyborad();
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyborad() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from this fragment's root view, which holds all the child pages.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
}
