/*
 * Binds a mixed list of social posts to list rows, picking one of seven row layouts from each
 * post's type string: Twitter, Facebook, Instagram, Vine, Google, YouTube or trend. getView either
 * reuses a recycled row, when its tag holds the matching holder class as checked by checkTag, or
 * inflates a new one. It then fills the row's views and attaches share and tap handlers. Instagram
 * and Vine videos go through checkAndPlay, which plays a cached file when one exists and otherwise
 * streams the URL while starting a download. Google and YouTube rows share by saving a snapshot of
 * the row to a PNG and opening ShareDialog.
 */
package com.LorbeRex.LorbeRex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorbeRex.LorbeRex.Apicalls.FileDownloadSync;
import com.LorbeRex.LorbeRex.InAppBrowser;
import com.LorbeRex.LorbeRex.IntegratedPostPageScreen;
import com.LorbeRex.LorbeRex.R;
import com.LorbeRex.LorbeRex.dialogs.ScreenshotDialog;
import com.LorbeRex.LorbeRex.dialogs.ShareDialog;
import com.LorbeRex.LorbeRex.entities.PostEntity;
import com.LorbeRex.LorbeRex.entities.PostPageEntity;
import com.LorbeRex.LorbeRex.entities.TwitterEntity;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.LorbeRex.LorbeRex.views.CircularImageView;
import com.LorbeRex.LorbeRex.views.VideoView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class IntegratedPostAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read string resources, reach the cache directory and start the
	 * browser, player and post page screens.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The list object passed in is kept as is, not copied. Every position lookup in getView,
	 * getItem and getCount reads it directly.
	 */
	private ArrayList<PostEntity> collection;
	private YouTubePlayer player;

	public IntegratedPostAdapter(Activity act, ArrayList<PostEntity> col) {
		this.activity = act;
		this.collection = col;
		this.inflater = LayoutInflater.from(act);
	}

	/**
	 * Swaps in a new list and calls notifyDataSetChanged so the list asks for its rows again.
	 */
	public void init(ArrayList<PostEntity> col) {
		this.collection = col;
		notifyDataSetChanged();
	}

	/**
	 * The type is compared without case, so "TWITTER" and "twitter" both give 1. Any string not
	 * listed, such as "trend" or "reddit", gives 7. getView re-tests the string itself, so only
	 * "trend" among the 7s gets a real row.
	 */
	@Override
	public int getItemViewType(int position) {

		return (collection.get(position).getType().equalsIgnoreCase("twitter")) ? 1
				: (collection.get(position).getType().equalsIgnoreCase("facebook")) ? 2
						: (collection.get(position).getType().equalsIgnoreCase("instagram")) ? 3
								: (collection.get(position).getType().equalsIgnoreCase("vine")) ? 4
										: (collection.get(position).getType().equalsIgnoreCase("Google")) ? 5 : (collection
												.get(position).getType().equalsIgnoreCase("Youtube")) ? 6 : 7;
	}

	@Override
	public int getCount() {
		return collection.size();
	}

	@Override
	public Object getItem(int index) {
		return collection.get(index);
	}

	/**
	 * The id is just the position, so the same post gets a new id whenever items before it are
	 * added or removed.
	 */
	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Returns the row for one post. In each branch it picks or inflates the layout, resets and
	 * fills the holder's views, and sets listeners. The row-wide click listener at the end is set
	 * again on every call, replacing the one from the row's previous item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Kept final because the click listeners created below read it after getView returns.
		final PostEntity item = collection.get(position);
		final TwitterHolder twitter;
		final VineHolder vine;
		final InstagramHolder instagram;
		final FacebookHolder facebook;
		final GoogleHolder google;
		final YouTubeHolder youtube;
		final TrendHolder trend;
		int type = getItemViewType(position);
		// Each branch tests both the type string and the view type number. An item whose type maps
		// to 7 but is not "trend" matches none of them and gets the empty view of the last one.
		if (item.getType().equalsIgnoreCase("Twitter") && type == 1) {
			final PostPageEntity entity = item.getPost();
			// A recycled view is reused only if checkTag confirms its holder matches this type.
			// Otherwise a fresh layout is inflated, so a Facebook row never gets cast to
			// TwitterHolder.
			if (convertView == null || (convertView != null && !checkTag(convertView, 1))) {
				convertView = inflater.inflate(R.layout.integrated_postpage_view, null);
				twitter = new TwitterHolder(convertView);
				convertView.setTag(twitter);
			} else {
				twitter = (TwitterHolder) convertView.getTag();
			}
			// The image is reset to the placeholder first so a recycled row does not show the
			// previous post's picture while the new one loads.
			twitter.iv_image.setImageResource(R.drawable.default1);
			twitter.tv_name.setText(entity.getUserId());
			twitter.tv_username.setText("@" + entity.getUserName());
			twitter.tv_time.setText(entity.getCreatedAt());
			// The count is shown after an icon string from resources and a space, for example the
			// icon then " 12".
			twitter.tv_retweets.setText(activity.getResources().getString(R.string.icon_retweet) + " "
					+ entity.getRetweetCount());
			twitter.tv_likes.setText(activity.getResources().getString(R.string.icon_likes) + " "
					+ entity.getFavouritesCount());
			// The description is trimmed and then passed through removeUrl before display.
			twitter.tv_desc.setText(UtilFunctions.getInstance().removeUrl(entity.getDescription().trim()));
			// Only links starting with "http" are loaded, which also covers "https". Anything else
			// shows the nouser drawable.
			if (entity.getImageLink().startsWith("http")) {
				UtilFunctions.getInstance().setImage(twitter.iv_profile, entity.getImageLink(), R.drawable.nouser);
			} else {
				twitter.iv_profile.setImageResource(R.drawable.nouser);
			}
			if (entity.getPostImage().startsWith("http")) {
				twitter.iv_image.setVisibility(View.VISIBLE);
				UtilFunctions.getInstance().setImage(twitter.iv_image, entity.getPostImage(), R.drawable.default1);
			} else {
				twitter.iv_image.setVisibility(View.GONE);
			}
			// A new listener is set on each bind, replacing the old one, so the dialog always gets
			// this row's entity. A failure building the dialog is only logged.
			twitter.rl_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						new ScreenshotDialog(activity, entity, "twitter");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (item.getType().equalsIgnoreCase("Facebook") && type == 2) {
			final PostPageEntity entity = item.getPost();
			if (convertView == null || (convertView != null && !checkTag(convertView, 2))) {
				convertView = inflater.inflate(R.layout.postpage_viewfb, null);
				facebook = new FacebookHolder(convertView);
				convertView.setTag(facebook);
			} else {
				facebook = (FacebookHolder) convertView.getTag();
			}
			// Same rules as the Twitter row: an http link is loaded with the nouser fallback, and
			// the post image is hidden when it has no http link.
			if (entity.getImageLink().startsWith("http")) {
				UtilFunctions.getInstance().setImage(facebook.iv_profile_fb, entity.getImageLink(), R.drawable.nouser);
			} else {
				facebook.iv_profile_fb.setImageResource(R.drawable.nouser);
			}
			if (entity.getPostImage().startsWith("http")) {
				facebook.iv_image_fb.setVisibility(View.VISIBLE);
				UtilFunctions.getInstance().setImage(facebook.iv_image_fb, entity.getPostImage(), R.drawable.default1);
			} else {
				facebook.iv_image_fb.setVisibility(View.GONE);
			}
			facebook.tv_name_fb.setText(entity.getUserName());
			facebook.tv_time_fb.setText(entity.getCreatedAt());
			facebook.tv_desc1.setText(entity.getDescription().trim());
			// Each optional text is shown only when non-empty and hidden otherwise, so a recycled
			// row cannot keep the last post's text in a view that would stay visible.
			if (!entity.getPostTitle().equals("")) {
				facebook.tv_desc2.setText(entity.getPostTitle().trim());
				facebook.tv_desc2.setVisibility(View.VISIBLE);
			} else {
				facebook.tv_desc2.setVisibility(View.GONE);
			}
			if (!entity.getPostDescription().equals("")) {
				facebook.tv_desc3.setText(entity.getPostDescription().trim());
				facebook.tv_desc3.setVisibility(View.VISIBLE);
			} else {
				facebook.tv_desc3.setVisibility(View.GONE);
			}
			if (!entity.getPostURL().equals("")) {
				facebook.tv_desc4.setText(entity.getPostURL().trim());
				facebook.tv_desc4.setVisibility(View.VISIBLE);
			} else {
				facebook.tv_desc4.setVisibility(View.GONE);
			}

			// Null or empty counts show "0" rather than a blank.
			if (entity.getPostLikes() != null && !entity.getPostLikes().equals("")) {
				facebook.tv_likecount.setText(entity.getPostLikes());
			} else {
				facebook.tv_likecount.setText("0");
			}
			if (entity.getPostComments() != null && !entity.getPostComments().equals("")) {
				facebook.tv_commentcount.setText(entity.getPostComments());
			} else {
				facebook.tv_commentcount.setText("0");
			}
			facebook.rl_share_fb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						new ScreenshotDialog(activity, entity, "facebook");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (item.getType().equalsIgnoreCase("Instagram") && type == 3) {
			final PostPageEntity entity = item.getPost();
			if (convertView == null || (convertView != null && !checkTag(convertView, 3))) {
				convertView = inflater.inflate(R.layout.instagram_item, null);
				instagram = new InstagramHolder(convertView);
				convertView.setTag(instagram);
			} else {
				instagram = (InstagramHolder) convertView.getTag();
			}
			// The loading overlay starts hidden on each bind. Only the video path below shows it
			// again.
			instagram.webview_in.setVisibility(View.INVISIBLE);
			// Any exception while filling the row is logged and the rest of the filling is
			// skipped. The share listener after the try is still attached.
			try {
				UtilFunctions.getInstance().setImage(instagram.iv_thumb_in, entity.getStandardImage(),
						R.drawable.default1);
				UtilFunctions.getInstance().setImage(instagram.iv_image_in, entity.getProfilePicture(),
						R.drawable.nouser);
				instagram.videoview_in.setBackgroundColor(Color.TRANSPARENT);
				// TextUtils.isEmpty treats null and "" alike, so either one falls back to the
				// username.
				if (!TextUtils.isEmpty(entity.getProfileName())) {
					instagram.tv_name_in.setText(entity.getProfileName());
				} else {
					instagram.tv_name_in.setText(entity.getUsername());
				}
				instagram.tv_time_in.setText(entity.getCreatedAt().toUpperCase());
				instagram.tv_text_in.setText(entity.getLikes() + " LIKES");
				instagram.tv_text1_in.setText(entity.getName());

				// The media type comes from the list item, not from the post entity. An "image"
				// post hides the video and web views and puts the thumbnail on top.
				if (item.getMediaType().equalsIgnoreCase("image")) {

					instagram.videoview_in.setVisibility(View.INVISIBLE);
					instagram.videoview_in.setVideoURI(null);
					instagram.webview_in.setVisibility(View.INVISIBLE);
					instagram.iv_thumb_in.bringToFront();
				} else {
					// Views are stacked in order: thumbnail above the video, then the loading web
					// view above both, so the loading image shows until playback changes the
					// stacking.
					instagram.videoview_in.setVisibility(View.VISIBLE);
					instagram.iv_thumb_in.bringToFront();
					instagram.webview_in.setVisibility(View.VISIBLE);

					instagram.webview_in.setBackgroundColor(Color.TRANSPARENT);
					instagram.webview_in.loadUrl("file:///android_asset/icon_vine_video_loading.svg");
					instagram.webview_in.bringToFront();
					// Sets the video source, from the cache if present and otherwise the stream,
					// before the prepared and completion listeners are attached.
					checkAndPlay(activity, entity.getVideoUrl(), instagram.videoview_in);

					final InstagramHolder finalHolder = instagram;
					// Once prepared, playback starts and loops. On any later info event, the video
					// is brought above the thumbnail and overlay and paused. Returning false
					// reports the event as not handled.
					instagram.videoview_in.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							finalHolder.videoview_in.start();
							mp.setLooping(true);

							mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
								@Override
								public boolean onInfo(MediaPlayer mp, int what, int extra) {
									finalHolder.videoview_in.bringToFront();
									finalHolder.videoview_in.pause();
									return false;
								}
							});

						}
					});
					// On completion, the video view's resume is called.
					instagram.videoview_in.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							finalHolder.videoview_in.resume();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Shares through ScreenshotDialog with the "instagram" label. An error is only logged.
			instagram.ll_share_in.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						new ScreenshotDialog(activity, entity, "instagram");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else if (item.getType().equalsIgnoreCase("Vine") && type == 4) {
			final PostPageEntity entity = item.getPost();
			if (convertView == null || (convertView != null && !checkTag(convertView, 4))) {
				convertView = inflater.inflate(R.layout.video_item, null);
				vine = new VineHolder(convertView);
				convertView.setTag(vine);
			} else {
				vine = (VineHolder) convertView.getTag();
			}
			try {

				// A recycled Vine row may still be playing its previous video, so it is paused
				// before the new post is bound.
				if (vine.videoview_vi.isPlaying()) {
					vine.videoview_vi.pause();
				}
				UtilFunctions.getInstance().setImage(vine.iv_thumb_vi, entity.getThumbNailImage(), R.drawable.default1);

				UtilFunctions.getInstance().setImage(vine.iv_image_vi, entity.getProfilePicture(), R.drawable.nouser);
				vine.tv_name_vi.setText(entity.getUserName());
				vine.tv_time_vi.setText(entity.getCreatedAt().toUpperCase());
				vine.tv_loopcount_vi.setText(entity.getLoopCount());
				vine.tv_text_vi.setText(entity.getDescription());
				vine.iv_thumb_vi.bringToFront();
				vine.tv_text1_vi.setText(entity.getLikes());
				vine.tv_text2_vi.setText(entity.getComments());
				vine.tv_text3_vi.setText(entity.getRevines());

				// Shows the loading image from the app's assets on a transparent background,
				// placed above the thumbnail, before the video source is set.
				vine.webview_vi.setBackgroundColor(Color.TRANSPARENT);
				vine.webview_vi.setVisibility(View.VISIBLE);
				vine.webview_vi.loadUrl("file:///android_asset/icon_vine_video_loading.svg");
				vine.webview_vi.bringToFront();
				checkAndPlay(activity, entity.getVideoURL(), vine.videoview_vi);

				// A final copy lets the player callbacks reach this row's views.
				final VineHolder finalHolder = vine;
				vine.videoview_vi.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						finalHolder.videoview_vi.start();
						mp.setLooping(true);

						mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
							@Override
							public boolean onInfo(MediaPlayer mp, int what, int extra) {
								finalHolder.videoview_vi.bringToFront();
								finalHolder.videoview_vi.pause();
								return false;
							}
						});

					}
				});
				// As in the Instagram row, completion calls resume on the video view.
				vine.videoview_vi.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						finalHolder.videoview_vi.resume();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Shares through ScreenshotDialog with the "vine" label. An error is only logged.
			vine.rl_share_vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						new ScreenshotDialog(activity, entity, "vine");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (item.getType().equalsIgnoreCase("Google") && type == 5) {
			final PostPageEntity entity = item.getPost();
			if (convertView == null || (convertView != null && !checkTag(convertView, 5))) {
				convertView = inflater.inflate(R.layout.google_view, null);
				google = new GoogleHolder(convertView);
				convertView.setTag(google);
			} else {
				google = (GoogleHolder) convertView.getTag();
			}

			// The placeholder is set first so a recycled row does not briefly show the old
			// picture.
			google.iv_image.setImageResource(R.drawable.default1);
			google.tv_time.setText(entity.getCreatedAt());
			google.tv_source.setText(entity.getSource());
			// The title is treated as HTML, so tags and entities in it are rendered rather than
			// shown as text.
			google.tv_title.setText(Html.fromHtml(entity.getTitle()));

			// Empty or null descriptions hide the view. Otherwise the text is trimmed and passed
			// through removeUrl.
			if (!TextUtils.isEmpty(entity.getDescription())) {
				google.tv_desc.setText(UtilFunctions.getInstance().removeUrl(entity.getDescription().trim()));
				google.tv_desc.setVisibility(View.VISIBLE);
			} else {
				google.tv_desc.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(entity.getBlogTitle())) {
				google.tv_blogtitle.setVisibility(View.VISIBLE);
				google.tv_blogtitle.setText(Html.fromHtml(entity.getBlogTitle()));
			} else {
				google.tv_blogtitle.setVisibility(View.GONE);
			}
			if (entity.getPostImage().startsWith("http")) {
				google.iv_image.setVisibility(View.VISIBLE);
				UtilFunctions.getInstance().setImage(google.iv_image, entity.getPostImage(), R.drawable.default1);
			} else {
				google.iv_image.setVisibility(View.GONE);
			}
			// A final copy of the holder lets the delayed share task reach this row's layouts.
			final GoogleHolder finalHolder = google;
			google.rl_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The "sharing" overlay is shown first. The capture runs 250 ms later through
					// a Handler on the thread that received the click, and afterwards the overlay
					// is hidden again whether or not the capture worked.
					finalHolder.rl_sharevia.setVisibility(View.VISIBLE);

					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								// The file name uses the post id, so sharing the same Google post
								// again writes to the same file. The LorbeRex folder under
								// external storage is expected to exist already.
								String path = Environment.getExternalStorageDirectory() + "/LorbeRex/"
										+ entity.get_id() + ".png";
								// The drawing cache holds the parent layout as currently drawn. If
								// it returns null, compress throws, the catch shows "Post can't be
								// shared", and the overlay is still hidden.
								finalHolder.parent.setDrawingCacheEnabled(true);
								Bitmap b = finalHolder.parent.getDrawingCache();
								FileOutputStream out = new FileOutputStream(path);
								// PNG is lossless, so the quality argument 95 has no effect on the
								// output.
								b.compress(Bitmap.CompressFormat.PNG, 95, out);
								out.close();
								// The dialog opens only if the file was written. The two tracking
								// calls run either way, and this one passes null where the YouTube
								// share passes the post id.
								if (new File(path).exists()) {
									new ShareDialog(v.getContext(), entity.getURL(), entity.getDescription(), path);
								}
								UtilFunctions.getInstance().trackEvent(activity, "User shared a Google post");
								UtilFunctions.getInstance().addEvent(v.getContext(), "user shared a google post", false,
										null);
							} catch (Exception e) {
								Toast.makeText(v.getContext(), "Post can't be shared", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							finalHolder.rl_sharevia.setVisibility(View.GONE);
						}
					}, 250);

				}
			});
		} else if (item.getType().equalsIgnoreCase("Youtube") && type == 6) {
			final PostPageEntity entity = item.getPost();
			if (convertView == null || (convertView != null && !checkTag(convertView, 6))) {
				convertView = inflater.inflate(R.layout.youtube_layout, null);
				youtube = new YouTubeHolder(convertView);
				convertView.setTag(youtube);
			} else {
				youtube = (YouTubeHolder) convertView.getTag();
			}
			// The title and description come from the blog title and blog description fields.
			youtube.tv_time.setText(entity.getCreatedAt());
			youtube.tv_title.setText(entity.getBlogTitle());
			if (!TextUtils.isEmpty(entity.getBlogDescription())) {
				youtube.tv_desc.setText(entity.getBlogDescription());
				youtube.tv_desc.setVisibility(View.VISIBLE);
			} else {
				youtube.tv_desc.setVisibility(View.GONE);
			}
			final YouTubeHolder finalHolder = youtube;
			// On a loaded thumbnail, the thumbnail view and the play label are made visible. Load
			// errors are ignored, so both keep whatever visibility they had.
			final YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
				@Override
				public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView,
						YouTubeThumbnailLoader.ErrorReason errorReason) {

				}

				@Override
				public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String videoId) {
					youTubeThumbnailView.setVisibility(View.VISIBLE);
					finalHolder.tv_play.setVisibility(View.VISIBLE);
				}
			};
			// The standalone player is opened with the developer key from the youtube string
			// resource, a start time of 0 ms, autoplay on and lightbox mode on.
			youtube.relativeLayout_over_youtube_thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The video id is whatever follows "v=" and comes before the next "&". For
					// example, "watch?v=abc&t=5" yields "abc". A URL without "v=" throws here, and
					// the tap then does nothing.
					try {
						Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity,
								activity.getResources().getString(R.string.youtube), entity.getVideoUrl()
										.split("v=")[1].split("&")[0], 0, true, true);
						IntegratedPostAdapter.this.activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The thumbnail view is initialized again on each bind. On success, the loader is
			// given the video id, taken the same way as in the tap handler, and the listener
			// above. On failure nothing happens and the thumbnail stays as it was.
			youtube.youtube.initialize(activity.getResources().getString(R.string.youtube),
					new YouTubeThumbnailView.OnInitializedListener() {

						@Override
						public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView,
								YouTubeThumbnailLoader youTubeThumbnailLoader) {
							try {
								// A video URL without "v=" throws here. The exception is logged
								// and no thumbnail is requested.
								String videoId = entity.getVideoUrl().split("v=")[1].split("&")[0];
								youTubeThumbnailLoader.setVideo(videoId);
								youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView,
								YouTubeInitializationResult youTubeInitializationResult) {
						}
					});
			youtube.rl_share_y.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Same capture flow as the Google share, but the file is named by the current
					// time in milliseconds, so every share writes a new file. The video URL and
					// blog title are passed to ShareDialog.
					finalHolder.rl_sharevia_y.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								finalHolder.parent.setDrawingCacheEnabled(true);

								Bitmap b = finalHolder.parent.getDrawingCache();
								// The LorbeRex folder under external storage is expected to exist
								// already, or the stream cannot be opened and the toast is shown.
								String path = Environment.getExternalStorageDirectory() + "/LorbeRex/"
										+ System.currentTimeMillis() + ".png";
								FileOutputStream out = new FileOutputStream(path);
								b.compress(Bitmap.CompressFormat.PNG, 95, out);
								out.close();
								if (new File(path).exists()) {
									new ShareDialog(v.getContext(), entity.getVideoUrl(), entity.getBlogTitle(), path);
								}
								UtilFunctions.getInstance().trackEvent(activity, "User shared a youtube post");
								UtilFunctions.getInstance().addEvent(v.getContext(), "user shared a youtube post",
										false, entity.get_id());
							} catch (Exception e) {
								Toast.makeText(v.getContext(), "Post can't be shared", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							finalHolder.rl_sharevia_y.setVisibility(View.GONE);
						}
					}, 250);

				}
			});

		} else if (item.getType().equalsIgnoreCase("trend") && type == 7) {
			// Trend rows read getTrend, not getPost, so their data comes from a TwitterEntity.
			final TwitterEntity entity = item.getTrend();
			if (convertView == null || (convertView != null && !checkTag(convertView, 7))) {
				convertView = inflater.inflate(R.layout.related_trend, null);
				trend = new TrendHolder(convertView);
				convertView.setTag(trend);
			} else {
				trend = (TrendHolder) convertView.getTag();
			}
			// The related-news label is shown or hidden by each item's own flag, so it can head a
			// run of trend rows.
			if (item.isShowLabel()) {
				trend.tv_relatednews.setVisibility(View.VISIBLE);
			} else {
				trend.tv_relatednews.setVisibility(View.GONE);
			}
			// A custom trend image is preferred, then the image link, and both are null-checked.
			// With neither starting with "http", the image is hidden.
			if (entity.getCustomTrendImage() != null && entity.getCustomTrendImage().startsWith("http")) {
				trend.iv_trendimage.setVisibility(View.VISIBLE);
				UtilFunctions.getInstance().setImage(trend.iv_trendimage, entity.getCustomTrendImage(),
						R.drawable.default1);
			} else if (entity.getImageLink() != null && entity.getImageLink().startsWith("http")) {
				trend.iv_trendimage.setVisibility(View.VISIBLE);
				UtilFunctions.getInstance().setImage(trend.iv_trendimage, entity.getImageLink(), R.drawable.default1);
			} else {
				trend.iv_trendimage.setVisibility(View.GONE);
			}
			// The trend description is trimmed and passed through removeUrl, like the Twitter
			// text.
			trend.tv_trenddesc.setText(UtilFunctions.getInstance().removeUrl(entity.getDescription().trim()));
			trend.tv_time.setText(entity.getCreatedAt());
		} else {
			// A post of a type that has no row gets an empty view.
			convertView = new View(activity);
		}
		// This is attached after every branch, each of which leaves a view. Trend rows open the
		// post page screen. Other rows open the in-app browser, but only when
		// online, and never for Instagram or Vine rows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!item.getType().equalsIgnoreCase("trend")) {

					// isOnline is called before the Instagram test, so it runs even for Instagram
					// taps, and those taps then do nothing.
					if (UtilFunctions.getInstance().isOnline(activity, true)
							&& !item.getType().equalsIgnoreCase("Instagram")) {
						if (!item.getType().equalsIgnoreCase("Vine")) {

							PostPageEntity entity = item.getPost();

							Intent intent = new Intent(activity, InAppBrowser.class);

							// A blog URL starting with "http" is opened with its title and the
							// blogurl flag. Otherwise the post's own URL is used.
							if (entity.getBlogUrl() != null && entity.getBlogUrl().startsWith( "http")) {
								intent.putExtra("url", entity.getBlogUrl());
								intent.putExtra("title", entity.getBlogTitle());
								intent.putExtra("blogurl", true);
							} else {
								intent.putExtra("url", entity.getURL());

							}
							// For YouTube the URL extra is overwritten with the video URL. Any
							// title and blogurl extras set above stay. For example, a YouTube post
							// with an http blog URL opens its video URL with the blog title and
							// blogurl set to true.
							if (entity.getType().equalsIgnoreCase("Youtube")) {
								intent.putExtra("url", entity.getVideoUrl());
							}
							intent.putExtra("id", entity.get_id());
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
						}
					}
				} else {
					// A trend tap opens the post page screen with the trend name as title, its id
					// and its blog data, then records the visit through both tracking calls.
					TwitterEntity entity = item.getTrend();
					Intent intent = new Intent(activity, IntegratedPostPageScreen.class);
					intent.putExtra("title", entity.getTrendName());
					intent.putExtra("id", entity.get_id());
					intent.putExtra("BlogData", entity.getBlogData());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					UtilFunctions.getInstance().trackEvent(activity, "User Entered in Post Screen");
					UtilFunctions.getInstance().addEvent(activity,
							"user opened a trend named " + entity.getTrendName(), false, entity.get_id());
				}
			}
		});

		// Every branch, including the fallback, leaves a non-null view here.
		return convertView;
	}

	/**
	 * Given a view and a view type number 1 to 7, this tells whether the view's tag is the holder
	 * class for that number, so the view can be reused for that type.
	 */
	private boolean checkTag(View view, int value) {
		// Any value outside 1 to 7 gives false, and a null tag fails every instanceof test, so
		// such views are never reused.
		return ((value == 1 && (view.getTag() instanceof TwitterHolder))
				|| (value == 2 && (view.getTag() instanceof FacebookHolder))
				|| (value == 3 && (view.getTag() instanceof InstagramHolder))
				|| (value == 4 && (view.getTag() instanceof VineHolder))
				|| (value == 5 && (view.getTag() instanceof GoogleHolder))
				|| (value == 6 && (view.getTag() instanceof YouTubeHolder)) || (value == 7 && (view.getTag() instanceof TrendHolder)));
	}

	/**
	 * Looks for a cached copy at the cache directory plus "/Others/" plus the md5 of the URL plus
	 * ".mp4". If it exists, the local file is played and true is returned. Otherwise the URL is
	 * streamed, a download of that URL is started through FileDownloadSync, and false is returned.
	 */
	private boolean checkAndPlay(Activity activity, String url, VideoView videoview) {
		boolean status = false;
		// The cache path is built twice the same way, once to test for the file and once to play
		// it. Both need the same md5 of the same URL.
		if (new File(activity.getCacheDir().getAbsolutePath() + "/Others/"
				+ UtilFunctions.getInstance().md5(url) + ".mp4").exists()) {
			videoview.setVideoPath(activity.getCacheDir().getAbsolutePath() + "/Others/"
					+ UtilFunctions.getInstance().md5(url) + ".mp4");
			Log.e("video", "found");
			status = true;
		} else {
			// When there is no cached copy, the stream starts at once and the download runs
			// alongside it. A later bind of the same URL can then find the file.
			videoview.setVideoURI(Uri.parse(url));
			FileDownloadSync.getInstance().downloadfile(activity, url);
			Log.e("video", "not found");
			status = false;
		}
		return status;
	}

	/**
	 * Holds the trend row's child views, found once when the layout is inflated. Only this holder
	 * tag lets checkTag accept a recycled view for type 7.
	 */
	public class TrendHolder {
		private ImageView iv_trendimage;
		private TextView tv_trenddesc;
		private TextView tv_time;
		private TextView tv_relatednews;

		/**
		 * Looks up the image, description, time and related-news label views once, so rebinding a
		 * recycled trend row needs no further lookups.
		 */
		public TrendHolder(View view) {
			iv_trendimage = (ImageView) view.findViewById(R.id.iv_image);
			tv_trenddesc = (TextView) view.findViewById(R.id.tv_description);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_relatednews = (TextView) view.findViewById(R.id.tv_relatednews);
		}

	}

	/**
	 * Holds the Vine row's views, including the video view, the loading web view over it and the
	 * thumbnail under it, whose stacking getView rearranges on every bind.
	 */
	static class VineHolder {
		private TextView tv_name_vi, tv_time_vi, tv_loopcount_vi, tv_loop_vi, tv_text_vi, tv_text1_vi, tv_text2_vi,
				tv_text3_vi;
		private VideoView videoview_vi;
		private WebView webview_vi;
		private TextView ic_like, ic_comment, ic_revine;
		private CircularImageView iv_image_vi;
		private RelativeLayout rl_share_vi;
		private ImageView iv_thumb_vi;

		public VineHolder(View vine) {
			videoview_vi = (VideoView) vine.findViewById(R.id.videoView1_vi);
			iv_thumb_vi = (ImageView) vine.findViewById(R.id.iv_thumb_vi);
			webview_vi = (WebView) vine.findViewById(R.id.wb_gif_vi);
			tv_name_vi = (TextView) vine.findViewById(R.id.tv_name_vi);
			tv_time_vi = (TextView) vine.findViewById(R.id.tv_time_vi);
			tv_loopcount_vi = (TextView) vine.findViewById(R.id.tv_loopcount_vi);
			tv_loop_vi = (TextView) vine.findViewById(R.id.tv_loop_vi);
			tv_text_vi = (TextView) vine.findViewById(R.id.tv_text_vi);
			tv_text1_vi = (TextView) vine.findViewById(R.id.tv_text1_vi);
			tv_text2_vi = (TextView) vine.findViewById(R.id.tv_text2_vi);
			tv_text3_vi = (TextView) vine.findViewById(R.id.tv_text3_vi);
			ic_like = (TextView) vine.findViewById(R.id.iconlike_vi);
			ic_comment = (TextView) vine.findViewById(R.id.iconcomment_vi);
			ic_revine = (TextView) vine.findViewById(R.id.iconrevine_vi);
			// Measuring with 0 for both specs means UNSPECIFIED mode with size 0, which lets the
			// video view report its own preferred size once the holder is built.
			videoview_vi.measure(0, 0);
			iv_image_vi = (CircularImageView) vine.findViewById(R.id.iv_image_vi);
			rl_share_vi = (RelativeLayout) vine.findViewById(R.id.rl_share_vi);
		}
	}

	/**
	 * Holds the Instagram row's views. The profile image is found as a CircularImageView but kept
	 * as a plain ImageView, which is all setImage needs.
	 */
	static class InstagramHolder {
		private TextView tv_name_in, tv_time_in, tv_text_in, tv_text1_in;
		private VideoView videoview_in;
		private WebView webview_in;
		private ImageView iv_image_in;
		private LinearLayout ll_share_in;
		private ImageView iv_thumb_in;

		public InstagramHolder(View instagram) {
			videoview_in = (VideoView) instagram.findViewById(R.id.videoView1_in);
			iv_thumb_in = (ImageView) instagram.findViewById(R.id.iv_thumb_in);
			webview_in = (WebView) instagram.findViewById(R.id.wb_gif_in);
			tv_name_in = (TextView) instagram.findViewById(R.id.tv_name_in);
			tv_time_in = (TextView) instagram.findViewById(R.id.tv_time_in);
			tv_text_in = (TextView) instagram.findViewById(R.id.tv_text_in);
			tv_text1_in = (TextView) instagram.findViewById(R.id.tv_text1_in);
			ll_share_in = (LinearLayout) instagram.findViewById(R.id.ll_share_in);
			// The video view is measured with unspecified specs as soon as the holder is built, as
			// in the Vine holder.
			videoview_in.measure(0, 0);
			iv_image_in = (CircularImageView) instagram.findViewById(R.id.iv_image_in);
		}
	}

	/**
	 * Holds the Facebook row's views. The four description views map to description, post title,
	 * post description and post URL, in that order.
	 */
	static class FacebookHolder {
		private TextView tv_name_fb, tv_time_fb, tv_desc1, tv_desc2, tv_desc3, tv_desc4, tv_commentcount, tv_likecount,
				tv_commentlabel, tv_likelabel;
		private ImageView iv_profile_fb, iv_image_fb;
		private RelativeLayout rl_share_fb;

		public FacebookHolder(View facebook) {
			tv_name_fb = (TextView) facebook.findViewById(R.id.tv_name_fb);
			tv_time_fb = (TextView) facebook.findViewById(R.id.tv_time_fb);
			tv_desc1 = (TextView) facebook.findViewById(R.id.tv_desc1);
			tv_desc2 = (TextView) facebook.findViewById(R.id.tv_desc2);
			tv_desc3 = (TextView) facebook.findViewById(R.id.tv_desc3);
			tv_desc4 = (TextView) facebook.findViewById(R.id.tv_desc4);
			tv_commentcount = (TextView) facebook.findViewById(R.id.tv_commentcount);
			tv_likecount = (TextView) facebook.findViewById(R.id.tv_likecount);
			tv_commentlabel = (TextView) facebook.findViewById(R.id.tv_commentlabel);
			tv_likelabel = (TextView) facebook.findViewById(R.id.tv_likelabel);
			iv_profile_fb = (ImageView) facebook.findViewById(R.id.iv_profile_fb);
			iv_image_fb = (ImageView) facebook.findViewById(R.id.iv_image_fb);
			rl_share_fb = (RelativeLayout) facebook.findViewById(R.id.rl_share_fb);

		}
	}

	/**
	 * Holds the Twitter row's views. The username goes into the view with id tv_handle and is
	 * shown with an "@" in front.
	 */
	static class TwitterHolder {
		private TextView tv_name, tv_username, tv_time, tv_desc, tv_likes, tv_retweets;
		private RelativeLayout rl_share;
		private ImageView iv_profile, iv_image;

		public TwitterHolder(View twitter) {
			tv_name = (TextView) twitter.findViewById(R.id.tv_name);
			tv_username = (TextView) twitter.findViewById(R.id.tv_handle);
			tv_time = (TextView) twitter.findViewById(R.id.tv_time);
			tv_desc = (TextView) twitter.findViewById(R.id.tv_description);
			tv_likes = (TextView) twitter.findViewById(R.id.tv_likes);
			tv_retweets = (TextView) twitter.findViewById(R.id.tv_retweets);
			rl_share = (RelativeLayout) twitter.findViewById(R.id.rl_share);
			iv_profile = (ImageView) twitter.findViewById(R.id.iv_profile);
			iv_image = (ImageView) twitter.findViewById(R.id.iv_image);
		}
	}

	/**
	 * Holds the YouTube row's views. The layout with id parent is the one captured to PNG when
	 * sharing, and rl_sharevia_y is the overlay shown while that runs.
	 */
	static class YouTubeHolder {

		private YouTubeThumbnailView youtube;
		private TextView tv_time, tv_title, tv_desc;
		private TextView tv_play;
		private RelativeLayout relativeLayout_over_youtube_thumbnail;
		private RelativeLayout rl_share_y, rl_sharevia_y;
		private LinearLayout parent;

		/**
		 * The clickable layout over the thumbnail receives the tap that opens the standalone
		 * player, and tv_play is the label made visible once the thumbnail has loaded.
		 */
		public YouTubeHolder(View you_tube) {
			youtube = (YouTubeThumbnailView) you_tube.findViewById(R.id.youtube_view);
			tv_time = (TextView) you_tube.findViewById(R.id.tv_time_y);
			tv_title = (TextView) you_tube.findViewById(R.id.tv_title_y);
			tv_desc = (TextView) you_tube.findViewById(R.id.tv_desc_y);
			tv_play = (TextView) you_tube.findViewById(R.id.btnYoutube_player);
			relativeLayout_over_youtube_thumbnail = (RelativeLayout) you_tube
					.findViewById(R.id.relativeLayout_over_youtube_thumbnail);
			rl_share_y = (RelativeLayout) you_tube.findViewById(R.id.rl_share_y);
			rl_sharevia_y = (RelativeLayout) you_tube.findViewById(R.id.rl_sharevia_y);
			parent = (LinearLayout) you_tube.findViewById(R.id.parent);

		}
	}

	/**
	 * Holds the Google row's views. parent is captured on share, and the overlay shown during the
	 * capture comes from the id rl_sharevia_fb.
	 */
	static class GoogleHolder {

		private ImageView iv_image;
		private TextView tv_time, tv_title, tv_blogtitle, tv_desc, tv_source;
		private RelativeLayout rl_share;
		private LinearLayout parent;
		private RelativeLayout rl_sharevia;

		/**
		 * All lookups run once at inflation. Later binds of a recycled Google row reuse these
		 * references through the view's tag.
		 */
		public GoogleHolder(View google) {
			tv_time = (TextView) google.findViewById(R.id.tv_time_g);
			tv_title = (TextView) google.findViewById(R.id.tv_title_g);
			tv_blogtitle = (TextView) google.findViewById(R.id.tv_blogtitle_g);
			tv_desc = (TextView) google.findViewById(R.id.tv_desc_g);
			tv_source = (TextView) google.findViewById(R.id.tv_source);
			rl_share = (RelativeLayout) google.findViewById(R.id.rl_share_g);
			iv_image = (ImageView) google.findViewById(R.id.iv_image_g);
			parent = (LinearLayout) google.findViewById(R.id.parent);
			rl_sharevia = (RelativeLayout) google.findViewById(R.id.rl_sharevia_fb);
		}
	}

}
