package com.fendalio.pai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;

import java.util.ArrayList;

/**
 * Full-screen pager over an album's photos ("album_items"), starting at "index", showing each
 * photo's "titles" and "texts" entry below it.
 */
public class ImageBrowseActivity extends FendaLioActivity {
    private ArrayList<String> photos;
    private ArrayList<String> titles;
    private ArrayList<String> texts;
    private TextView tvTitle;
    private TextView tvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_image_browse);
        tvTitle = (TextView) findViewById(R.id.tv_browse_title);
        tvText = (TextView) findViewById(R.id.tv_browse_text);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_image_browse);

        Intent intent = getIntent();
        photos = intent.getStringArrayListExtra("album_items");
        titles = intent.getStringArrayListExtra("titles");
        texts = intent.getStringArrayListExtra("texts");
        int index = intent.getIntExtra("index", 0);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                NetworkImageView imageView = new NetworkImageView(ImageBrowseActivity.this);
                imageView.setImageUrl(photos.get(position),
                        MySingleton.getInstance(ImageBrowseActivity.this).getImageLoader());
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCaption(position);
            }
        });
        viewPager.setCurrentItem(index);
        showCaption(index);
    }

    private void showCaption(int position) {
        tvTitle.setText(titles.get(position));
        tvText.setText(texts.get(position));
    }
}
