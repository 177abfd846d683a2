/*
 * Collects the third step's shooting details and either posts the whole album or opens a preview
 * of it. Device, duration, photo amount and appointment arrive through static setters that update
 * a static label and, except for the appointment, a static value, while five switches set 0/1
 * instance flags. newAlbum and doReview build the same JSON payload from step one's static fields,
 * step two's URL list, caption and description, and this page's values. newAlbum sends it as a
 * Volley POST, while doReview hands it as text to a review activity.
 */
package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.AppointmentActivity;
import com.fendalio.pai.ui.DeviceEditActivity;
import com.fendalio.pai.ui.PhotosAmountActivity;
import com.fendalio.pai.ui.ReviewActivity;
import com.fendalio.pai.ui.ShootDurationActivity;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAlbumStepThreeFragment extends Fragment {
	
	private AddAlbumFragment mFragment;

	private RelativeLayout rlyShootDevice;
	private RelativeLayout rlyShootDuration;
	private RelativeLayout rlyPhotoAmount;
	private RelativeLayout rlyAppointment;
	private Button btnPostAlbum;
	private Button btnReviewAlbum;
	private Switch swNegative;
	private Switch swClothing;
	private Switch swMakeUp;
	private Switch swSubstantialAlbum;
	private Switch swFeeIvclude;
	/**
	 * Each flag is 1 while its switch is on and 0 otherwise, is changed only by the switch
	 * listeners, and goes into the payload as an int pg_ field.
	 */
	private int isNegative = 0;
	private int isClothing = 0;
	private int isMakeUp = 0;
	private int isSubstantialAlbum = 0;
	private int isFeeIvclude = 0;
	/**
	 * Static so the static setters can write to the labels of the most recently inflated view.
	 */
	private static TextView tvDevice;
	private static TextView tvDuration;
	private static TextView tvAmount;
	private static TextView tvAppoint;
	/**
	 * device and amount stay null until their setters run, and are then sent as pg_device and
	 * pg_pieces.
	 */
	public static String device = null, amount = null;
	/**
	 * Sent as pg_appointment; setTvAppoint changes only the label, not this value.
	 */
	public static int appoint = 0;
	/**
	 * Shooting time in hours as a number, sent as pg_duration; the text shown for it is kept
	 * separately by setTvDuration.
	 */
	public static float duration = 0;
	
	public AddAlbumStepThreeFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public AddAlbumStepThreeFragment(AddAlbumFragment fragment) {
		super();
		mFragment = fragment;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }

		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addalbum_three, container, false);
		rlyShootDevice = (RelativeLayout) view.findViewById(R.id.rly_shoot_decice);
		rlyShootDuration = (RelativeLayout) view.findViewById(R.id.rly_shoot_duration);
		rlyPhotoAmount = (RelativeLayout) view.findViewById(R.id.rly_photo_amount);
		rlyAppointment = (RelativeLayout) view.findViewById(R.id.rly_appointment);
		btnPostAlbum = (Button) view.findViewById(R.id.btn_post_album);
		btnReviewAlbum = (Button) view.findViewById(R.id.btn_review);
		swNegative = (Switch) view.findViewById(R.id.sw_negative);
		swClothing = (Switch) view.findViewById(R.id.sw_clothing);
		swFeeIvclude = (Switch) view.findViewById(R.id.sw_fee_include);
		swMakeUp = (Switch) view.findViewById(R.id.sw_makeup);
		swSubstantialAlbum = (Switch) view.findViewById(R.id.sw_substantial_album);
		// Cleared on every inflation so the payload does not pick up values left in these statics
		// from an earlier wizard.
		device = null; duration = 0; amount = null;appoint = 0;
		tvDevice = (TextView) view.findViewById(R.id.tv_device);
		tvDuration = (TextView) view.findViewById(R.id.tv_duration);
		tvAmount = (TextView) view.findViewById(R.id.tv_amount);
		tvAppoint = (TextView) view.findViewById(R.id.tv_appoint);
		rlyShootDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), DeviceEditActivity.class);
				startActivity(mIntent);
			}
		});
		rlyShootDuration.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), ShootDurationActivity.class);
				startActivity(mIntent);
			}
		});
		rlyPhotoAmount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), PhotosAmountActivity.class);
				startActivity(mIntent);
			}
		});
		rlyAppointment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), AppointmentActivity.class);
				startActivity(mIntent);
			}
		});
		
		// If building the payload throws, the exception is only logged and no request is sent.
		btnPostAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					newAlbum();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSONException", e.toString());
				}
			}
		});
		// A JSON failure here is printed and the review screen is not opened.
		btnReviewAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					doReview();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//设置送底片开关监听事件
		swNegative.setOnCheckedChangeListener(new OnCheckedChangeListener() {         
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {      
	            // Every switch listener follows this pattern: checked sets the flag to 1 and
	            // unchecked sets it to 0, so the flag mirrors the switch when the payload is
	            // built.
	            if(isChecked){		//打开switch
	            	isNegative = 1;
	            }else{				//关闭switch
            		isNegative = 0;
	            }
	        }      
	    });     
		
		//设置提供服装开关监听事件
		swClothing.setOnCheckedChangeListener(new OnCheckedChangeListener() {         
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {      
				if(isChecked){		//打开switch
					isClothing = 1;
				}else{				//关闭switch
					isClothing = 0;
				}
			}      
		}); 
		
		//设置提供造型开关监听事件
		swMakeUp.setOnCheckedChangeListener(new OnCheckedChangeListener() {         
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {      
				if(isChecked){		//打开switch
					isMakeUp = 1;
				}else{				//关闭switch
					isMakeUp = 0;
				}
			}      
		}); 
		
		//设置费用是否包含开关监听事件
		swFeeIvclude.setOnCheckedChangeListener(new OnCheckedChangeListener() {         
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {      
				if(isChecked){		//打开switch
					isFeeIvclude = 1;
				}else{				//关闭switch
					isFeeIvclude = 0;
				}
			}      
		});
		
		
		//设置是否有实体照片开关监听事件
		swSubstantialAlbum.setOnCheckedChangeListener(new OnCheckedChangeListener() {         
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {      
				if(isChecked){		//打开switch
					isSubstantialAlbum = 1;
				}else{				//关闭switch
					isSubstantialAlbum = 0;
				}
			}      
		});
		return view;
	}



	/**
	 * Each setter needs onCreateView to have run, since it writes to the static label first.
	 */
	public static void setTvDevice(String text) {
		tvDevice.setText(text);
		device = text;
	}



	/**
	 * hours is what gets sent and text is only displayed, so the label's wording has no effect on
	 * the number in the request.
	 */
	public static void setTvDuration(float hours, String text) {
		tvDuration.setText(text);
		duration = hours;
	}



	public static void setTvAmount(String text) {
		tvAmount.setText(text);
		amount = text;
	}



	/**
	 * Only updates the label; appoint keeps its value.
	 */
	public static void setTvAppoint(String text) {
		tvAppoint.setText(text);
	}
	
	/**
	 * Builds the payload, queues it as a POST to the new-album URL, and handles the reply on the
	 * main thread, where Volley delivers its callbacks.
	 */
	public void newAlbum() throws JSONException{
		
		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();		
		JSONObject mJSONObject = new JSONObject();
		JSONArray album_items = new JSONArray();
		
		// Index 0 is the cover, so items start at 1: with four URLs the first becomes cover_url
		// and album_items gets three entries, each with an empty caption and description.
		for(int i = 1; i < AddAlbumStepTwoFragment.UrlLists.size(); i++){
			JSONObject param = new JSONObject();
			param.put("image_url", AddAlbumStepTwoFragment.UrlLists.get(i));
			param.put("caption", "");
			param.put("description", "");
			album_items.put(param);
		}	
			
		// UrlLists must hold at least one URL, since the cover is read from index 0.
		mJSONObject.put("cover_url", AddAlbumStepTwoFragment.UrlLists.get(0));
		mJSONObject.put("caption", AddAlbumStepTwoFragment.Caption);
		mJSONObject.put("description", AddAlbumStepTwoFragment.Description);
		mJSONObject.put("tags", "");
		//由于传给后台的price需要去除符号，故分割
		mJSONObject.put("price", AddAlbumStepOneFragment.cost.split(" ")[1]);
		mJSONObject.put("category", AddAlbumStepOneFragment.type);
		mJSONObject.put("style", AddAlbumStepOneFragment.style);
		mJSONObject.put("pg_location", AddAlbumStepOneFragment.location);
		mJSONObject.put("album_items", album_items);
		// JSONObject.put with a null value removes the key, so an unset device or amount is simply
		// absent from the payload.
		mJSONObject.put("pg_device", device);
		mJSONObject.put("pg_duration", duration);
		mJSONObject.put("pg_pieces", amount);
		mJSONObject.put("pg_negative", isNegative);
		mJSONObject.put("pg_clothing", isClothing);
		mJSONObject.put("pg_make_up", isMakeUp);
		mJSONObject.put("pg_substantial_album", isSubstantialAlbum);
		mJSONObject.put("pg_fee_include", isFeeIvclude);
		mJSONObject.put("pg_appointment", appoint);
		
		Log.i("dates",mJSONObject.toString());
		String url =  UrlUtils.getNewAlbumUrl();
		Log.i("url",url);
		// Posts the JSON body; the reply is parsed as a JSON object before onResponse runs.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
				url, mJSONObject,
				new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.i("Response:%n %s", response.toString());
					try {
						// A status of "success" closes the screen; any other status shows the
						// server's msg text as a toast.
						if(response.getString("status").equals("success")){
							// Result code 666 is returned to the activity that started this one.
							getActivity().setResult(666);
							// When another screen has left its fragment in this static field, that
							// fragment's album list is reloaded for the current user so the new
							// album appears.
							if(PhotographerAlbumFragment.photographerAlbumFragment != null){
								PhotographerAlbumFragment.photographerAlbumFragment.albumListRequest(UserUtils.getUserId());
							}
							getActivity().finish();						
						}else{
							Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						}				
					} catch (JSONException e) {
						// Reached when the reply lacks the status or msg key.
						MsgUtils.tryAgainLater();
					}
				}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Any Volley failure, such as no connection, a timeout or an HTTP
							// error status, ends here, and the screen stays open.
							MsgUtils.networkUnavaiable();
							}
							});
		// Sending is asynchronous; newAlbum returns right after queueing the request.
		requestQueue.add(req);		
	}

	/**
	 * Builds the same payload as newAlbum without sending it, and opens the review screen with it
	 * as the "data" extra.
	 */
	private void doReview() throws JSONException{
		Intent mIntent = new Intent(getActivity(), ReviewActivity.class);		
		JSONObject mJSONObject = new JSONObject();
		JSONArray album_items = new JSONArray();
		
		for(int i = 1; i < AddAlbumStepTwoFragment.UrlLists.size(); i++){
			JSONObject param = new JSONObject();
			param.put("image_url", AddAlbumStepTwoFragment.UrlLists.get(i));
			param.put("caption", "");
			param.put("description", "");
			album_items.put(param);
		}	
			
		mJSONObject.put("cover_url", AddAlbumStepTwoFragment.UrlLists.get(0));
		mJSONObject.put("caption", AddAlbumStepTwoFragment.Caption);
		mJSONObject.put("description", AddAlbumStepTwoFragment.Description);
		mJSONObject.put("tags", "");
		mJSONObject.put("price", AddAlbumStepOneFragment.cost.split(" ")[1]);
		mJSONObject.put("category", AddAlbumStepOneFragment.type);
		mJSONObject.put("style", AddAlbumStepOneFragment.style);
		mJSONObject.put("pg_location", AddAlbumStepOneFragment.location);
		mJSONObject.put("album_items", album_items);
		mJSONObject.put("pg_device", device);
		mJSONObject.put("pg_duration", duration);
		mJSONObject.put("pg_pieces", amount);
		mJSONObject.put("pg_negative", isNegative);
		mJSONObject.put("pg_clothing", isClothing);
		mJSONObject.put("pg_make_up", isMakeUp);
		mJSONObject.put("pg_substantial_album", isSubstantialAlbum);
		mJSONObject.put("pg_fee_include", isFeeIvclude);
		mJSONObject.put("pg_appointment", appoint);
		
		Log.i("dates",mJSONObject.toString());
		mIntent.putExtra("data", mJSONObject.toString());
		// Started from the activity, so request code 233 and its result reach the activity's
		// onActivityResult, not this fragment's.
		getActivity().startActivityForResult(mIntent, 233);
	}

}
