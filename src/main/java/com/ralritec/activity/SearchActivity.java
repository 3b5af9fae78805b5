/*
 * Provides a search screen that keeps a short cached history of keywords next to cached hot-search
 * tags, and hands each query to a shop or product result screen. onCreate binds the views, then
 * initData loads both lists from mCache into their adapters. Every path that changes
 * listHistoryWord writes the list back to mCache under Cache_HistoryWords and calls onDataChange,
 * so the history header widgets appear only while entries exist. These paths are adding a keyword,
 * swiping an item away and clearing the list. searchType, toggled by function_switch, decides the
 * Type stored with each entry and which activity goSearch starts.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralritec.entity.GetHistoryWords;
import com.ralritec.entity.GetHotSearchListResponse;
import com.ralritec.entity.HistoryWord;
import com.ralritec.entity.HotSearch;
import com.ralritec.view.ClassifyGridView;
import com.ralritec.view.SlideCutListView;
import com.ralritec.view.adapter.HistoryWordListViewAdapter;
import com.ralritec.view.adapter.SearchHotTagGridViewAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SlideCutListView.RemoveListener {

	/**
	 * Cache key shared by initData, which reads the history, and by every method that writes it
	 * back.
	 */
	public static final String Cache_HistoryWords = "HistoryWords";

	private View diver1;
	private View diver2;
	private View diver3;
	private TextView v_text1;
	private EditText search_editor;
	private ClassifyGridView hot_search_grid;
	private SlideCutListView history_search_list;
	private TextView clean_history;
	private TextView switcher;

	private SearchHotTagGridViewAdapter mSearchHotTagGridViewAdapter;
	private HistoryWordListViewAdapter adapter;

	private GetHotSearchListResponse mGetHotSearchListResponse;
	private GetHistoryWords mGetHistoryWords;

	/**
	 * The adapters are built over these same list objects, so changes made here reach the screen
	 * once notifyDataSetChanged is called.
	 */
	private List<HotSearch> listHotSearch = new ArrayList<HotSearch>();
	private List<HistoryWord> listHistoryWord = new ArrayList<HistoryWord>();

	/**
	 * Only the values 1 and 2 are handled by function_switch and goSearch; for any other value
	 * goSearch starts nothing.
	 */
	private int searchType = 2;// 1 ：店铺 2：商品

	/**
	 * Cap on stored keywords: with 6 entries, a seventh new keyword first removes index 0, the
	 * oldest, then appends.
	 */
	private static final int MaxHistory = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initData();
	}

	/**
	 * input method search button
	 */
	TextView.OnEditorActionListener searchAction = new TextView.OnEditorActionListener() {
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs after the search starts.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 如果是点击搜索
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// Same steps as function_search: record the keyword, hide the keyboard, open
				// results. An empty keyword is not recorded but still reaches goSearch.
				String searchKeywords = v.getText().toString().trim();
				addHistoryWord(searchKeywords);
				hideInputMethod(v);
				goSearch(searchKeywords);
			}
			return false;
		}
	};

	public void initView() {
		// diver
		diver1 = (View) findViewById(R.id.diver1);
		diver2 = (View) findViewById(R.id.diver2);
		diver3 = (View) findViewById(R.id.diver3);
		v_text1 = (TextView) findViewById(R.id.v_text1);

		// search_editor
		search_editor = (EditText) findViewById(R.id.search_editor);
		search_editor.setOnEditorActionListener(searchAction);

		// hot_search_list
		hot_search_grid = (ClassifyGridView) findViewById(R.id.hot_search_grid);

		// history_search_list
		history_search_list = (SlideCutListView) findViewById(R.id.history_search_list);
		// Swipe-to-delete on a history row calls back into removeItem on this activity.
		history_search_list.setRemoveListener(this);

		// clean_history
		clean_history = (TextView) findViewById(R.id.clean_history);
		// Hidden until onDataChange at the end of initData shows it, if there is history.
		clean_history.setVisibility(View.GONE);

		// switcher
		switcher = (TextView) findViewById(R.id.switcher);
	}

	/**
	 * Missing cache entries leave the lists empty, so both adapters are always created and set,
	 * even with nothing to show.
	 */
	public void initData() {
		// hot_search_grid
		mGetHotSearchListResponse = (GetHotSearchListResponse) mCache
				.getAsObject("GetHotSearchListResponse");
		if (mGetHotSearchListResponse != null) {
			listHotSearch.addAll(mGetHotSearchListResponse.HotSearchList);
		}
		mSearchHotTagGridViewAdapter = new SearchHotTagGridViewAdapter(this,
				listHotSearch);
		hot_search_grid.setAdapter(mSearchHotTagGridViewAdapter);

		// history_search_list
		mGetHistoryWords = (GetHistoryWords) mCache
				.getAsObject(Cache_HistoryWords);
		// mGetHistoryWords can stay null here; addHistoryWord creates it on the first new keyword.
		if (mGetHistoryWords != null && mGetHistoryWords.HistoryWords.size() > 0) {
			listHistoryWord.addAll(mGetHistoryWords.HistoryWords);

		}
		adapter = new HistoryWordListViewAdapter(this, listHistoryWord);
		history_search_list.setAdapter(adapter);

		// can show or not
		onDataChange();
	}

	/**
	 * function_switch
	 * 
	 * @param v
	 */
	public void function_switch(View v) {
		// Fades the label out, swaps searchType, label and hint when the fade-out ends, then fades
		// the new label in.
		final Animation out = AnimationUtils.loadAnimation(this,
				R.anim.set_fade_out);
		final Animation in = AnimationUtils.loadAnimation(this, R.anim.set_fade_in);
		Animation.AnimationListener amimListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Toggles between the two types, e.g. 2 becomes 1 and the label and hint switch to
				// the shop search.
				if (searchType == 2) {
					searchType = 1;
					switcher.setText("店铺");
					search_editor.setHint("搜索你喜爱的店铺");

				} else if (searchType == 1) {
					searchType = 2;
					switcher.setText("商品");
					search_editor.setHint("搜索你喜爱的食材");
				}
				switcher.startAnimation(in);
			}
		};
		out.setAnimationListener(amimListener);

		switcher.startAnimation(out);

	}

	/**
	 * function_search
	 * 
	 * @param v
	 */
	public void function_search(View v) {
		// Button counterpart of searchAction; it reads the trimmed editor text the same way.
		String searchKeywords = search_editor.getText().toString().trim();
		addHistoryWord(searchKeywords);
		hideInputMethod(v);
		goSearch(searchKeywords);
	}
	
	/**
	 * function_cleanHistory
	 * 
	 * @param v
	 */
	public void function_cleanHistory(View v) {
		// Clears the shared list in place so the adapter sees it empty, then persists the empty
		// list and hides the history header.
		listHistoryWord.clear();
		mGetHistoryWords.HistoryWords = listHistoryWord;
		mCache.put(Cache_HistoryWords, mGetHistoryWords);
		adapter.notifyDataSetChanged();
		onDataChange();

	}

	/**
	 * remove the history item
	 */
	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
		// position comes from SlideCutListView. The list, the adapter and the cached copy are
		// updated together so they stay in step.
		listHistoryWord.remove(position);
		adapter.notifyDataSetChanged();
		if (listHistoryWord.size() == 0) {
			clean_history.setVisibility(View.GONE);
		}
		mGetHistoryWords.HistoryWords = listHistoryWord;
		mCache.put(Cache_HistoryWords, mGetHistoryWords);
		onDataChange();
	}

	/**
	 * add history
	 */
	public void addHistoryWord(String searchKeywords) {
		// Empty keywords are ignored. A repeated keyword is not added again: only its Type is
		// updated and saved, and it keeps its place in the list.
		if (!searchKeywords.equals("")) {
			for (HistoryWord historyWord : listHistoryWord) {
				if (historyWord.Word.equals(searchKeywords)) {
					historyWord.Type = this.searchType;
					mGetHistoryWords.HistoryWords = listHistoryWord;
					mCache.put(Cache_HistoryWords, mGetHistoryWords);
					return;
				}
			}
			if (listHistoryWord.size() == SearchActivity.MaxHistory) {
				listHistoryWord.remove(0);
			}
			HistoryWord word = new HistoryWord();
			word.Type = this.searchType;
			word.Word = searchKeywords;
			listHistoryWord.add(word);
			// Happens when no history was cached at start; the container is created before the
			// first save.
			if (mGetHistoryWords == null) {
				mGetHistoryWords = new GetHistoryWords();
			}
			mGetHistoryWords.HistoryWords = listHistoryWord;
			mCache.put(Cache_HistoryWords, mGetHistoryWords);

			adapter.notifyDataSetChanged();
			onDataChange();
		}
	}

	/**
	 * can show or not
	 */
	public void onDataChange() {
		// All five header widgets share one visibility, driven only by whether any history entry
		// exists.
		if (listHistoryWord.size() == 0) {
			diver1.setVisibility(View.GONE);
			diver2.setVisibility(View.GONE);
			diver3.setVisibility(View.GONE);
			v_text1.setVisibility(View.GONE);// history
			clean_history.setVisibility(View.GONE);// clean_history
		} else {
			diver1.setVisibility(View.VISIBLE);
			diver2.setVisibility(View.VISIBLE);
			diver3.setVisibility(View.VISIBLE);
			v_text1.setVisibility(View.VISIBLE);// history
			clean_history.setVisibility(View.VISIBLE);// clean_history
		}
	}

	/**
	 * go search
	 */
	public void goSearch(String keyWord) {
		Intent intent;
		switch (searchType) {
		case 1:
			intent = new Intent(this, ShopListActivity.class);
			// ShopListActivity reads this "ShopName" extra in its initData and uses it as the
			// first search term.
			intent.putExtra("ShopName", keyWord);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, CommonProductListActivity.class);
			// The product results screen receives the keyword under the "Keywords" extra.
			intent.putExtra("Keywords", keyWord);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
