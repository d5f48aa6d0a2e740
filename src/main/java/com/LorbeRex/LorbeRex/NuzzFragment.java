/*
 * Shows a vertical list of trend items for one category, fetched in pages of 15 by a background
 * task and merged by id. onCreateView fills the list from a JSON cache in shared preferences when
 * one is stored. setMenuVisibility, the swipe gesture and refreshData call executeAPI.
 * onTaskCompleted receives each page, advances offset and pushes the merged list into the adapter.
 * offset is the next page to request, and it is shared across all of these paths along with the
 * single task field.
 */
package com.LorbeRex.LorbeRex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.LorbeRex.LorbeRex.Apicalls.IAsyncTask;
import com.LorbeRex.LorbeRex.Apicalls.IntegratedCategoryTask;
import com.LorbeRex.LorbeRex.adapters.NuzzeAdapter;
import com.LorbeRex.LorbeRex.entities.TwitterEntity;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.APIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NuzzFragment extends Fragment implements IAsyncTask {
	private View rootView;
	private RecyclerView listview;
	private SwipeRefreshLayout refresh;
	/**
	 * Category name from the arguments, with "Popular" mapped to "News"; it also forms the cache
	 * key "Category" + category.
	 */
	private String category;
	/**
	 * Next page to request, starting at 1. executeAPI does nothing once this passes 4, so at most
	 * four pages of 15 items are requested.
	 */
	private int offset = 1;
	/**
	 * Last value given to setMenuVisibility; it only decides whether a failed load shows a toast.
	 */
	private boolean visible;
	/**
	 * Most recent load task. executeAPI starts a new one only when this is null or finished, or
	 * when page 1 is wanted.
	 */
	private IntegratedCategoryTask task;
	private ArrayList<TwitterEntity> datacollection = new ArrayList<TwitterEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.recycler_category_activity, null);
		listview = (RecyclerView) rootView.findViewById(R.id.parallaxListview);
		refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		listview.setHasFixedSize(true);
		LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		listview.setLayoutManager(manager);

		// The fragment needs an arguments bundle; a missing Category key falls back to "News".
		category = getArguments().getString("Category", "News");
		if (category.equalsIgnoreCase("Popular"))
			category = "News";

		// An empty string means no cache, and the list then stays without an adapter until the
		// first page arrives.
		String json = SharedPreferenceWriter.getInstance(getActivity()).getString("Category" + category, "");
		try {

			if (!json.equals("")) {
				Type collectiontype = new TypeToken<ArrayList<TwitterEntity>>() {
				}.getType();
				Gson jsonParser = new Gson();
				// A malformed cache throws into the catch below, leaving the list empty instead of
				// failing the view.
				datacollection = jsonParser.fromJson(json, collectiontype);
				NuzzeAdapter adapter = new NuzzeAdapter(getActivity(), datacollection, this);
				listview.setAdapter(adapter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A pull to refresh goes back to page 1, which executeAPI lets through even while a task
		// is still running, cancelling that task.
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
	 * With no cache, becoming visible restarts at page 1 with the loader on. With a cache, it
	 * reloads without the loader only while offset is still 1, so a list that already loaded
	 * further pages is not reloaded each time it is shown.
	 */
	@Override
	public void setMenuVisibility(boolean visible) {
		this.visible = visible;
		if (visible) {
			String json = SharedPreferenceWriter.getInstance(getActivity()).getString("Category" + category, "");
			if (json.equals("")) {
				offset = 1;
				executeAPI(true);
			} else {
				if (offset == 1) {
					if (!json.equals("")) {
						executeAPI(false);
					} else
						executeAPI(true);
				}
			}
		}
	}

	/**
	 * Clears the cached JSON of News, Entertainment, Sports and Business, not only this fragment's
	 * category, then loads page 1 with the loader on.
	 */
	public void refreshData() {
		offset = 1;
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("CategoryNews", "");
		SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("CategoryEntertainment", "");
		SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("CategorySports", "");
		SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("CategoryBusiness", "");
		executeAPI(true);
	}

	/**
	 * Appends each item whose id, ignoring case, is not yet in datacollection; items added earlier
	 * in the same pass count as present. Example: existing ids {a, b} and incoming {B, c, c} add
	 * only the first c.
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

	/**
	 * With loader true, a spinning swipe indicator is stopped before the request, and the flag is
	 * also handed to the task.
	 */
	public void executeAPI(boolean loader) {
		if (offset <= 4) {
			// Page 1 always passes, so a refresh is never blocked by an older load. Later pages
			// wait for the current task to finish, since offset only advances on completion and
			// the same page would otherwise be requested twice.
			if (task == null || (task != null && task.getStatus() == AsyncTask.Status.FINISHED) || offset == 1) {
				if (loader) {
					if (refresh != null && refresh.isRefreshing())
						refresh.setRefreshing(false);
				}
				if (category == null)
					category = getArguments().getString("Category", "News");
				// A task still running for another page is cancelled, so its result is not taken
				// as page 1.
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
					task.cancel(true);
				task = new IntegratedCategoryTask(HiddenIntegratedScreen.context, this, loader);
				// The thread pool executor lets this task run alongside other AsyncTasks instead
				// of queuing behind them.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						APIHelper.getCategoryTrendsNew(HiddenIntegratedScreen.context, category, offset, 15));
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskCompleted(Object response) {
		try {

			// A response that is not a list throws into the catch, which skips the update but
			// still stops the refresh indicator.
			ArrayList<TwitterEntity> result = (ArrayList<TwitterEntity>) response;
			if (result != null) {
				// Page 1 replaces the list; getUniqueTrend then finds every item already present, so
				// nothing is added twice.
				if (offset == 1)
					datacollection = result;
				// Advanced only on success, so a failed page is requested again on the next call.
				offset++;
				getUniqueTrend(result);
				if (listview.getAdapter() == null) {
					NuzzeAdapter adapter = new NuzzeAdapter(getActivity(), datacollection, this);
					listview.setAdapter(adapter);
				} else {
					NuzzeAdapter adapter = (NuzzeAdapter) listview.getAdapter();
					adapter.init(datacollection);
				}
			} else {
				// On failure, the no-data view appears only when nothing is shown yet; a list
				// already on screen is kept.
				if (listview.getAdapter() == null) {
					rootView.findViewById(R.id.rl_nodata).setVisibility(View.VISIBLE);
				}
				if (visible)
					Toast.makeText(getActivity(), "Connection not available", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after success, failure or a caught exception, so the swipe indicator does not stay
		// on after a completed task.
		refresh.setRefreshing(false);
	}

	@Override
	public void cancelSwipe() {
	}

}
