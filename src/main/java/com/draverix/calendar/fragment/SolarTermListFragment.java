/*
 * Builds a two-column grid of the 24 solar terms and marks the first upcoming one as current. The
 * list runs from indices 2 to 23 with the current year's dates, followed by indices 0 and 1 with
 * next year's dates. onCreateView inflates and binds the layout once, gives the adapter the shared
 * solarTerms list and calls loadSolarTerms. loadSolarTerms fills that list and writes the focus
 * term's year and lunar date into the header. Clicking an item opens HolidayDetailActivity with
 * the term's name, description and formatted date.
 */
package com.draverix.calendar.fragment;

import almanac.LunarCalendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.SolarTermListAdapter;
import app.calendar.net.SolarTermItem;
import app.calendar.reminder.DateUtils;
import app.feedback.LunarDateUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draverix.calendar.HolidayDetailActivity;
import com.draverix.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import base.BaseFragment;

public class SolarTermListFragment extends BaseFragment implements SolarTermListAdapter.ItemClickListener{
	/**
	 * Resource arrays read in loadSolarTerms and indexed in parallel with the dates from
	 * getSolarTermDates; being static, they are shared by every instance and overwritten on each
	 * load.
	 */
	public static String[] solarTermNames;
	public static String[] solarTermDescs;
	@BindView(R.id.year_text)
	public TextView yearText;
	@BindView(R.id.lunar_year_text)
	public TextView lunarYearText;
	public SolarTermListAdapter adapter;
	public View rootView;
	public RecyclerView recyclerView;
	/**
	 * Backing list handed to the adapter; only loadSolarTerms appends to it, and that runs once
	 * per cached view, so the 24 entries are not added twice.
	 */
	public List<SolarTermItem> solarTerms = new ArrayList<>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// The view is cached across calls. It is detached from its old parent because a View can
		// have only one parent, and returning early skips loadSolarTerms so the list is not
		// refilled.
		if (rootView != null) {
			final ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(R.layout.solar_term_list_fragment_layout, group, false);
		ButterKnife.bind(this, rootView);
		adapter = new SolarTermListAdapter(getContext(),solarTerms);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
		recyclerView.setAdapter(adapter);
		adapter.setListener(this);
		loadSolarTerms();

		return rootView;
	}

	/**
	 * Holds the current year's dates during the first loop and next year's after the second; the
	 * initial empty 24-element array is replaced by the call in loadSolarTerms.
	 */
	public Calendar[] solarTermDates = new Calendar[24];

	private void loadSolarTerms(){
		solarTermNames = getActivity().getResources().getStringArray(R.array.solar_term);
		solarTermDescs = getActivity().getResources().getStringArray(R.array.solar_term_desc);



		SolarTermItem solarTermItem;
		int nDateTerm;
		boolean bFindShowTerm = false;
		int nFocusSolarTermIndex = 0;
		int nSolarTermIndex = 0;
		// If no term is found to be today or later, this stays today's date and the header shows
		// today.
		Calendar calendar = Calendar.getInstance();
		LunarCalendar l = new LunarCalendar(getContext());
		solarTermDates = l.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR));

		// 取第一个相差天数为0或正数的节气作为当前节气
		for (nSolarTermIndex = 2; nSolarTermIndex < 24; nSolarTermIndex++) {
			solarTermItem = new SolarTermItem();
			solarTermItem.setName(solarTermNames[nSolarTermIndex]);
			solarTermItem.setDesc(solarTermDescs[nSolarTermIndex]);
			// A non-negative count marks the term as today or later; the first such term becomes
			// the focus, and bFindShowTerm keeps later terms with non-zero counts from also being
			// marked current.
			nDateTerm = LunarDateUtil.daysBetween(Calendar.getInstance(),solarTermDates[nSolarTermIndex]);
			if (nDateTerm == 0) {
				nFocusSolarTermIndex = nSolarTermIndex;
				calendar = solarTermDates[nFocusSolarTermIndex];

				bFindShowTerm = true;
				solarTermItem.setCurrent(true);
			} else {
				if (bFindShowTerm) {
					solarTermItem.setCurrent(false);
				} else {
					if (nDateTerm < 0) {
						solarTermItem.setCurrent(false);
					} else {
						nFocusSolarTermIndex = nSolarTermIndex;
						calendar = solarTermDates[nFocusSolarTermIndex];
						bFindShowTerm = true;
						solarTermItem.setCurrent(true);
					}
				}
			}
         solarTermItem.setDate(solarTermDates[nSolarTermIndex]);
			solarTerms.add(solarTermItem);
		}
		// 前两个节气取下一年的日期
		solarTermDates = l.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR)+1);
		for (nSolarTermIndex = 0; nSolarTermIndex < 2; nSolarTermIndex++) {
			solarTermItem = new SolarTermItem();
			solarTermItem.setName(solarTermNames[nSolarTermIndex]);
			solarTermItem.setDesc(solarTermDescs[nSolarTermIndex]);
			nDateTerm = LunarDateUtil.daysBetween(Calendar.getInstance(),solarTermDates[nSolarTermIndex]);
			if (nDateTerm == 0) {
				nFocusSolarTermIndex = nSolarTermIndex;
				calendar = solarTermDates[nFocusSolarTermIndex];
				bFindShowTerm = true;
				solarTermItem.setCurrent(true);
			} else {
				if (bFindShowTerm) {
					solarTermItem.setCurrent(false);
				} else {
					if (nDateTerm < 0) {
						solarTermItem.setCurrent(false);
					} else {
						nFocusSolarTermIndex = nSolarTermIndex;
						calendar = solarTermDates[nFocusSolarTermIndex];

						bFindShowTerm = true;
						solarTermItem.setCurrent(true);
					}
				}
			}
			solarTermItem.setDate(solarTermDates[nSolarTermIndex]);
			solarTerms.add(solarTermItem);
		}

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January's 0 becomes 1 before it is passed to
		// getLunarDate and getLunarDesc.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		yearText.setText(year + "");
		l = new LunarCalendar(getContext());
		String lunarDate = l.getLunarDate(calendar.get(Calendar.YEAR), month, day);
		String lunarDesc = l.getLunarDesc(calendar.get(Calendar.YEAR), month, day);
		lunarYearText.setText(lunarDate + "•" + lunarDesc);


		adapter.notifyDataSetChanged();

	}

	@Override
	public void onItemClick(String name, String desc,Calendar calendar) {
		// The month is shifted to one-based and joined with the day, using the 月 and 日 suffixes,
		// to form the date extra.
		String date = DateUtils.fillZero(calendar.get(Calendar.MONTH) + 1) + "月" + DateUtils.fillZero(calendar.get(Calendar.DATE)) + "日";
		Intent intent = new Intent(getContext(), HolidayDetailActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("desc", desc);
		intent.putExtra("date", date);
		intent.putExtra("is_solar_term", true);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
	}
}
