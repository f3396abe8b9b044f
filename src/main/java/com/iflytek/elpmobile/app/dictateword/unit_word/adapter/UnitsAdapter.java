/*
 * Adapts a book's units into list rows showing each unit's description, its valid word count and
 * how many of its words were last answered correctly. For every row it asks StudyScoreHelper for
 * the latest score of the book and unit. It then shows one of three indicators: none grasped, all
 * grasped, or a round progress bar with the percentage. init looks the row's child views up into
 * shared fields on each bind, so those fields only point at the row being bound at that moment.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.common_ui.RoundProgressBar;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.dao.StudyScoreHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.StudyScoreInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class UnitsAdapter extends BaseAdapter {

	private Context context;
	private TextView count;
	private TextView desc;
	private RoundProgressBar progressBar;
	//最近一次学习成绩
	private StudyScoreInfo mStudyScoreInfo = null;
	private BookInfo mBook = null;
	
	private List<UnitInfo> mUnits = null;
	
	private StudyScoreHelper mHelper = null;
	private LinearLayout lly = null;
	private ImageView noGra;
	private ImageView allGra;
	
	public UnitsAdapter(Context context) {
		this.context = context;
		mUnits = new ArrayList<UnitInfo>();
		mHelper = new StudyScoreHelper();
	}

	/**
	 * A null collection is ignored and keeps both the previous units and the previous book;
	 * otherwise the units are copied into the adapter's own list in iteration order.
	 */
	public void setUnits(BookInfo book, Collection<UnitInfo> units){
		if(units != null){
			mUnits.clear();
			mBook = book;
			Iterator<UnitInfo> its = units.iterator();
			while (its.hasNext()) {
				UnitInfo unit = its.next();
				mUnits.add(unit);
			}
		}
	}
	
	@Override
	public int getCount() {
		return mUnits.size();
	}

	@Override
	public Object getItem(int position) {
		if(position >= 0 && position < mUnits.size()){
			return mUnits.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View child = null;
		if(convertView != null){
			child = convertView;
		}else{
			child = LayoutInflater.from(context).inflate(R.layout.unitword_unit_data_list, null);
		}
		// Must run before the view fields below are used, because they still point at the
		// previously bound row.
		init(child);
		UnitInfo unit = (UnitInfo) getItem(position);//单词书籍章节列表
		int total = unit.getValidCount();
		int grasp = 0;
		// With no stored score, grasp stays 0 and the row shows the none-grasped icon.
		mStudyScoreInfo = mHelper.getLastStudyScore(mBook, unit);
		if(mStudyScoreInfo != null){
			grasp = mStudyScoreInfo.getRightWordCount();
		}
		
		// All three indicators are hidden first because a recycled row may still show the one from
		// its last unit.
		showGone(lly, noGra, allGra);
		// Zero is tested first, so a unit with no valid words shows the none-grasped icon, not the
		// all-grasped one.
		if (grasp == 0) {
			noGra.setVisibility(View.VISIBLE);
		} else if (grasp == total) {
			allGra.setVisibility(View.VISIBLE);
		} else {
			lly.setVisibility(View.VISIBLE);
			 setProgressBar(progressBar, grasp, total);//设置进度
		}
		
		desc.setText(unit.getDesc());
		count.setText(String.valueOf(unit.getValidCount()));
		// The position is stored on the row view as an Integer tag.
		child.setTag(Integer.valueOf(position));
		return child;
	}
	
	public void showGone(View v1, View v2, View v3){
		v1.setVisibility(View.GONE);
		v2.setVisibility(View.GONE);
		v3.setVisibility(View.GONE);
	}
	
	public void init(View child){
		lly = (LinearLayout) child.findViewById(R.id.grasp_progressContain);
		progressBar = (RoundProgressBar) child.findViewById(R.id.grasp_progress);
		desc = (TextView) child.findViewById(R.id.desc);
		count = (TextView) child.findViewById(R.id.count);
		noGra = (ImageView) child.findViewById(R.id.no_grasp_progress);
		allGra = (ImageView) child.findViewById(R.id.all_grasp_progress);
	}
	
	/**
	 * 设置进度条。
	 * 
	 * @param bar
	 * @param progress
	 * @param total
	 */
	public void setProgressBar(RoundProgressBar bar, float progress,
			float total) {
		// Float division followed by a truncating cast: 7 of 20 gives 35, and 1 of 3 gives 33.
		bar.setProgress((int) (progress / total * 100));
	}

}
