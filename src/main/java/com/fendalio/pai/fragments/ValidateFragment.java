/*
 * Runs a three-step validation flow in a pager of seven fragments: each step, its done page and a
 * failure page. Swiping is disabled, so pages change only in code. onActivityCreated builds the
 * pages and requests the user's profile. getValidate then attaches the adapter and jumps to the
 * page that matches the profile status. Each of those jumps, and each back() move, is followed by
 * setIvStepInd, which updates the three step images.
 */
package com.fendalio.pai.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.ValidateFragmentPagerAdapter;
import com.fendalio.pai.components.PagingViewPager;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateFragment extends Fragment {
	private PagingViewPager mViewPager;
	/**
	 * The order of this list fixes the page indices used by getValidate, setIvStepInd and back().
	 */
	private List<Fragment> mList = new ArrayList<Fragment>();
	private ValidateFragmentPagerAdapter mAdapter;
	private ValidateStepOneFragment mValidateStepOneFragment;
	private ValidateStepOneDoneFragment mValidateStepOneDoneFragment;
	private ValidateStepTwoFragment mValidateStepTwoFragment;
	private ValidateStepTwoDoneFragment mValidateStepTwoDoneFragment;
	private ValidateStepThreeFragment mValidateStepThreeFragment;
	private ValidateStepThreeDoneFragment mValidateStepThreeDoneFragment;
	private ValidateFailFragment mValidateFailFragment;
	private ImageView ivStepOne;
	private ImageView ivStepTwo;
	private ImageView ivStepThree;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because getView() is set only after onCreateView returns.
		mViewPager = (PagingViewPager) getView().findViewById(R.id.vp_validate);
		ivStepOne = (ImageView) getView().findViewById(R.id.iv_step_one);
		ivStepTwo = (ImageView) getView().findViewById(R.id.iv_step_two);
		ivStepThree = (ImageView) getView().findViewById(R.id.iv_step_three);
		mValidateStepOneFragment = new ValidateStepOneFragment(ValidateFragment.this);
		mValidateStepOneDoneFragment = new ValidateStepOneDoneFragment(ValidateFragment.this);
		mValidateStepTwoFragment = new ValidateStepTwoFragment(ValidateFragment.this);
		mValidateStepTwoDoneFragment = new ValidateStepTwoDoneFragment(ValidateFragment.this);
		mValidateStepThreeFragment = new ValidateStepThreeFragment(ValidateFragment.this);
		mValidateStepThreeDoneFragment = new ValidateStepThreeDoneFragment(ValidateFragment.this);
		mValidateFailFragment = new ValidateFailFragment(ValidateFragment.this);
		mList.add(mValidateStepOneFragment);		// index: 0
		mList.add(mValidateStepOneDoneFragment);	// index: 1
		mList.add(mValidateStepTwoFragment);		// index: 2
		mList.add(mValidateStepTwoDoneFragment);	// index: 3
		mList.add(mValidateStepThreeFragment); 	// index: 4
		mList.add(mValidateStepThreeDoneFragment);// index: 5
		mList.add(mValidateFailFragment);			// index: 6 认证失败
		// Uses the child fragment manager because the pages are nested inside this fragment. The
		// adapter is created now but attached only when the profile response succeeds.
		mAdapter = new ValidateFragmentPagerAdapter(getChildFragmentManager(), mList);
		
		getValidate(UserUtils.getUserId());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_validate, container,
				false);
	}
	
	public PagingViewPager getViewPager() {
		return this.mViewPager;
	}
	
	/**
	 * Maps the current page to the step images. Pages 0–1 set step one, pages 2–3 also highlight
	 * step two, and pages 4–5 highlight all three. Page 6, the failure page, highlights steps one
	 * and two. The method only sets images and never resets one.
	 */
	public void setIvStepInd() {
		int i = this.mViewPager.getCurrentItem();
		switch (i) {
		case 0 :
			ivStepOne.setImageResource(R.mipmap.step_one);
			break;
		case 1 :
			ivStepOne.setImageResource(R.mipmap.step_one);
			break;
		case 2 :
			ivStepOne.setImageResource(R.mipmap.step_one);
			ivStepTwo.setImageResource(R.mipmap.step_two_highlighted);
			break;
		case 3 :
			ivStepOne.setImageResource(R.mipmap.step_one);
			ivStepTwo.setImageResource(R.mipmap.step_two_highlighted);
			break;
		case 4 :
			ivStepOne.setImageResource(R.mipmap.step_one);
			ivStepTwo.setImageResource(R.mipmap.step_two_highlighted);
			ivStepThree.setImageResource(R.mipmap.step_three_highlighted);
			break;
		case 5 :
			ivStepOne.setImageResource(R.mipmap.step_one);
			ivStepTwo.setImageResource(R.mipmap.step_two_highlighted);
			ivStepThree.setImageResource(R.mipmap.step_three_highlighted);
			break;
		case 6 : 
			ivStepOne.setImageResource(R.mipmap.step_one);
			ivStepTwo.setImageResource(R.mipmap.step_two_highlighted);
			break;
		default : 
			break;
		}
	}
	
	public void back() {
		// With seven pages, this holds only on pages 4 and 5: from page 5 back goes to page 4,
		// while pages 0–3 and 6 finish the activity.
		if (this.mViewPager.getCurrentItem() >= 1 && this.mViewPager.getCurrentItem() != 1 && this.mViewPager.getCurrentItem() != 2 && this.mViewPager.getCurrentItem() != 3 && this.mViewPager.getCurrentItem() != 6) {
			this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() - 1);
			hideKeyborad();
			this.setIvStepInd();
		}
		else {
			getActivity().finish();
		}
	}
	
	public void hideKeyborad() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
	    Context.INPUT_METHOD_SERVICE);
		// Uses this fragment's window token, so getView() must still be non-null when this is
		// called.
		imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
	}
	
	/**
	 * Needs status "success" and maps data.status to a page: 0→1, 1→2, 2→6, 8→3, 16→5. Any other
	 * value stays on page 1 without calling setIvStepInd. A non-success status or a JSONException
	 * leaves the pager with no adapter.
	 */
	public void getValidate(String user_id) {

		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

		String url = UrlUtils.getUserProfileUrl(user_id);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
				null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject obj) {

						System.out.println(obj.toString());
						try {
							String status = obj.getString("status");
							if (status.equals("success")) {
								JSONObject jsonObject = obj.getJSONObject("data");
								Log.i("data", jsonObject.toString());
								int status_code = jsonObject.getInt("status");
								// The adapter is attached only here, so the pager stays empty
								// until the profile arrives.
								mViewPager.setAdapter(mAdapter);
								mViewPager.setPagingEnabled(false);
								// Page 1 is set first as the fallback for status values the switch
								// does not list.
								mViewPager.setCurrentItem(1);
								switch (status_code) {
								case 0 : 
									mViewPager.setCurrentItem(1);
									setIvStepInd();
									break;
								case 1 : 
									mViewPager.setCurrentItem(2);
									setIvStepInd();
									break;
								case 2 : 
									mViewPager.setCurrentItem(6);
									setIvStepInd();
									break;
								case 8 : 
									mViewPager.setCurrentItem(3);
									setIvStepInd();
									break;
								case 16 : 
									mViewPager.setCurrentItem(5);
									setIvStepInd();
									break;
								default :
									break;
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// On failure the pager keeps no adapter and shows no page; a message says so.
					public void onErrorResponse(VolleyError error) {
						MsgUtils.networkUnavaiable();
					}
				});
		requestQueue.add(jsonObjectRequest);
	}
	
}
