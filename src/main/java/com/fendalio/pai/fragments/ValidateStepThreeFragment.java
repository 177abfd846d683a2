/*
 * Shows one step of a validation flow whose only button opens PhotographerAgreementActivity. The
 * launch goes through the host activity, so the result comes back to that activity rather than to
 * this fragment.
 */
package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendalio.pai.R;
import com.fendalio.pai.ui.PhotographerAgreementActivity;

public class ValidateStepThreeFragment extends Fragment {
    private Button btnNext;
    private ValidateFragment mFragment;

    /**
     * The system uses this no-argument constructor when it recreates the fragment, so mFragment
     * stays null in that case.
     */
    public ValidateStepThreeFragment(){
    }

    @SuppressLint("ValidFragment")
    public ValidateStepThreeFragment(ValidateFragment fragment){
        this.mFragment = fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_validate_three, container, false);
        btnNext = (Button) view.findViewById(R.id.btn_view_profile);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), PhotographerAgreementActivity.class);
                // Calling startActivityForResult on getActivity() sends the result with request
                // code 215 to the activity's onActivityResult.
                getActivity().startActivityForResult(mIntent,215);
            }
        });
        return view;
    }
}
