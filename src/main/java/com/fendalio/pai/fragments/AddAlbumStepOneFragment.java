/*
 * Collects the first wizard step's four values: type, style, location and cost. Each row opens a
 * separate activity, and values arrive only through the static setters, which write both a static
 * TextView and the matching static String, so they can be called without a fragment instance. The
 * next button moves the parent pager to step two only once all four Strings are non-null. Those
 * Strings are shared state that step three reads when it builds its payload, and onActivityCreated
 * clears them for each new wizard.
 */
package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalio.pai.R;
import com.fendalio.pai.ui.AddAlbumActivity;
import com.fendalio.pai.ui.CostEditActivity;
import com.fendalio.pai.ui.LocationSelectActivity;
import com.fendalio.pai.ui.StyleSelectActivity;
import com.fendalio.pai.ui.TypeSelectActivity;

public class AddAlbumStepOneFragment extends Fragment {
	
	private AddAlbumFragment mFragment;
	private RelativeLayout rlyType;
	private RelativeLayout rlyStyle;
	private RelativeLayout rlyLocation;
	private RelativeLayout rlyPee;
	private Button btnNext;
	/**
	 * Static so the static setters can reach the labels; they point at the views from the most
	 * recent onCreateView.
	 */
	private static TextView tvType;
	private static TextView tvStyle;
	private static TextView tvLocation;
	private static TextView tvPee;
	/**
	 * null means not yet chosen; each one is assigned only by its setter below or cleared in
	 * onActivityCreated.
	 */
	public static String type = null, style = null, location = null, cost = null;
	
	public AddAlbumStepOneFragment() {
		super();
	}
	
	/**
	 * Sets mFragment, which the next button uses; a page the system recreates through the no-arg
	 * constructor gets it in onActivityCreated.
	 */
	@SuppressLint("ValidFragment")
	public AddAlbumStepOneFragment(AddAlbumFragment fragment) {
		super();
		mFragment = fragment;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragment = (AddAlbumFragment) getParentFragment();
        // Static fields outlive the fragment, so values left from an earlier wizard are cleared
        // here before the user picks new ones.
        type = null;
        style = null;
        location = null;
        cost = null; 
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addalbum_one, container, false);
		rlyType = (RelativeLayout) view.findViewById(R.id.rly_album_type);
		rlyStyle = (RelativeLayout) view.findViewById(R.id.rly_album_style);
		rlyLocation = (RelativeLayout) view.findViewById(R.id.rly_album_area);
		rlyPee = (RelativeLayout) view.findViewById(R.id.rly_album_cost);
		btnNext = (Button) view.findViewById(R.id.btn_next);
		tvType = (TextView) view.findViewById(R.id.tv_type);
		tvStyle = (TextView) view.findViewById(R.id.tv_style);
		tvLocation = (TextView) view.findViewById(R.id.tv_location);
		tvPee = (TextView) view.findViewById(R.id.tv_pee);
		rlyType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), TypeSelectActivity.class);
				startActivity(mIntent);
			}
		});
		rlyStyle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), StyleSelectActivity.class);
				startActivity(mIntent);
			}
		});
		rlyLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), LocationSelectActivity.class);
				startActivity(mIntent);
			}
		});
		rlyPee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), CostEditActivity.class);
				startActivity(mIntent);
			}
		});	
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four must have been set; if only the cost row was filled, for example, type
				// is still null and the toast is shown instead of moving on.
				if(type != null && style != null && location != null && cost != null){
					mFragment.getViewPager().setCurrentItem(1);
					mFragment.hideKeyborad();
					AddAlbumActivity.mActionBar.setTitle("还有两步");
				}else{
					Toast.makeText(getActivity(), "请填写完整!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}


	/**
	 * Must be called after onCreateView has assigned tvType, because the label is written before
	 * the value is stored.
	 */
	public static void setTypeText(String text) {
		tvType.setText(text);
		type = text;
	}


	public static void setStyleText(String text) {
		tvStyle.setText(text);
		style = text;
	}


	public static void setLocateProvince(String province) {
		if(tvLocation != null){
			tvLocation.setText(province);   //视图未加载完毕时为空，避免空指针
			location = province;
		}
	}


	/**
	 * Appends to whatever the label already shows, so setLocateProvince must run first: province P
	 * followed by city C gives the label and location "P  C", joined by two spaces.
	 */
	public static void setLocateCity(String city) {
		if(tvLocation != null){
			String province = tvLocation.getText()+"";
			tvLocation.setText(province + "  " + city);  //视图未加载完毕时为空，避免空指针
			location = province + "  " + city;
		}	
	}


	/**
	 * The stored cost keeps the "￥ " prefix; step three splits on the space and takes the second
	 * part, so an amount of "500" becomes "￥ 500" here and "500" in the request.
	 */
	public static void setCostText(String amount) {
		tvPee.setText("￥ " + amount);
		cost = "￥ " + amount;	
	}

}
