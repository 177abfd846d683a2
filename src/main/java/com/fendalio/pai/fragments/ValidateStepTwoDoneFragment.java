package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page 3 of ValidateFragment's pager (profile status 8): the album is approved; the button goes on
 * to the agreement page 4.
 */
public class ValidateStepTwoDoneFragment extends ValidateInfoFragment {

    public ValidateStepTwoDoneFragment() {
    }

    @SuppressLint("ValidFragment")
    public ValidateStepTwoDoneFragment(ValidateFragment fragment) {
        super(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createPage(inflater, container, "你的专辑已通过审核", "下一步");
    }

    @Override
    protected void next() {
        moveTo(4);
    }
}
