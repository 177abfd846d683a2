/*
 * Runs a three-step album-creation wizard inside a PagingViewPager. onActivityCreated builds the
 * three step pages, handing each this fragment, and gives them to a pager adapter on the child
 * fragment manager with swiping turned off. Pages therefore change only through setCurrentItem,
 * which the steps reach via getViewPager. back() moves one page back and hides the keyboard, or
 * finishes the hosting activity when already on the first page.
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
import com.fendalio.pai.adapters.AlbumFragmentPagerAdapter;
import com.fendalio.pai.components.PagingViewPager;

import java.util.ArrayList;
import java.util.List;

public class AddAlbumFragment extends Fragment{
	
	private PagingViewPager mViewPager;
	/**
	 * List order is page order: index 0 is step one, 1 is step two, 2 is step three.
	 */
	private List<Fragment> mList = new ArrayList<Fragment>();
	private AlbumFragmentPagerAdapter mAdapter;
	private AddAlbumStepOneFragment mAddAlbumStepOneFragment;
	private AddAlbumStepTwoFragment mAddAlbumStepTwoFragment;
	private AddAlbumStepThreeFragment mAddAlbumStepThreeFragment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getView() is non-null here because onActivityCreated runs after onCreateView has
		// returned the inflated layout.
		mViewPager = (PagingViewPager) getView().findViewById(R.id.vp_add_album);
		mAddAlbumStepOneFragment = new AddAlbumStepOneFragment(this);
		mAddAlbumStepTwoFragment = new AddAlbumStepTwoFragment(this);
		mAddAlbumStepThreeFragment = new AddAlbumStepThreeFragment(this);
		mList.add(mAddAlbumStepOneFragment);
		mList.add(mAddAlbumStepTwoFragment);
		mList.add(mAddAlbumStepThreeFragment);
		
		mAdapter = new AlbumFragmentPagerAdapter(getChildFragmentManager(), mList);
		mViewPager.setAdapter(mAdapter);
		// All three steps stay alive, so what step one holds survives stepping back to step two.
		mViewPager.setOffscreenPageLimit(2);
		// With paging off, a step moves on only when code calls setCurrentItem, for example step
		// one's next button once its checks pass.
		mViewPager.setPagingEnabled(false);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_addalbum, container, false);
	}
	
	public PagingViewPager getViewPager(){
		return mViewPager;
	}

	
	/**
	 * From page 2 it goes to 1, and from 1 to 0; on page 0 there is nothing to go back to, so the
	 * activity closes.
	 */
	public void back(){
		if(mViewPager.getCurrentItem() > 0){
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			hideKeyborad();
		}else{
			getActivity().finish();
		}
	}
	
	public void hideKeyborad(){
		// Needs a created view and an attached activity, since it uses the window token of this
		// fragment's root view.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);//隐藏键盘
	}

}
