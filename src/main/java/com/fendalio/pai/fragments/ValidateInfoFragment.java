package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fendalio.pai.R;

/**
 * Shared body of the plain validation pages: one line telling the step and one button for its
 * next action.
 */
public abstract class ValidateInfoFragment extends Fragment {

    protected ValidateFragment mFragment;

    public ValidateInfoFragment() {
    }

    @SuppressLint("ValidFragment")
    public ValidateInfoFragment(ValidateFragment fragment) {
        this.mFragment = fragment;
    }

    protected View createPage(LayoutInflater inflater, ViewGroup container, String info, String action) {
        View view = inflater.inflate(R.layout.fragment_validate_info, container, false);
        ((TextView) view.findViewById(R.id.tv_validate_info)).setText(info);
        Button btnNext = (Button) view.findViewById(R.id.btn_validate_next);
        btnNext.setText(action);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        return view;
    }

    protected void moveTo(int page) {
        mFragment.getViewPager().setCurrentItem(page);
        mFragment.setIvStepInd();
    }

    protected abstract void next();
}
