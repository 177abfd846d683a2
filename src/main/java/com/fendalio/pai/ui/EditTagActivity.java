/*
 * Edits a space-separated tag list inside one EditText, showing each tag as a rounded bubble image
 * drawn over its text. Each tag is rendered by styling a TextView, drawing it into a bitmap and
 * setting an ImageSpan over the word, with the following space left plain. The shared builder sb
 * holds the result. Typing an ASCII or full-width comma closes the tag typed since the last comma
 * and rebuilds every bubble from the field's text. Saving closes any pending tag the same way and
 * hands sb to PhotographerInfoEditActivity.
 */
package com.fendalio.pai.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.R;
import com.fendalio.pai.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class EditTagActivity extends FendaLioActivity {

	private EditText mEditText;
	private BitmapDrawable bd;
	private String newTag = "";
	/**
	 * Text inserted since the last comma, built up by the final branch of onTextChanged; a comma
	 * turns it into newTag and clears it.
	 */
	private String oldString = "";
	private List<ImageSpan> imageSpans = new ArrayList<ImageSpan>();
	/**
	 * Rebuilt from scratch on each deletion or tag-closing comma; its text is the field's words,
	 * each followed by one space.
	 */
	private SpannableStringBuilder sb = new SpannableStringBuilder();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tag);
		
		getSupportActionBar().setTitle("标签编辑");
		
		mEditText = (EditText) findViewById(R.id.etv_tag);

		String string = this.getIntent().getStringExtra("tags");

		if (string != null) {
			Log.i("string",string);
			// Empty pieces from repeated spaces are skipped. For "a bc", "a " is appended with a
			// span over 0 to 1, then "bc " with a span over 5-3=2 to 4, so each space stays
			// outside its bubble.
			String[] strings = string.split(" ");
			for (int i=0;i < strings.length;i++) {
				String str = strings[i];
				if (str.length() > 0) {
					TextView tv = createContactTextView(str);
					tv.setTextColor(Color.WHITE);
					// 设置文字大小
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(16));
					tv.setPadding(DensityUtils.dip2px(20), DensityUtils.dip2px(2),
							DensityUtils.dip2px(20), DensityUtils.dip2px(2));

					// 将该view转化为图片，然后放到imageSpan上
					bd = (BitmapDrawable) convertViewToDrawable(tv);
					bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
					// 初始化ImageSpan
					sb.append(str+" ");
					sb.setSpan(new ImageSpan(bd), sb.length() - (str.length()+1), sb.length()-1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			mEditText.setText(sb);
			mEditText.setSelection(mEditText.getText().length());
		}
		
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the text this change inserted; an empty string means characters were only
				// removed.
				String addstring = s.subSequence(start, start + count).toString();
				Log.i("12",""+addstring);
				// On deletion sb is rebuilt from the remaining words but not written back, so the
				// field keeps its current spans until the next comma.
				if(addstring.length() == 0){
					String[] strings = mEditText.getText().toString().split(" ");
					Log.i("strings",""+strings.length);
					sb.clear();
					for (int i=0;i < strings.length;i++) {
						String str = strings[i];
						if (str.length() > 0) {
							// A word ending in a comma keeps only the part before its first comma,
							// so "bc，" becomes "bc". The length check matters because
							// "，".split("，") is an empty array, which leaves a lone comma as it
							// is.
							if(str.length()>0 && str.charAt(str.length()-1) == '，' && str.split("，").length > 0){
								str = str.split("，")[0];
							}
							if(str.length()>0 && str.charAt(str.length()-1) == ',' && str.split(",").length > 0){
								str = str.split(",")[0];
							}
							TextView tv = createContactTextView(str);
							tv.setTextColor(Color.WHITE);
							// 设置文字大小
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(16));
							tv.setPadding(DensityUtils.dip2px(20), DensityUtils.dip2px(2),
									DensityUtils.dip2px(20), DensityUtils.dip2px(2));

							// 将该view转化为图片，然后放到imageSpan上
							bd = (BitmapDrawable) convertViewToDrawable(tv);
							bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
							// 初始化ImageSpan
							sb.append(str+" ");
							sb.setSpan(new ImageSpan(bd),sb.length()- (str.length()+1), sb.length()-1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}else if(addstring.equals(",") || addstring.equals("，") ){
					newTag = oldString;
					Log.i("add",""+newTag);
					// Nothing is rebuilt when no text was typed since the last comma, for example
					// when a second comma is typed in a row.
					if(newTag != null && newTag.length()>0){
						String[] strings = mEditText.getText().toString().split(" ");
						Log.i("strings",""+strings.length);
						sb.clear();
						for (int i=0;i < strings.length;i++) {
							String str = strings[i];
							if (str.length() > 0) {
								if(str.length()>0 && str.charAt(str.length()-1) == '，' && str.split("，").length > 0){
									str = str.split("，")[0];
								}
								if(str.length()>0 && str.charAt(str.length()-1) == ',' && str.split(",").length > 0){
									str = str.split(",")[0];
								}
								TextView tv = createContactTextView(str);
								tv.setTextColor(Color.WHITE);
								// 设置文字大小
								tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(16));
								tv.setPadding(DensityUtils.dip2px(20), DensityUtils.dip2px(2),
										DensityUtils.dip2px(20), DensityUtils.dip2px(2));

								// 将该view转化为图片，然后放到imageSpan上
								bd = (BitmapDrawable) convertViewToDrawable(tv);
								bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
								// 初始化ImageSpan
								sb.append(str+" ");
								sb.setSpan(new ImageSpan(bd), sb.length()-(str.length()+1), sb.length()-1,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
						mEditText.setText(sb);
						mEditText.setSelection(mEditText.getText().length());
					}
					// Cleared after setText, because setText calls onTextChanged again with the
					// whole text as inserted; that nested call appends the text to oldString, and
					// this line drops it.
					oldString = "";
				}else{
					// Inserted text ending in an ASCII comma is not added, while a lone comma of
					// either kind was already handled above.
					if(addstring.length()>0 && addstring.charAt(addstring.length()-1) != ',')
					oldString += addstring;
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i("before", "" + s + start + count + after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit_tag, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_save) {
			// A comma closes a tag still being typed, so the watcher rebuilds sb with it. Then the
			// sb builder itself is handed over.
			mEditText.append("，");
			PhotographerInfoEditActivity.setTags(sb);
			finish();
		}
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The background resource is what draws the bubble shape behind the word.
	 */
	public TextView createContactTextView(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		// Callers replace this size with dip2px(16) pixels.
		tv.setTextSize(50);
		tv.setBackgroundResource(R.drawable.bg_round);
		return tv;
	}
	
	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size, text plus padding, and
	 * layout gives it that size before drawing. The result wraps a mutable copy of the drawing
	 * cache, so it stays valid after destroyDrawingCache frees the cache.
	 */
	public static Object convertViewToDrawable(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Render this view (and all of its children) to the given Canvas
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		// 设置缓存
		view.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = view.getDrawingCache();
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);

		// 释放VIEW的缓存
		view.destroyDrawingCache();

		return new BitmapDrawable(viewBmp);
	}
}
