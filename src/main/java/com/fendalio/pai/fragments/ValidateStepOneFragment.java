package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page 0 of ValidateFragment's pager: tells the three steps; its button goes on to page 1, where
 * the album is created.
 */
public class ValidateStepOneFragment extends ValidateInfoFragment {

    public ValidateStepOneFragment() {
    }

    @SuppressLint("ValidFragment")
    public ValidateStepOneFragment(ValidateFragment fragment) {
        super(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createPage(inflater, container,
                "成为旅拍摄影师只需三步：\n提交一个作品专辑，等待审核，签署服务协议", "开始认证");
    }

    @Override
    protected void next() {
        moveTo(1);
    }
}
