/*
 * Subclasses the shared chat screen to hide its location button. On finish, it tells the current
 * DialogFragment instance to update, if one exists.
 */
package com.fendalio.pai.ui;

import android.os.Bundle;
import android.view.View;

import com.fendalio.pai.fragments.DialogFragment;

public class ChatActivity extends com.fendalio.pai.activity.ChatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		addLocationBtn.setVisibility(View.GONE);

	}

	@Override
	public void finish() {
		super.finish();
		if(DialogFragment.getInstance()!=null){
			DialogFragment.getInstance().update();
		}
	}

}
