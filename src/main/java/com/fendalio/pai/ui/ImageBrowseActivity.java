package com.fendalio.pai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.adapter.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over an album's photos ("album_items"), starting at "index", showing each
 * photo's "titles" and "texts" entry below it.
 */
public class ImageBrowseActivity extends FendaLioActivity {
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
        ArrayList<String> photos = intent.getStringArrayListExtra("album_items");
        titles = intent.getStringArrayListExtra("titles");
        texts = intent.getStringArrayListExtra("texts");
        int index = intent.getIntExtra("index", 0);

        // a NetworkImageView loads its picture once laid out, i.e. when the pager adds its page
        List<View> pages = new ArrayList<View>();
        for (String photo : photos) {
            NetworkImageView imageView = new NetworkImageView(this);
            imageView.setImageUrl(photo, MySingleton.getInstance(this).getImageLoader());
            pages.add(imageView);
        }
        viewPager.setAdapter(new BasePagerAdapter(pages));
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
