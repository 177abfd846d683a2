package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page 2 of ValidateFragment's pager (profile status 1): the album is submitted and under review.
 */
public class ValidateStepTwoFragment extends ValidateInfoFragment {

    public ValidateStepTwoFragment() {
    }

    @SuppressLint("ValidFragment")
    public ValidateStepTwoFragment(ValidateFragment fragment) {
        super(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createPage(inflater, container,
                "专辑已提交，正在审核中\n审核通过后即可签署摄影师服务协议", "好的");
    }

    @Override
    protected void next() {
        getActivity().finish();
    }
}
