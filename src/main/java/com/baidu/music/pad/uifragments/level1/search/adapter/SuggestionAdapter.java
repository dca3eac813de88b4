/*
 * Shows search suggestions for the typed keyword and colours every case-insensitive match of the
 * keyword in the shown text. getView picks the row content by data.type: 1 shows a song title with
 * its artist, 2 shows an artist with an avatar, and 3 shows an album with an avatar. Each row's
 * holder stores the word a click will send to the listener, with way code 1. setKeyword must be
 * called before rows are bound, because setSpanView reads mKeyword. All rows share one
 * ImageFetcherParams, and its mark is reset before each image load.
 */
package com.baidu.music.pad.uifragments.level1.search.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.SearchSuggestion;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionAdapter extends BaseAdapter {

	private Context mContext;
	private String mKeyword;
	private SearchSuggestion mSearchSuggestion;
	private OnSearchBarActionListener mListener;
	/**
	 * This object is shared by all rows, and loadImage changes its mark on every call.
	 */
	private ImageFetcherParams params;
	class ViewHolder {
		/**
		 * This word is set during the bind and read back on click through the view's tag.
		 */
		String sugWord;
		TextView first;
		TextView second;
		ImageView avatar;
	}

	public SuggestionAdapter(Context context, SearchSuggestion searchSuggestion, OnSearchBarActionListener listener) {
		mContext = context;
		mListener = listener;
		mSearchSuggestion = searchSuggestion;
		params = new ImageFetcherParams.Builder()
				.setLoadingBitmap(R.drawable.default_bg_little).build();
	}

	@Override
	public int getCount() {
		// Returns zero when there is no suggestion object or when isAvailable is false.
		return mSearchSuggestion!=null && mSearchSuggestion.isAvailable() ? mSearchSuggestion.getItems().size() : 0;
	}

	@Override
	public SearchSuggestion.SuggestionData getItem(int position) {
		SearchSuggestion.SuggestionData  data=null;
		// The range check goes through getCount, so an unavailable suggestion makes every position
		// return null.
		if (position >= 0 && position < getCount()) {
			data= (SearchSuggestion.SuggestionData) mSearchSuggestion.getItems().get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_sug_item_layout, null);
			viewHolder.first = (TextView) convertView.findViewById(R.id.search_sug_item_title);
			viewHolder.second = (TextView) convertView.findViewById(R.id.search_sug_item_artist);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.search_sug_item_img);
			convertView.setTag(viewHolder);
			WindowUtil.resizeRecursively(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		SearchSuggestion.SuggestionData data = getItem(position);
		if(data!=null){
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					if (mListener != null) {
						// 1: search started from a suggestion
						mListener.doSearch(1, viewHolder.sugWord);
					}
				}
			});
			
			// An unknown type leaves the recycled row showing its previous content.
			switch (data.type) {
			case 1:
				viewHolder.avatar.setVisibility(View.GONE);
				setSpanView(viewHolder.first, data.title);
				if (TextUtil.isEmpty(data.artist) ) {
					// INVISIBLE rather than GONE keeps the second line's space, so rows keep the
					// same height.
					viewHolder.second.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.second.setVisibility(View.VISIBLE);
					setSpanView(viewHolder.second, data.artist);
				}
				// For example, title "Song A" with artist "Singer B" gives the search word "Song A
				// Singer B". With no artist, the word is just "Song A".
				viewHolder.sugWord = TextUtil.isEmpty(data.artist) ? data.title : data.title + " " + data.artist;
				break;
			case 2:
				viewHolder.avatar.setVisibility(View.VISIBLE);
				setSpanView(viewHolder.first, data.artist);
				viewHolder.second.setVisibility(View.INVISIBLE);
				viewHolder.sugWord = data.artist;
				// An artist avatar loads with mark key 1 and the artist name, and an album cover
				// uses key 2 and the album name.
				loadImage(data.avatarUrl, viewHolder.avatar, 1, data.artist);
				break;
			case 3:
				viewHolder.avatar.setVisibility(View.VISIBLE);
				setSpanView(viewHolder.first, data.album);
				viewHolder.sugWord = data.album;
				if (TextUtil.isEmpty(data.artist)) {
					viewHolder.second.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.second.setVisibility(View.VISIBLE);
					setSpanView(viewHolder.second, data.artist);
				}
				
				loadImage(data.avatarUrl, viewHolder.avatar, 2, data.album);
				break;
			default:
				break;
			}
		}
		return convertView;
	}
	
	
	
	/**
	 * Finds non-overlapping matches from left to right, starting each new search at the end of the
	 * last match. For example, keyword "ab" in "ABxab" lowercases to "abxab" and gives the spans
	 * (0,2) and (3,5).
	 */
	public void setSpanView(TextView textView,String text){
		
		List<Pair<Integer, Integer>> spanPos = new ArrayList<Pair<Integer, Integer>>();
		String source = text.toLowerCase(Locale.getDefault());
		int offset = 0;
		while(true) {
			// an empty keyword would match at the same offset forever
			if (mKeyword.length() == 0) {
				break;
			}
			int start = source.indexOf(mKeyword.toLowerCase(Locale.getDefault()), offset);
			if (start == -1) {
				break;
			}
			// The match end adds the keyword length to the start. Both offsets are then applied to
			// the original text.
			int end = start + mKeyword.length();
			spanPos.add(new Pair<Integer, Integer>(start, end));
			LogUtil.d("Suggestion", " start = " + start +" end = " + end);
			offset = end;
		}
		
		
		// Spans go onto the original text, so the displayed text keeps its own capitals.
		SpannableString s = new SpannableString(text);
		for (int i=0; i<spanPos.size(); i++) {
			Pair<Integer, Integer> pairPos = (Pair<Integer, Integer>)spanPos.get(i);
			// The colour is an opaque ARGB value, applied to each match in turn.
			s.setSpan(new ForegroundColorSpan(0xffdb391a), pairPos.first, pairPos.second, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		textView.setText(s);
		
	}
	
	private void loadImage(String picUrl, ImageView view,
			final int markKey, String markVal) {
		// The mark has to be set on the shared params right before each load, because the previous
		// row set its own mark.
		params.setMarkKey(markKey, markVal);
		ImageFetcherUseHelper.loadImage(picUrl, view, params);
	}
	
	
	/**
	 * setSpanView reads this keyword, so it must be set before any row is bound.
	 */
	public void setKeyword(String keyword){
		mKeyword = keyword;
	}
	
}
