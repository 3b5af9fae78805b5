/*
 * Loads the full product category list over HTTP through AQuery with a Gson transformer and shows
 * it in a ListView. onViewCreated sets up the query object, the cache and the list view, and then
 * starts the request. A good response is also written to ACache under a fixed key. A null or error
 * response only raises a toast.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.GetProductCategoryAllResponse;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.CFCategoryListAdapter;
import com.cailongwang.R;

@SuppressLint("HandlerLeak")
public class BaseCategoryFragment extends BaseFragment {

	private AQuery aq;
	private View rootView;
	private ListView category_list;

	private ACache mCache;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// rootView must be set before initView, which looks up the list through rootView rather
		// than through its parameter.
		rootView = view;
		aq = new AQuery(view);
		mCache = ACache.get(getActivity());
		initView(view);
		initClassify();
	}

	public void initView(View view) {
		category_list = (ListView) rootView.findViewById(R.id.category_list);
	}

	private void initClassify() {
		// response is cached for one day
		aq.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Product/GetProductCategoryAll",
						GetProductCategoryAllResponse.class, 86400000L,
						new AjaxCallback<GetProductCategoryAllResponse>() {
							@Override
							public void callback(String url,
									GetProductCategoryAllResponse response,
									AjaxStatus status) {
								// A null result means no usable response arrived. A nonzero
								// IsError means the server answered with its own message, which is
								// shown as is.
								if (response == null) {
									toast("网络异常，请稍候重启");
								} else if (response.IsError != 0) {
									toast(response.ErrorMessage);
								} else {

									mCache.put("GetProductCategoryAllResponse",
											response);

									CFCategoryListAdapter mCGlAdapter = new CFCategoryListAdapter(
											rootView.getContext(),
											response.getCategoryList());

									category_list.setAdapter(mCGlAdapter);
								}
							}
						});
	}

	public void toast(String msg) {
		// Prefixing an empty string turns a null message into the text "null" instead of passing
		// null to makeText.
		Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
	}

}
