/*
 * Cart tab whose view is inflated from its layout without attaching it, since the fragment manager
 * adds it to the container.
 */
package com.ralritec.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cailongwang.R;

public class CartFragment extends BaseCartFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cart, container, false);
	}
}
