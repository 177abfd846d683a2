package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendalio.pai.utils.UserUtils;

/**
 * Page 5 of ValidateFragment's pager (profile status 16): the user is a photographer. Finishing
 * re-reads the profile so the stored user type (and with it the settings' mode switch) follows.
 */
public class ValidateStepThreeDoneFragment extends ValidateInfoFragment {

    public ValidateStepThreeDoneFragment() {
    }

    @SuppressLint("ValidFragment")
    public ValidateStepThreeDoneFragment(ValidateFragment fragment) {
        super(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createPage(inflater, container, "恭喜你成为旅拍摄影师", "完成");
    }

    @Override
    protected void next() {
        PhotographerFragment.getAuthorInfo(UserUtils.getUserId());
        getActivity().finish();
    }
}
