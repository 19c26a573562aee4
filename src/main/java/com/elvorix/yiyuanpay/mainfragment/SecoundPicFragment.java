/*
 * Inflates the guide's last page and wires its enter button. The tap writes is_wel_show false into
 * the Constant.SP preferences. It then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes the hosting activity, so the guide does not stay on the back stack.
 */
package com.elvorix.yiyuanpay.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.utils.Constant;

/**
 * Last page of the first-start guide (GuideActivity): a picture and the enter button, which
 * marks the guide seen and returns to MainActivity.
 */
public class SecoundPicFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_secondfragment, container, false);
		v.findViewById(R.id.into).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences sps = getActivity().getSharedPreferences(Constant.SP, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed_wel = sps.edit();
				ed_wel.putBoolean("is_wel_show", false);
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so a read in this process already sees false.
				ed_wel.apply();
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		});
		return v;
	}
}
