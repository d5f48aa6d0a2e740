/*
 * Shows one category's trends in a two-column grid, first from a JSON cache in preferences and
 * then from paged network loads. executeAPI starts an IntegratedCategoryTask for the current
 * offset, and onTaskCompleted either replaces the list (page 1) or merges the new page without
 * duplicates, then advances the offset. Becoming visible, pulling to refresh and refreshData all
 * reset the offset to 1 and reload from page 1. The offset and the single task field are the state
 * these paths share.
 */
package com.LorbeRex.LorbeRex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.LorbeRex.LorbeRex.Apicalls.IAsyncTask;
import com.LorbeRex.LorbeRex.Apicalls.IntegratedCategoryTask;
import com.LorbeRex.LorbeRex.adapters.GridAdapter;
import com.LorbeRex.LorbeRex.entities.TwitterEntity;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.APIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EntertainmentFragment extends Fragment implements IAsyncTask {

	private RecyclerView listview;
	private SwipeRefreshLayout refresh;
	private View rootView;
	/**
	 * Number of the next page to request, starting at 1; it is incremented only after a page
	 * arrives.
	 */
	private int offset = 1;
	/**
	 * Adapter data; items are kept unique by id, compared without regard to case.
	 */
	private ArrayList<TwitterEntity> datacollection = new ArrayList<TwitterEntity>();
	private IntegratedCategoryTask task;
	private String category;
	/**
	 * Last value passed to setMenuVisibility; it decides whether a failed load shows a toast.
	 */
	private boolean visible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_entertainment, null);
		listview = (RecyclerView) rootView.findViewById(R.id.parallaxListview);
		refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		category = getArguments().getString("Category", "Entertainment");

		listview.setHasFixedSize(true);
		final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
		// every third item spans both columns
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// With 0-based positions, 2, 5 and 8 return span 2 and fill a row alone; all
				// others take one column.
				return (position + 1) % 3 == 0 ? 2 : 1;
			}
		});

		listview.setLayoutManager(manager);

		// Popular reads and writes the "CategoryNews" cache key, the same key refreshData clears.
		if (category.equalsIgnoreCase("Popular")) {
			category = "News";
		}
		String json = SharedPreferenceWriter.getInstance(getActivity()).getString("Category" + category, "");

		try {
			if (!json.equals("")) {
				Type collectiontype = new TypeToken<ArrayList<TwitterEntity>>() {
				}.getType();
				Gson jsonParser = new Gson();
				ArrayList<TwitterEntity> data = jsonParser.fromJson(json, collectiontype);
				// Cached items go through the duplicate filter before the adapter is created.
				getUniqueTrend(data);
				GridAdapter adapter = new GridAdapter(getActivity(), datacollection, EntertainmentFragment.this);
				listview.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh.setRefreshing(true);
				offset = 1;
				executeAPI(false);
			}
		});
		return rootView;
	}

	
	/**
	 * Requests page offset with 15 items. loader is passed to the task and, when true, stops an
	 * ongoing pull-to-refresh spinner. With offset capped at 4, one category loads at most 60
	 * items through this method.
	 */
	public void executeAPI(boolean loader) {

		// Loads at most four pages. Offset 1 always starts a new task, cancelling one that is still
		// running; later pages wait until the previous task has finished.
		if (offset <= 4 && (task == null || (task != null && task.getStatus() == AsyncTask.Status.FINISHED) || offset == 1)) {
			if (loader && refresh != null && refresh.isRefreshing()) {
				refresh.setRefreshing(false);
			}
			// category can be null here if setMenuVisibility calls this before onCreateView has
			// run.
			if (category == null) {
				category = getArguments().getString("Category", "Entertainment");
			}
			// A task still running for another page is cancelled, so its result is not taken as
			// page 1.
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new IntegratedCategoryTask(HiddenIntegratedScreen.context, EntertainmentFragment.this, loader);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, APIHelper.getCategoryTrendsNew(HiddenIntegratedScreen.context, category, offset, 15));
		}
	}

	/**
	 * Appends to datacollection each item whose id is not already present, keeping the existing
	 * item on a match. For example, a page with ids "a1" and "B2" merged into a list holding "b2"
	 * adds only "a1".
	 */
	private void getUniqueTrend(ArrayList<TwitterEntity> collection) {
		for (TwitterEntity entity : collection) {
			boolean found = false;
			for (TwitterEntity en : datacollection) {
				if (en.get_id().equalsIgnoreCase(entity.get_id())) {
					found = true;
					break;
				}
			}
			if (!found) {
				datacollection.add(entity);
			}
		}
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		this.visible = visible;
		// With no cache, loading starts from page 1 with the loader. With a cache, a load runs
		// only while offset is still 1, so switching back to a tab that has already paged does not
		// reload it.
		if (visible) {
			String json = SharedPreferenceWriter.getInstance(getActivity()).getString("Category" + category, "");
			if (json.equals("")) {
				offset = 1;
				executeAPI(true);
			} else {
				if (offset == 1) {
					if (!json.equals("")) {
						executeAPI(false);
					} else {
						executeAPI(true);
					}
				}
			}
		}
	}

	public void refreshData() {
		offset = 1;
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		// Clears the four category caches so that a later setMenuVisibility(true) on any tab finds
		// no cache and reloads from page 1.
		SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("CategoryNews", "");
		SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("CategoryEntertainment", "");
		SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("CategorySports", "");
		SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("CategoryBusiness", "");

		executeAPI(true);
	}

	@Override
	public void onTaskCompleted(Object res) {
		try {
			ArrayList<TwitterEntity> result = (ArrayList<TwitterEntity>) res;
			if (result != null) {
				// offset is still the page just requested here: page 1 replaces the list and later
				// pages are merged. After page 1 arrives offset becomes 2.
				if (offset == 1) {
					datacollection = result;
				} else {
					getUniqueTrend(result);
				}
				offset = offset + 1;
				if (listview.getAdapter() == null) {
					GridAdapter adapter = new GridAdapter(getActivity(), datacollection, EntertainmentFragment.this);
					listview.setAdapter(adapter);
				} else {
					GridAdapter adapter = (GridAdapter) listview.getAdapter();
					adapter.init(datacollection);
				}
			} else {
				// A failed load shows the no-data view only when nothing was displayed before;
				// cached or earlier pages stay on screen.
				if (listview.getAdapter() == null) {
					rootView.findViewById(R.id.rl_nodata).setVisibility(View.VISIBLE);
				}
				if (visible) {
					Toast.makeText(getActivity(), "Connection not available", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs on success and failure, so the spinner always stops when a task reports back.
		refresh.setRefreshing(false);

	}

	@Override
	public void cancelSwipe() {
	}

}
