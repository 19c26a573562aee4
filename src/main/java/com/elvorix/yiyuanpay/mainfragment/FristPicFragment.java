/*
 * Inflates a fixed layout with no listeners or state; passing false to inflate leaves attaching
 * the view to the fragment manager.
 */
package com.elvorix.yiyuanpay.mainfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvorix.yiyuanpay.R;

/**
 * First page of the first-start guide (GuideActivity): a picture.
 */
public class FristPicFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_firstfragment, container, false);
	}
}
