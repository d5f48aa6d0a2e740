/*
 * Shows a post page: the posts and related trends for the id in the launching intent, with an
 * optional article header above them. onCreate wires the list, swipe-to-refresh and scroll
 * listeners, then executeAPI starts a PostPageTask whose JSON reply comes back through
 * onTaskCompleted, which rebuilds datacollection and hands it to showNewsData for the adapter.
 * initializeHeader builds or refills the header from a serialized BlogData extra, taken from the
 * intent or from a second article request that getArticles makes when the intent carries "goto".
 * The fields id, intent and task are shared state: onNewIntent replaces them and restarts the
 * request, and the back and menu handlers read the "goto" extra to choose between returning to
 * HiddenIntegratedScreen and simply finishing.
 */
package com.LorbeRex.LorbeRex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView.RecyclerListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorbeRex.LorbeRex.Apicalls.IAsyncTask;
import com.LorbeRex.LorbeRex.Apicalls.PostPageTask;
import com.LorbeRex.LorbeRex.adapters.IntegratedPostAdapter;
import com.LorbeRex.LorbeRex.dialogs.ShareDialog;
import com.LorbeRex.LorbeRex.entities.BlogEntity;
import com.LorbeRex.LorbeRex.entities.PostEntity;
import com.LorbeRex.LorbeRex.entities.PostPageEntity;
import com.LorbeRex.LorbeRex.entities.TwitterEntity;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.APIHelper;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.LorbeRex.LorbeRex.views.VideoView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity that is its own IAsyncTask for the post request, its own click listener for the menu
 * icon and its own scroll listener for starting and pausing row videos.
 */
public class IntegratedPostPageScreen extends YouTubeBaseActivity implements
		IAsyncTask, OnClickListener, OnScrollListener {
	private ListView listview;
	/**
	 * Rows for the adapter; onTaskCompleted replaces this reference with a new list, so the
	 * adapter receives it through init rather than seeing the old list change.
	 */
	private ArrayList<PostEntity> datacollection;
	/**
	 * The rl_topHeader view added as the list header; null until initializeHeader inflates one,
	 * and showNewsData checks it before adding the placeholder header.
	 */
	private RelativeLayout header;
	/**
	 * The current post request; executeAPI starts a new one only when this is null or finished.
	 */
	private PostPageTask task;
	/**
	 * Static so the recycler listener can pause a playing YouTube clip; nothing in this class
	 * assigns it.
	 */
	public static YouTubePlayer player;
	/**
	 * Post id from the "id" extra, used for the tailored-posts request, the article request and
	 * every logged event.
	 */
	private String id;
	private SwipeRefreshLayout refresh;
	/**
	 * The intent the page currently shows; onNewIntent replaces it, and back, menu and onResume
	 * read its extras.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integrated_postpage_layout);
		intent = getIntent();
		listview = (ListView) findViewById(R.id.parallaxListview);
		refresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
		id = intent.getStringExtra("id");
		// With showHeader false, a header is added only when the intent carries BlogData;
		// otherwise the last branch pads the list 50dp from the top.
		initializeHeader(intent, false);
		datacollection = new ArrayList<PostEntity>();
		((TextView) findViewById(R.id.tv_titles)).setText(getIntent()
				.getStringExtra("title"));
		// Raises the top bar above its siblings so it is drawn over the list.
		findViewById(R.id.header).bringToFront();
		// The task runs asynchronously, so its reply is delivered after onCreate returns and the
		// adapter below is already set.
		executeAPI(true);
		// The adapter is built on the current list object; showNewsData later passes each new list
		// through init.
		listview.setAdapter(new IntegratedPostAdapter(this, datacollection));
		findViewById(R.id.iv_menu).setOnClickListener(this);
		refresh.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh.setRefreshing(true);
				// If a request is still running, no new one starts, and the spinner stays until
				// that request's onTaskCompleted or cancelSwipe clears it.
				executeAPI(false);
			}
		});
		listview.setOnScrollListener(this);
		listview.setRecyclerListener(new RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				// A row moving to the scrap heap may be reused for another post, so its videos are
				// stopped and its images reset to default1; each view is looked up separately
				// because a row holds only some of them, and any error is swallowed.
				try {
					VideoView videoIn = (VideoView) view
							.findViewById(R.id.videoView1_in);
					if (videoIn != null) {
						videoIn.pause();
						videoIn.setVideoURI(null);
					}
					ImageView imageMain = (ImageView) view
							.findViewById(R.id.iv_image);
					if (imageMain != null) {
						imageMain.setImageResource(R.drawable.default1);
					}
					ImageView imageFb = (ImageView) view
							.findViewById(R.id.iv_image_fb);
					if (imageFb != null) {
						imageFb.setImageResource(R.drawable.default1);
					}
					ImageView imageVi = (ImageView) view
							.findViewById(R.id.iv_image_vi);
					if (imageVi != null) {
						imageVi.setImageResource(R.drawable.default1);
					}
					ImageView imageIn = (ImageView) view
							.findViewById(R.id.iv_image_in);
					if (imageIn != null) {
						imageIn.setImageResource(R.drawable.default1);
					}
					VideoView videoVi = (VideoView) view
							.findViewById(R.id.videoView1_vi);
					if (videoVi != null) {
						videoVi.pause();
						videoVi.setVideoURI(null);
					}
					YouTubePlayerView ytpv = (YouTubePlayerView) view
							.findViewById(R.id.youtube_view);
					// Pauses only when this row holds a YouTube view and the shared player is
					// actually playing.
					if (ytpv != null && player != null && player.isPlaying()) {
						player.pause();
					}
				} catch (Exception e) {
				}
			}
		});
		// The "goto" extra marks a launch from a notification: the open is logged, counted and
		// timed, and the article is fetched for the header.
		if (intent.hasExtra("goto")) {
			UtilFunctions.getInstance().trackEvent(this,
					"user opened notification");
			UtilFunctions.getInstance().addEvent(
					this,
					"user opened notification named "
							+ intent.getStringExtra("title"), false, id);
			// Read-modify-write of the counter, e.g. a stored 4 becomes 5.
			SharedPreferenceWriter.getInstance(this).writeIntValue(
					"NotificationOpenCount",
					SharedPreferenceWriter.getInstance(this).getInt(
							"NotificationOpenCount") + 1);
			// Written only while the stored value is still the default "0", so the first recorded
			// time is kept.
			if (SharedPreferenceWriter.getInstance(this).getString(
					"LaunchedTime", "0").equals("0")) {
				SharedPreferenceWriter.getInstance(this).writeStringValue(
						"LaunchedTime", String.valueOf(System.currentTimeMillis()));
			}
			// The article arrives later; initializeHeader then adds a header if the list has none,
			// or refills the existing one.
			getArticles(id);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.status_bar));
		}
	}

	/**
	 * Runs on the thread-pool executor, so it runs alongside the post request instead of queueing
	 * behind it on AsyncTask's serial executor. It is not stored in task, so executeAPI never
	 * waits on or cancels it.
	 */
	private void getArticles(String id) {
		new PostPageTask(this, new IAsyncTask() {

			@Override
			public void onTaskCompleted(Object result) {
				if (result != null) {
					try {
						JSONObject obj = new JSONObject((String) result);
						if (obj.has("BlogData")) {
							Gson gson = new Gson();
							BlogEntity entity = gson.fromJson(obj.getJSONObject(
									"BlogData").toString(), BlogEntity.class);
							// The parsed entity is placed in a fresh Intent so initializeHeader
							// can read it the same way as a launch extra.
							Intent intent = new Intent();
							intent.putExtra("BlogData", entity);
							initializeHeader(intent, false);
							Log.e("article", (String) result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void cancelSwipe() {
			}
		}, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				APIHelper.getArticle(id));
	}

	@Override
	protected void onNewIntent(final Intent in) {
		super.onNewIntent(in);
		// All field updates and view changes below run on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The intent field is replaced even when the id is unchanged, so later reads
					// of "goto" and "title" use the newest intent.
					intent = in;
					String ids = intent.getStringExtra("id");
					// Only a new, non-null id reloads the page; the same id leaves the list and
					// header as they are.
					if (ids != null && !id.equals(ids)) {
						id = ids;
						UtilFunctions.getInstance().trackEvent(
								IntegratedPostPageScreen.this,
								"user opened notification");
						UtilFunctions.getInstance().addEvent(
								IntegratedPostPageScreen.this,
								"user opened notification named "
										+ intent.getStringExtra("title"), false, id);
						// An existing header is refilled in place; with no header one is built
						// only if this intent carries BlogData.
						initializeHeader(intent, false);
						((TextView) findViewById(R.id.tv_titles))
								.setText(intent.getStringExtra("title"));
						// executeAPI reads the id field, so the id must be updated above before
						// this call. A request still running for the old id is cancelled first.
						if (task != null)
							task.cancel(true);
						task = null;
						executeAPI(true);
						// For a new notification only the counter is raised and the article
						// fetched; LaunchedTime is not touched here.
						if (in.hasExtra("goto")) {
							SharedPreferenceWriter.getInstance(
									IntegratedPostPageScreen.this).writeIntValue(
									"NotificationOpenCount",
									SharedPreferenceWriter.getInstance(
											IntegratedPostPageScreen.this).getInt(
											"NotificationOpenCount") + 1);
							getArticles(id);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void executeAPI(boolean load) {
		// Only one post request runs at a time. A refresh that arrives while the task is still
		// pending or running is dropped, not queued; a new id cancels the task first.
		if (task == null
				|| (task != null && task.getStatus() == Status.FINISHED)) {
			// The load flag is passed through to the task; onCreate passes true and
			// swipe-to-refresh passes false.
			task = new PostPageTask(this, this, load);
			// execute uses AsyncTask's default serial executor.
			task.execute(APIHelper.getTailoredPosts(this, id));
		}
	}

	@Override
	public void onBackPressed() {
		// Detaches the scroll listener before leaving so row videos are not restarted during exit.
		stop();
		// After a notification launch, back opens HiddenIntegratedScreen with clearing flags and
		// finishes this page instead of returning to the previous activity.
		if (intent.hasExtra("goto")) {
			Intent i = new Intent(this, HiddenIntegratedScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else {
			super.onBackPressed();
			// Only a running task is cancelled; a still-pending one is left as is.
			if (task != null && task.getStatus() == Status.RUNNING) {
				task.cancel(true);
			}
			overridePendingTransition(R.anim.back_left_to_right,
					R.anim.back_right_to_left);
		}
	}

	/**
	 * Four cases: no header yet and BlogData present, so inflate, fill, wire and add one; header
	 * exists and BlogData present, so refill it; showHeader with no header, so add a placeholder;
	 * otherwise hide the header and pad the list 50dp. Any exception falls back to the same
	 * padding.
	 */
	private void initializeHeader(Intent intent, boolean showHeader) {
		try {
			// Requiring zero header views keeps the list at a single header.
			if (listview != null && listview.getHeaderViewsCount() == 0
					&& intent.hasExtra("BlogData")
					&& intent.getSerializableExtra("BlogData") != null) {
				final BlogEntity entity = (BlogEntity) intent
						.getSerializableExtra("BlogData");
				LayoutInflater inflater = getLayoutInflater();
				ViewGroup header = (ViewGroup) inflater.inflate(
						R.layout.listviewheader, listview, false);
				final RelativeLayout rl = (RelativeLayout) header
						.findViewById(R.id.rl_cache);
				// Only rl_topHeader is kept in the field and added to the list, not the inflated
				// root.
				this.header = (RelativeLayout) header
						.findViewById(R.id.rl_topHeader);
				TextView title, desc;
				final RelativeLayout rl_sharevia = (RelativeLayout) header
						.findViewById(R.id.rl_sharevia);
				ImageView image;
				TextView host;
				title = (TextView) header.findViewById(R.id.tv_title);
				desc = (TextView) header.findViewById(R.id.tv_description);
				image = (ImageView) header.findViewById(R.id.iv_image);
				host = (TextView) header.findViewById(R.id.tv_host);
				if (entity.getBlogImage() != null
						&& !TextUtils.isEmpty(entity.getBlogImage())) {
					UtilFunctions.getInstance().setImage(image,
							entity.getBlogImage(), R.drawable.default1);
				} else {
					image.setImageResource(R.drawable.default1);
				}
				if (!entity.getBlogHost().equals("")) {
					host.setText(entity.getBlogHost());
				} else {
					String[] urls = entity.getBlogUrl().split("/");
					if (urls.length > 2) {
						host.setText(urls[2].replace("www.", "").toUpperCase());
					}
				}
				title.setText(entity.getBlogTitle().trim());
				if (entity.getHtmlBody() != null
						&& !entity.getHtmlBody().trim().equals("")) {
					desc.setVisibility(View.VISIBLE);
					// The regex strips a trailing run of <br> tags and whitespace, e.g.
					// "Hi<br><br/> " becomes "Hi", before the HTML becomes plain text.
					String text = removeUrl(entity.getHtmlBody().replaceAll(
							"(\\s*<[Bb][Rr]\\s*/?>)+\\s*$", ""));
					desc.setText(text);
				} else if (entity.getBlogDescription() != null
						&& !entity.getBlogDescription().trim().equals("")) {
					desc.setVisibility(View.VISIBLE);
					desc.setText(entity.getBlogDescription());
				} else {
					desc.setVisibility(View.GONE);
				}
				// A tap logs the open with the page title and shows the article in InAppBrowser
				// with its url, id, title and blogurl set to true.
				this.header.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							UtilFunctions.getInstance().addEvent(
									IntegratedPostPageScreen.this,
									"user opened article named "
											+ ((TextView) findViewById(R.id.tv_titles))
													.getText(), false, id);
							Intent intent = new Intent(v.getContext(),
									InAppBrowser.class);
							intent.putExtra("url", entity.getBlogUrl());
							intent.putExtra("id", entity.get_id());
							intent.putExtra("title", entity.getBlogTitle());
							intent.putExtra("blogurl", true);
							startActivity(intent);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} catch (Exception e) {
						}
					}
				});
				View sharefooter = header.findViewById(R.id.rl_sharefooter);
				sharefooter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Sharing hides the top bar and shows the rl_sharevia overlay; after 250
						// ms the rl_cache view is rendered to a PNG, the share dialog opens if the
						// file exists, and the overlay and bar are restored whether or not this
						// succeeded.
						rl_sharevia.bringToFront();
						findViewById(R.id.header).setVisibility(View.GONE);
						rl_sharevia.setVisibility(View.VISIBLE);
						// Wait for the share overlay to be laid out before rendering the header to a PNG
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									rl.setDrawingCacheEnabled(true);
									Bitmap b = rl.getDrawingCache();
									// The file name uses the current time in milliseconds, so each
									// share writes a new PNG under the LorbeRex folder on
									// external storage.
									String path = Environment
											.getExternalStorageDirectory()
											+ "/LorbeRex/"
											+ System.currentTimeMillis() + ".png";
									FileOutputStream out = new FileOutputStream(path);
									// Bitmap.compress ignores the quality value for PNG, which is
									// lossless.
									b.compress(Bitmap.CompressFormat.PNG, 95, out);
									out.close();
									if (new File(path).exists()) {
										new ShareDialog(v.getContext(),
												entity.getBlogUrl(),
												entity.getBlogTitle(), path);
									}
									UtilFunctions.getInstance().trackEvent(
											v.getContext(),
											"User shared an article");
									UtilFunctions
											.getInstance()
											.addEvent(
													v.getContext(),
													"user shared an article named "
															+ ((TextView) findViewById(R.id.tv_titles))
																	.getText(),
													false, id);
								} catch (Exception e) {
									Toast.makeText(v.getContext(),
											"Article can't be shared",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
								rl_sharevia.setVisibility(View.GONE);
								findViewById(R.id.header).setVisibility(
										View.VISIBLE);
							}
						}, 250);
					}
				});
				// Once a header is added the list wraps its adapter in a HeaderViewListAdapter,
				// which showNewsData and stop unwrap.
				listview.addHeaderView(this.header);
			} else if (this.header != null && intent.hasExtra("BlogData")
					&& intent.getSerializableExtra("BlogData") != null) {
				// Reuses the existing header and refills its views; the listeners are set again so
				// they capture this new entity.
				final BlogEntity entity = (BlogEntity) intent
						.getSerializableExtra("BlogData");
				final RelativeLayout rl = (RelativeLayout) this.header
						.findViewById(R.id.rl_cache);
				TextView title, desc;
				ImageView image;
				TextView host;
				title = (TextView) this.header.findViewById(R.id.tv_title);
				desc = (TextView) this.header.findViewById(R.id.tv_description);
				image = (ImageView) this.header.findViewById(R.id.iv_image);
				host = (TextView) this.header.findViewById(R.id.tv_host);
				final RelativeLayout rl_sharevia = (RelativeLayout) this.header
						.findViewById(R.id.rl_sharevia);
				if (entity.getBlogImage() != null
						&& !TextUtils.isEmpty(entity.getBlogImage())) {
					UtilFunctions.getInstance().setImage(image,
							entity.getBlogImage(), R.drawable.default1);
				} else {
					image.setImageResource(R.drawable.default1);
				}
				if (!entity.getBlogHost().equals("")) {
					host.setText(entity.getBlogHost());
				} else {
					String[] urls = entity.getBlogUrl().split("/");
					if (urls.length > 2) {
						host.setText(urls[2].replace("www.", "").toUpperCase());
					}
				}
				title.setText(entity.getBlogTitle().trim());
				if (entity.getHtmlBody() != null
						&& !entity.getHtmlBody().trim().equals("")) {
					desc.setVisibility(View.VISIBLE);
					String text = removeUrl(entity.getHtmlBody().replaceAll(
							"(\\s*<[Bb][Rr]\\s*/?>)+\\s*$", ""));
					desc.setText(text);
				} else if (entity.getBlogDescription() != null
						&& !entity.getBlogDescription().equals("")) {
					desc.setVisibility(View.VISIBLE);
					desc.setText(entity.getBlogDescription());
				} else {
					desc.setVisibility(View.GONE);
				}
				// No local header exists in this branch, so this is the field, the rl_topHeader
				// view.
				header.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							UtilFunctions.getInstance().addEvent(
									IntegratedPostPageScreen.this,
									"user opened article named "
											+ ((TextView) findViewById(R.id.tv_titles))
													.getText(), false, id);
							Intent intent = new Intent(v.getContext(),
									InAppBrowser.class);
							intent.putExtra("url", entity.getBlogUrl());
							intent.putExtra("title", entity.getBlogTitle());
							intent.putExtra("id", entity.get_id());
							intent.putExtra("blogurl", true);
							startActivity(intent);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} catch (Exception e) {
						}
					}
				});
				// Here the footer is looked up inside rl_topHeader, not inside the inflated root
				// as in the first branch.
				View sharefooter = header.findViewById(R.id.rl_sharefooter);
				sharefooter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						rl_sharevia.bringToFront();
						findViewById(R.id.header).setVisibility(View.GONE);
						rl_sharevia.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									rl.setDrawingCacheEnabled(true);
									String path = Environment
											.getExternalStorageDirectory()
											+ "/LorbeRex/"
											+ System.currentTimeMillis() + ".png";
									Bitmap b = rl.getDrawingCache();
									FileOutputStream out = new FileOutputStream(path);
									b.compress(Bitmap.CompressFormat.PNG, 95, out);
									out.close();
									if (new File(path).exists()) {
										new ShareDialog(v.getContext(),
												entity.getBlogUrl(),
												entity.getBlogTitle(), path);
									}
									UtilFunctions.getInstance().trackEvent(
											v.getContext(),
											"User shared a article");
									UtilFunctions
											.getInstance()
											.addEvent(
													v.getContext(),
													"user shared an article named "
															+ ((TextView) findViewById(R.id.tv_titles))
																	.getText(),
													false, id);
								} catch (Exception e) {
									Toast.makeText(v.getContext(),
											"Article can't be shared",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
								rl_sharevia.setVisibility(View.GONE);
								findViewById(R.id.header).setVisibility(
										View.VISIBLE);
							}
						}, 250);
					}
				});
			} else if (showHeader && header == null) {
				// Reached from showNewsData when one to three rows arrive and no header exists:
				// shows the breaking image with title, description, read label and footer hidden.
				LayoutInflater inflater = getLayoutInflater();
				ViewGroup header = (ViewGroup) inflater.inflate(
						R.layout.listviewheader, listview, false);
				RelativeLayout rl = (RelativeLayout) header
						.findViewById(R.id.rl_cache);
				this.header = (RelativeLayout) header
						.findViewById(R.id.rl_topHeader);
				TextView title, desc;
				ImageView image;
				desc = (TextView) header.findViewById(R.id.tv_description);
				title = (TextView) header.findViewById(R.id.tv_title);
				image = (ImageView) header.findViewById(R.id.iv_image);
				View loader = header.findViewById(R.id.rl_sharefooter);
				header.findViewById(R.id.tv_readarticle)
						.setVisibility(View.GONE);
				title.setVisibility(View.INVISIBLE);
				desc.setVisibility(View.GONE);
				loader.setVisibility(View.INVISIBLE);
				image.setImageResource(R.drawable.breaking);
				header.setPadding(0, 0, 0, 0);
				this.header.setVisibility(View.VISIBLE);
				listview.addHeaderView(this.header);
				listview.setPadding(0, 0, 0, 0);
			} else {
				// The header is removed only when showHeader is false and one is attached; it is
				// then hidden as well.
				if (!showHeader && header != null
						&& listview.getHeaderViewsCount() > 0) {
					listview.removeHeaderView(header);
				}
				if (header != null) {
					header.setVisibility(View.GONE);
				}
				// Converts 50dp to pixels for the current screen, e.g. 150 px at a density of 3.0.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, getResources().getDisplayMetrics());
				listview.setPadding(0, px, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					50, getResources().getDisplayMetrics());
			listview.setPadding(0, px, 0, 0);
		}
	}

	/**
	 * Parses the HTML with Html.fromHtml and returns its plain text; toString keeps the characters
	 * only, so "<a href=...>link</a> text" yields "link text".
	 */
	private String removeUrl(String text) {
		Spannable s = (Spannable) Html.fromHtml(text);
		for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
			s.setSpan(new UnderlineSpan() {
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, s.getSpanStart(u), s.getSpanEnd(u), 0);
		}
		return s.toString();
	}

	@Override
	public void onTaskCompleted(Object res) {
		try {
			String json = (String) res;
			JSONObject obj = new JSONObject(json);
			if (obj.has("posts")) {
				Type collectiontype = new TypeToken<ArrayList<PostPageEntity>>() {
				}.getType();
				Gson jsonParser = new Gson();
				// A new list replaces the field only when "posts" is present.
				datacollection = new ArrayList<PostEntity>();
				ArrayList<PostPageEntity> posts = jsonParser.fromJson(obj
						.getJSONArray("posts").toString(), collectiontype);
				for (PostPageEntity entity : posts) {
					PostEntity en = new PostEntity();
					en.setType(entity.getType());
					en.setPost(entity);
					// A missing media type becomes "" so the scroll handler's equalsIgnoreCase
					// call has a non-null value.
					if (entity.getMediaType() != null) {
						en.setMediaType(entity.getMediaType());
					} else {
						en.setMediaType("");
					}
					datacollection.add(en);
				}
				// Trends are appended after all posts as rows of type "trend".
				if (obj.has("related_trends")) {
					Type trendCollectionType = new TypeToken<ArrayList<TwitterEntity>>() {
					}.getType();
					ArrayList<TwitterEntity> relatedTrends = jsonParser.fromJson(obj
							.getJSONArray("related_trends").toString(),
							trendCollectionType);
					for (int i = 0; i < relatedTrends.size(); i++) {
						PostEntity en = new PostEntity();
						// Only the first trend row shows the label, e.g. three trends give true,
						// false, false.
						if (i == 0) {
							en.setShowLabel(true);
						} else {
							en.setShowLabel(false);
						}
						en.setType("trend");
						en.setTrend(relatedTrends.get(i));
						datacollection.add(en);
					}
				}

			}
			showNewsData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		refresh.setRefreshing(false);
	}

	private void showNewsData() {
		// A placeholder header is added only when there is no header and one to three rows, e.g.
		// two rows add it and four do not.
		if (header == null && datacollection.size() > 0
				&& datacollection.size() <= 3) {
			initializeHeader(intent, true);
		}
		if (listview.getAdapter() == null) {
			listview.setAdapter(new IntegratedPostAdapter(this, datacollection));
		} else {
			IntegratedPostAdapter adapter = null;
			// With a header present, getAdapter returns the wrapper, so the posts adapter is taken
			// from inside it.
			if (listview.getHeaderViewsCount() > 0) {
				adapter = (IntegratedPostAdapter) ((HeaderViewListAdapter) listview
						.getAdapter()).getWrappedAdapter();
			} else {
				adapter = (IntegratedPostAdapter) listview.getAdapter();
			}
			adapter.init(datacollection);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.iv_menu) {
				// Same navigation as back, but without stop or cancelling the task.
				if (intent.hasExtra("goto")) {
					Intent i = new Intent(this, HiddenIntegratedScreen.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					finish();
					overridePendingTransition(R.anim.back_left_to_right,
							R.anim.back_right_to_left);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancelSwipe() {
		refresh.setRefreshing(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs only when scrolling has stopped and more than one row is visible.
		if (scrollState == SCROLL_STATE_IDLE
				&& listview.getLastVisiblePosition() != listview
						.getFirstVisiblePosition()) {
			try {
				// List positions count the header rows before the data.
				String first = datacollection.get(
						listview.getFirstVisiblePosition() - listview.getHeaderViewsCount()).getType();
				String last = datacollection.get(
						listview.getLastVisiblePosition() - listview.getHeaderViewsCount()).getType();
				boolean firstvideo = false, lastvideo = false;
				// A row counts as video if its type is vine, or instagram with media type video.
				if (first.equalsIgnoreCase("vine")
						|| (first.equalsIgnoreCase("instagram") && datacollection
								.get(listview.getFirstVisiblePosition() - listview.getHeaderViewsCount())
								.getMediaType().equalsIgnoreCase("video"))) {
					firstvideo = true;
				}
				if (last.equalsIgnoreCase("vine")
						|| (last.equalsIgnoreCase("instagram") && datacollection
								.get(listview.getLastVisiblePosition() - listview.getHeaderViewsCount())
								.getMediaType().equalsIgnoreCase("video"))) {
					lastvideo = true;
				}
				// When both the first and last visible rows are videos, the first one (child 0) is
				// paused so that two clips do not play at once.
				if (firstvideo && lastvideo && listview.getChildAt(0) != null) {
					VideoView videoVi = (VideoView) listview.getChildAt(0)
							.findViewById(R.id.videoView1_vi);
					if (videoVi != null && videoVi.isPlaying()) {
						videoVi.pause();
					}
					VideoView videoIn = (VideoView) listview.getChildAt(0)
							.findViewById(R.id.videoView1_in);
					if (videoIn != null && videoIn.isPlaying()) {
						videoIn.pause();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			if (visibleItemCount == 1) {
				VideoView videoVi = (VideoView) view
						.findViewById(R.id.videoView1_vi);
				if (videoVi != null && !videoVi.isPlaying()) {
					videoVi.start();
				}
				VideoView videoIn = (VideoView) view
						.findViewById(R.id.videoView1_in);
				if (videoIn != null && !videoIn.isPlaying()) {
					videoIn.start();
				}
			} else {
				VideoView videoVi = (VideoView) view
						.findViewById(R.id.videoView1_vi);
				if (videoVi != null && !videoVi.isPlaying()) {
					videoVi.start();
				}
				VideoView videoIn = (VideoView) view
						.findViewById(R.id.videoView1_in);
				if (videoIn != null && !videoIn.isPlaying()) {
					videoIn.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the scroll listener so no more videos are started, then asks the unwrapped adapter
	 * to redraw its rows.
	 */
	private void stop() {
		try {
			if (listview != null) {
				listview.setOnScrollListener(null);
				if (listview.getAdapter() != null) {
					IntegratedPostAdapter adapter = null;
					if (listview.getHeaderViewsCount() > 0) {
						adapter = (IntegratedPostAdapter) ((HeaderViewListAdapter) listview
								.getAdapter()).getWrappedAdapter();
					} else {
						adapter = (IntegratedPostAdapter) listview.getAdapter();
					}
					adapter.notifyDataSetChanged();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
    protected void onPause() {
       super.onPause();
       if (UtilFunctions.getInstance().isApplicationSentToBackground(this)){
          SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", true);
          SharedPreferenceWriter.getInstance(this).writeStringValue("ExitTime",String.valueOf(System.currentTimeMillis()));
          UtilFunctions.getInstance().addEvent(this, "user exits", true, null);
       }
    }
	@Override
	protected void onResume() {
		super.onResume();
	    if (SharedPreferenceWriter.getInstance(this).getBoolean("InBackground", false)){
	    	UtilFunctions.getInstance().changeSession(this);
	    }
	    ((TextView) findViewById(R.id.tv_titles)).setText(intent.getStringExtra("title"));
	    SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", false);
	}
}
