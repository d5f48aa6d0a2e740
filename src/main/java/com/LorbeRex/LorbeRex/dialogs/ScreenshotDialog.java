/*
 * Renders a trend (TwitterEntity) or a social post (PostPageEntity) as a one-off card image for
 * sharing. Each constructor checks connectivity and then picks one private builder from its type
 * string. Every builder inflates its own layout, fills it from the entity and reveals a share-via
 * strip, then queues the same delayed capture routine. The inflated view is the state each builder
 * shares with its Runnable: it is both the dialog's content and the source of the bitmap. The
 * entity id names the output file, and trends and posts differ mainly in which ShareDialog
 * constructor they reach and what they log.
 */
package com.LorbeRex.LorbeRex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorbeRex.LorbeRex.R;
import com.LorbeRex.LorbeRex.entities.PostPageEntity;
import com.LorbeRex.LorbeRex.entities.TwitterEntity;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.LorbeRex.LorbeRex.views.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows a post or trend as a card, waits one second for it to lay out and load images, saves the
 * card's drawing cache as a PNG under the LorbeRex folder of external storage, opens a
 * ShareDialog on that file, logs the share and dismisses itself. Each builder method both shows
 * the dialog and schedules its own capture and dismiss, so the constructor is all a caller needs.
 */
public class ScreenshotDialog extends Dialog {

    /**
     * Trend entry point. If the device is offline, or if type matches none of the three strings,
     * no builder runs, so the dialog object exists but is never shown and nothing is captured.
     * type must be non-null because equals is called on it.
     */
    public ScreenshotDialog(final Context context, final TwitterEntity entity, String type) {
        super(context, R.style.CustomDialog);
        // When isOnline reports no connection, no file is written and no share event is logged.
        if (UtilFunctions.getInstance().isOnline(context, true)) {
            // Matching is exact and case-sensitive, so "Integrated" falls through every branch and
            // shows nothing.
            if (type.equals("integrated")) {
                IntegratedView(context, entity);
            } else if (type.equals("integrated_header")) {
                IntegratedHeader(context, entity);
            } else if (type.equals("nuzz_integrated")) {
                NuzzIntegratedView(context, entity);
            }
        }
    }

    /**
     * Post entry point. Unlike the trend constructor it has a default branch, so any non-null type
     * other than twitter, instagram or vine renders as a Facebook card.
     */
    public ScreenshotDialog(final Context context, final PostPageEntity entity, String type) {
        super(context, R.style.CustomDialog);
        if (UtilFunctions.getInstance().isOnline(context, true)) {
            if (type.equals("twitter")) {
                TwitterView(context, entity);
            } else if (type.equals("instagram")) {
                InstagramView(context, entity);
            } else if (type.equals("vine")) {
                VineView(context, entity);
            } else {
                // Misspelled or new post types land here and get the Facebook layout.
                FacebookView(context, entity);
            }
        }
    }

    /**
     * Builds the standard trend card from twitter_view_new. Unlike the post builders it hides no
     * share control and only makes rl_sharevia visible for the capture.
     */
    private void IntegratedView(Context context, final TwitterEntity entity) {
        final View view = LayoutInflater.from(context).inflate(R.layout.twitter_view_new, null);

        TextView tv_trendname = (TextView) view.findViewById(R.id.tv_trendname);
        TextView tv_trenddesc = (TextView) view.findViewById(R.id.tv_trenddesc);
        TextView tv_trendlikes = (TextView) view.findViewById(R.id.tv_trendlikes);
        TextView tv_trendtime = (TextView) view.findViewById(R.id.tv_trendtime);
        TextView tv_sharecount = (TextView) view.findViewById(R.id.tv_sharecount);
        ImageView iv_trendimage = (ImageView) view.findViewById(R.id.iv_trendimage);
        RelativeLayout rl_sharevia = (RelativeLayout) view.findViewById(R.id.rl_sharevia);
        rl_sharevia.setVisibility(View.VISIBLE);

        if (entity.getImageLink() != null && entity.getImageLink().startsWith("http")) {
            iv_trendimage.setVisibility(View.VISIBLE);
            UtilFunctions.getInstance().setImage(iv_trendimage, entity.getImageLink(), R.drawable.default1);
        } else {
            iv_trendimage.setVisibility(View.GONE);
        }

        tv_trendname.setText(entity.getTrendName());
        tv_trenddesc.setText(entity.getDescription());
        // The label is the icon string, a space, then the count, so 42 favourites gives the icon
        // followed by " 42".
        tv_trendlikes.setText(context.getResources().getString(R.string.icon_likes) + " " + entity.getFavouriteCount());
        tv_trendtime.setText(entity.getCreatedAt());
        tv_sharecount.setText(entity.getShareCount());

        // The view must be set as content and shown before the delayed capture, because it is only
        // measured and drawn once attached to a visible window; an unattached view has no laid-out
        // size to render.
        setContentView(view);
        show();

        // new Handler() binds to the calling thread's Looper, so the Runnable runs on the thread
        // that built the views. The 1000 ms delay gives layout and setImage loads time to finish,
        // and any image still loading after that is captured in whatever state it is in.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    // The file name is the entity id plus ".png", so id "5a1b" yields "<external
                    // storage>/LorbeRex/5a1b.png". Sharing the same entity again reuses that name,
                    // and FileOutputStream truncates, so the newest capture replaces the old file.
                    String fileName = entity.get_id() + ".png";
                    String MainDir = Environment.getExternalStorageDirectory() + "/LorbeRex";

                    String path = MainDir + "/" + fileName;

                    // Enabling the cache makes getDrawingCache render the view into a bitmap held
                    // by the view itself, which is why the bitmap is not recycled here.
                    view.setDrawingCacheEnabled(true);

                    Bitmap b = view.getDrawingCache();
                    FileOutputStream fos = new FileOutputStream(path);
                    // PNG is lossless, so the quality value 95 does not change the output. Closing
                    // the stream flushes the bytes before the existence check below.
                    b.compress(CompressFormat.PNG, 95, fos);
                    fos.close();

                    File f = new File(path);

                    // ShareDialog is only constructed when the file is on disk. The analytics
                    // calls below run either way, provided nothing earlier threw.
                    if (f.exists()) {
                        // The trend form of ShareDialog takes the entity id as an extra argument
                        // alongside the URL, description and file path.
                        new ShareDialog(context, entity.getURL(), entity.getDescription(), entity.get_id(), path);
                    }

                    // The trend type is spliced into the event name, so type "news" logs "User
                    // shared a news trend".
                    UtilFunctions.getInstance().trackEvent(context, "User shared a " + entity.getTrendType() + " trend");
                    UtilFunctions.getInstance().addEvent(context, "user shared a trend named " + entity.getTrendName(), false, entity.get_id());
                } catch (Exception e) {
                    Toast.makeText(context, "Trend can't be shared", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                // dismiss sits after the try/catch, so the card closes whether the share completed
                // or threw an Exception.
                dismiss();
            }
        }, 1000);
    }

    /**
     * Builds the nuzz_layout trend card, which has an article line, a description, a time, a count
     * and three user image slots filled from blog data and the first three tweets.
     */
    private void NuzzIntegratedView(Context context, final TwitterEntity entity) {
        final View view = LayoutInflater.from(context).inflate(R.layout.nuzz_layout, null);

        ImageView iv_trendimage = (ImageView) view.findViewById(R.id.iv_image);
        ImageView iv_user1 = (ImageView) view.findViewById(R.id.iv_user1);
        ImageView iv_user2 = (ImageView) view.findViewById(R.id.iv_user2);
        ImageView iv_user3 = (ImageView) view.findViewById(R.id.iv_user3);
        TextView tv_article = (TextView) view.findViewById(R.id.tv_article);
        TextView tv_trenddesc = (TextView) view.findViewById(R.id.tv_description);
        TextView tv_usercount = (TextView) view.findViewById(R.id.tv_usercount);
        RelativeLayout rl_sharevia = (RelativeLayout) view.findViewById(R.id.rl_sharevia);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        rl_sharevia.setVisibility(View.VISIBLE);

        if (entity.getImageLink() != null && entity.getImageLink().startsWith("http")) {
            iv_trendimage.setVisibility(View.VISIBLE);
            UtilFunctions.getInstance().setImage(iv_trendimage, entity.getImageLink(), R.drawable.default1);
        } else {
            iv_trendimage.setVisibility(View.GONE);
        }
        tv_trenddesc.setText(entity.getDescription());
        tv_time.setText(entity.getCreatedAt());

        // The article text prefers the blog description, trimmed and suffixed with "...", so "
        // Big news  " becomes "Big news...". TextUtils.isEmpty treats null and "" the same way.
        if (entity.getBlogData() != null && !TextUtils.isEmpty(entity.getBlogData().getBlogDescription())) {
            tv_article.setVisibility(View.VISIBLE);
            tv_article.setText(entity.getBlogData().getBlogDescription().trim() + "...");
            // All three slots start with the same blog image. The tweet images below may replace
            // it.
            UtilFunctions.getInstance().setImage(iv_user1, entity.getBlogData().getBlogImage(), R.drawable.default1);
            UtilFunctions.getInstance().setImage(iv_user2, entity.getBlogData().getBlogImage(), R.drawable.default1);
            UtilFunctions.getInstance().setImage(iv_user3, entity.getBlogData().getBlogImage(), R.drawable.default1);
        } else {
            tv_article.setVisibility(View.GONE);
            // Without a blog description, all three slots start at default1.
            iv_user1.setImageResource(R.drawable.default1);
            iv_user2.setImageResource(R.drawable.default1);
            iv_user3.setImageResource(R.drawable.default1);
        }
        tv_usercount.setText(entity.getFavouriteCount());

        // All slots are hidden whichever branch ran above. From here on, slot visibility depends
        // only on how many tweets exist, not on blog data.
        iv_user1.setVisibility(View.GONE);
        iv_user2.setVisibility(View.GONE);
        iv_user3.setVisibility(View.GONE);

        // With 0 tweets every slot stays GONE. With 2 tweets slots 1 and 2 become visible and slot
        // 3 stays GONE.
        if (entity.getTweets() != null && entity.getTweets().size() > 0) {

            PostPageEntity en = entity.getTweets().get(0);
            iv_user1.setVisibility(View.VISIBLE);
            // The first tweet fills the article only when the blog branch left it GONE, so a blog
            // description always wins. The tweet text is passed through removeUrl after trimming,
            // which requires a non-null description.
            if (tv_article.getVisibility() == View.GONE && en != null) {
                tv_article.setText(UtilFunctions.getInstance().removeUrl(en.getDescription().trim()));

                tv_article.setVisibility(View.VISIBLE);
            }

            // The image source depends on the post type: exactly "Twitter" or "Facebook" use
            // getImageLink, and any other type uses getProfilePicture. A null entry leaves the
            // slot visible with its earlier image. getType must be non-null.
            if (en != null && (en.getType().equals("Twitter") || en.getType().equals("Facebook"))) {
                UtilFunctions.getInstance().setImage(iv_user1, en.getImageLink(), R.drawable.default1);
            } else if (en != null) {
                UtilFunctions.getInstance().setImage(iv_user1, en.getProfilePicture(), R.drawable.default1);
            }

            // The second slot follows the same source rule as the first.
            if (entity.getTweets().size() > 1) {
                iv_user2.setVisibility(View.VISIBLE);
                en = entity.getTweets().get(1);
                if (en != null && (en.getType().equals("Twitter") || en.getType().equals("Facebook"))) {
                    UtilFunctions.getInstance().setImage(iv_user2, en.getImageLink(), R.drawable.default1);
                } else if (en != null) {
                    UtilFunctions.getInstance().setImage(iv_user2, en.getProfilePicture(), R.drawable.default1);
                }
            }

            // The third slot follows the same rule. Tweets beyond the third are not shown.
            if (entity.getTweets().size() > 2) {
                iv_user3.setVisibility(View.VISIBLE);
                en = entity.getTweets().get(2);
                if (en != null && (en.getType().equals("Twitter") || en.getType().equals("Facebook"))) {
                    UtilFunctions.getInstance().setImage(iv_user3, en.getImageLink(), R.drawable.default1);
                } else if (en != null) {
                    UtilFunctions.getInstance().setImage(iv_user3, en.getProfilePicture(), R.drawable.default1);
                }
            }
        }

        setContentView(view);
        show();

        // This is the same capture routine as the standard trend card, keyed by the trend id.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    String fileName = entity.get_id() + ".png";
                    String MainDir = Environment.getExternalStorageDirectory() + "/LorbeRex";

                    String path = MainDir + "/" + fileName;

                    view.setDrawingCacheEnabled(true);

                    Bitmap b = view.getDrawingCache();
                    FileOutputStream fos = new FileOutputStream(path);
                    b.compress(CompressFormat.PNG, 95, fos);
                    fos.close();

                    File f = new File(path);

                    if (f.exists()) {
                        new ShareDialog(context, entity.getURL(), entity.getDescription(), entity.get_id(), path);
                    }

                    // It logs the same event text as the standard trend card.
                    UtilFunctions.getInstance().trackEvent(context, "User shared a " + entity.getTrendType() + " trend");
                    UtilFunctions.getInstance().addEvent(context, "user shared a trend named " + entity.getTrendName(), false, entity.get_id());
                } catch (Exception e) {
                    Toast.makeText(context, "Trend can't be shared", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                dismiss();
            }
        }, 1000);
    }

    /**
     * Builds the Twitter post card from integrated_postpage_view.
     */
    private void TwitterView(Context context, final PostPageEntity entity) {
        final View view = LayoutInflater.from(context).inflate(R.layout.integrated_postpage_view, null);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_username = (TextView) view.findViewById(R.id.tv_handle);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_description);
        TextView tv_likes = (TextView) view.findViewById(R.id.tv_likes);
        TextView tv_retweets = (TextView) view.findViewById(R.id.tv_retweets);
        ImageView iv_profile = (ImageView) view.findViewById(R.id.iv_profile);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        // rl_share becomes INVISIBLE rather than GONE, so the hidden share control keeps its space
        // and the rest of the card keeps its position, while rl_sharevia appears in the image.
        view.findViewById(R.id.rl_share).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.rl_sharevia).setVisibility(View.VISIBLE);

        tv_name.setText(entity.getUserId());
        tv_username.setText(entity.getUserName());

        tv_time.setText(entity.getCreatedAt());
        tv_desc.setText(entity.getDescription());
        // Each label is the icon string, a space and the count, following the same pattern as the
        // trend likes label.
        tv_retweets.setText(context.getResources().getString(R.string.icon_retweet) + " " + entity.getRetweetCount());
        tv_likes.setText(context.getResources().getString(R.string.icon_likes) + " " + entity.getFavouritesCount());

        // There is no null check here, so getImageLink and getPostImage must be non-null or
        // startsWith throws before the dialog is shown. Non-http values fall back to the nouser
        // avatar or remove the post image row.
        if (entity.getImageLink().startsWith("http")) {
            UtilFunctions.getInstance().setImage(iv_profile, entity.getImageLink(), R.drawable.nouser);
        } else {
            iv_profile.setImageResource(R.drawable.nouser);
        }
        if (entity.getPostImage().startsWith("http")) {
            iv_image.setVisibility(View.VISIBLE);
            UtilFunctions.getInstance().setImage(iv_image, entity.getPostImage(), R.drawable.default1);
        } else {
            iv_image.setVisibility(View.GONE);
        }

        setContentView(view);
        show();

        // The capture routine matches the trend builders, except for the ShareDialog form and the
        // event text.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    String fileName = entity.get_id() + ".png";
                    String MainDir = Environment.getExternalStorageDirectory() + "/LorbeRex";

                    String path = MainDir + "/" + fileName;

                    view.setDrawingCacheEnabled(true);

                    Bitmap b = view.getDrawingCache();
                    FileOutputStream fos = new FileOutputStream(path);
                    b.compress(CompressFormat.PNG, 95, fos);
                    fos.close();

                    File f = new File(path);

                    if (f.exists()) {
                        // Posts use the four-argument ShareDialog form, which takes no entity id.
                        new ShareDialog(context, entity.getURL(), entity.getDescription(), path);
                    }

                    UtilFunctions.getInstance().trackEvent(context, "User shared a Twitter post");
                    // Post events pass null where the trend builders pass the trend id.
                    UtilFunctions.getInstance().addEvent(context, "user shared a twitter post", false, null);
                } catch (Exception e) {
                    Toast.makeText(context, "Post can't be shared", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                dismiss();
            }
        }, 1000);
    }

    /**
     * Builds the Facebook post card from postpage_viewfb. Any unrecognised post type also ends up
     * here.
     */
    private void FacebookView(Context context, final PostPageEntity entity) {
        final View view = LayoutInflater.from(context).inflate(R.layout.postpage_viewfb, null);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name_fb);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time_fb);
        TextView tv_desc1 = (TextView) view.findViewById(R.id.tv_desc1);
        TextView tv_desc2 = (TextView) view.findViewById(R.id.tv_desc2);
        TextView tv_desc3 = (TextView) view.findViewById(R.id.tv_desc3);
        TextView tv_desc4 = (TextView) view.findViewById(R.id.tv_desc4);
        TextView tv_likecount = (TextView) view.findViewById(R.id.tv_likecount);
        TextView tv_commentcount = (TextView) view.findViewById(R.id.tv_commentcount);
        ImageView iv_profile = (ImageView) view.findViewById(R.id.iv_profile_fb);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image_fb);
        view.findViewById(R.id.iv_share_fb).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.rl_sharevia_fb).setVisibility(View.VISIBLE);

        // The title, description and URL lines are each capped at three lines so long text cannot
        // stretch the captured image.
        tv_desc2.setMaxLines(3);
        tv_desc3.setMaxLines(3);
        tv_desc4.setMaxLines(3);

        tv_name.setText(entity.getUserName());
        tv_time.setText(entity.getCreatedAt());
        tv_desc1.setText(entity.getDescription().trim());

        // Each optional line is shown only when its value differs from the empty string. Because
        // equals("") is called on them, these getters must return non-null. The title and
        // description are trimmed, but the URL is shown as is.
        if (!entity.getPostTitle().equals("")) {
            tv_desc2.setText(entity.getPostTitle().trim());
            tv_desc2.setVisibility(View.VISIBLE);
        } else {
            tv_desc2.setVisibility(View.GONE);
        }
        if (!entity.getPostDescription().equals("")) {
            tv_desc3.setText(entity.getPostDescription().trim());
            tv_desc3.setVisibility(View.VISIBLE);
        } else {
            tv_desc3.setVisibility(View.GONE);
        }
        if (!entity.getPostURL().equals("")) {
            tv_desc4.setText(entity.getPostURL());
            tv_desc4.setVisibility(View.VISIBLE);
        } else {
            tv_desc4.setVisibility(View.GONE);
        }
        tv_likecount.setText(entity.getPostLikes());
        tv_commentcount.setText(entity.getPostComments());

        // The avatar and post image follow the same http rules as the Twitter card, with the same
        // non-null requirement.
        if (entity.getImageLink().startsWith("http")) {
            UtilFunctions.getInstance().setImage(iv_profile, entity.getImageLink(), R.drawable.nouser);
        } else {
            iv_profile.setImageResource(R.drawable.nouser);
        }
        if (entity.getPostImage().startsWith("http")) {
            iv_image.setVisibility(View.VISIBLE);
            UtilFunctions.getInstance().setImage(iv_image, entity.getPostImage(), R.drawable.default1);
        } else {
            iv_image.setVisibility(View.GONE);
        }

        setContentView(view);
        show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    String fileName = entity.get_id() + ".png";
                    String MainDir = Environment.getExternalStorageDirectory() + "/LorbeRex";

                    String path = MainDir + "/" + fileName;

                    view.setDrawingCacheEnabled(true);

                    Bitmap b = view.getDrawingCache();
                    FileOutputStream fos = new FileOutputStream(path);
                    b.compress(CompressFormat.PNG, 95, fos);
                    fos.close();

                    File f = new File(path);

                    if (f.exists()) {
                        // The share text is the post description, sent with the URL and file path.
                        new ShareDialog(context, entity.getURL(), entity.getDescription(), path);
                    }

                    UtilFunctions.getInstance().trackEvent(context, "User shared a Facebook post");
                    UtilFunctions.getInstance().addEvent(context, "user shared a facebook post", false, null);
                } catch (Exception e) {
                    Toast.makeText(context, "Post can't be shared", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                dismiss();
            }
        }, 1000);
    }

    /**
     * Builds the Instagram post card from instagram_item. Its caption is capped at four lines.
     */
    private void InstagramView(Context context, final PostPageEntity entity) {
        final View view = LayoutInflater.from(context).inflate(R.layout.instagram_item, null);
        ImageView iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb_in);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name_in);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time_in);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_text_in);
        TextView tv_text1 = (TextView) view.findViewById(R.id.tv_text1_in);
        tv_text1.setMaxLines(4);
        LinearLayout ll_share = (LinearLayout) view.findViewById(R.id.ll_share_in);
        RelativeLayout rl_sharevia = (RelativeLayout) view.findViewById(R.id.rl_sharevia_in);
        CircularImageView iv_image = (CircularImageView) view.findViewById(R.id.iv_image_in);
        // The share row is hidden while keeping its space, the share-via strip is shown, and the
        // thumbnail is forced visible.
        ll_share.setVisibility(View.INVISIBLE);
        rl_sharevia.setVisibility(View.VISIBLE);
        iv_thumb.setVisibility(View.VISIBLE);

        // The profile picture and standard image go to setImage without the http check used by the
        // Twitter and Facebook builders.
        UtilFunctions.getInstance().setImage(iv_image,
                entity.getProfilePicture(), R.drawable.default1);
        UtilFunctions.getInstance().setImage(iv_thumb,
                entity.getStandardImage(), R.drawable.default1);
        // If a getter returns null here, for example getCreatedAt before toUpperCase, the rest of
        // the block is skipped and the stack trace printed. The card is still shown and captured
        // with the fields filled so far.
        try {
            // The name falls back to getUsername when the profile name is null or empty.
            if (!TextUtils.isEmpty(entity.getProfileName())) {
                tv_name.setText(entity.getProfileName());
            } else {
                tv_name.setText(entity.getUsername());
            }

            tv_time.setText(entity.getCreatedAt().toUpperCase());
            // A likes value of 12 displays as "12 LIKES".
            tv_text.setText(entity.getLikes() + " LIKES");

            tv_text1.setText(entity.getName());
            // bringToFront moves the thumbnail to the top of its parent's drawing order, so it
            // draws over any overlapping siblings.
            iv_thumb.bringToFront();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(view);
        show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    String fileName = entity.get_id() + ".png";
                    String MainDir = Environment.getExternalStorageDirectory() + "/LorbeRex";

                    String path = MainDir + "/" + fileName;

                    view.setDrawingCacheEnabled(true);

                    Bitmap b = view.getDrawingCache();
                    FileOutputStream fos = new FileOutputStream(path);
                    b.compress(CompressFormat.PNG, 95, fos);
                    fos.close();

                    File f = new File(path);

                    if (f.exists()) {
                        // The share text here is getName, the same value as the caption, rather
                        // than getDescription as in the other post builders.
                        new ShareDialog(context, entity.getURL(), entity.getName(), path);
                    }

                    UtilFunctions.getInstance().trackEvent(context, "User shared a Instagram post");
                    UtilFunctions.getInstance().addEvent(context, "user shared a instagram post", false, null);
                } catch (Exception e) {
                    Toast.makeText(context, "Post can't be shared", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                dismiss();
            }
        }, 1000);
    }

    /**
     * Builds the Vine post card from video_item. Its description is capped at two lines.
     */
    private void VineView(Context context, final PostPageEntity entity) {
        final View view = LayoutInflater.from(context).inflate(R.layout.video_item, null);

        ImageView iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb_vi);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name_vi);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time_vi);
        TextView tv_loopcount = (TextView) view.findViewById(R.id.tv_loopcount_vi);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_text_vi);
        tv_text.setMaxLines(2);
        TextView tv_text1 = (TextView) view.findViewById(R.id.tv_text1_vi);
        TextView tv_text2 = (TextView) view.findViewById(R.id.tv_text2_vi);
        TextView tv_text3 = (TextView) view.findViewById(R.id.tv_text3_vi);
        CircularImageView iv_image = (CircularImageView) view.findViewById(R.id.iv_image_vi);
        RelativeLayout rl_share = (RelativeLayout) view.findViewById(R.id.rl_share_vi);
        RelativeLayout rl_sharevia = (RelativeLayout) view.findViewById(R.id.rl_sharevia_vi);
        // As with the other post cards, the share control is hidden while keeping its space and
        // the share-via strip is shown.
        rl_share.setVisibility(View.INVISIBLE);
        rl_sharevia.setVisibility(View.VISIBLE);

        // All image and text setup shares one try. An exception stops at the failing line, leaves
        // later fields at their layout defaults, and still lets the dialog show and capture.
        try {

            UtilFunctions.getInstance().setImage(iv_thumb,
                    entity.getThumbNailImage(), R.drawable.default1);
            UtilFunctions.getInstance().setImage(iv_image,
                    entity.getProfilePicture(), R.drawable.default1);

            tv_name.setText(entity.getUserName());
            tv_time.setText(entity.getCreatedAt().toUpperCase());
            tv_loopcount.setText(entity.getLoopCount());
            tv_text.setText(entity.getDescription());

            // The thumbnail is made visible and raised only if every earlier line in the try
            // succeeded.
            iv_thumb.setVisibility(View.VISIBLE);
            iv_thumb.bringToFront();

            // Likes, comments and revines fill text1, text2 and text3 in that order.
            tv_text1.setText(entity.getLikes());
            tv_text2.setText(entity.getComments());
            tv_text3.setText(entity.getRevines());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(view);
        show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    String fileName = entity.get_id() + ".png";
                    String MainDir = Environment.getExternalStorageDirectory() + "/LorbeRex";

                    String path = MainDir + "/" + fileName;

                    view.setDrawingCacheEnabled(true);

                    Bitmap b = view.getDrawingCache();
                    FileOutputStream fos = new FileOutputStream(path);
                    b.compress(CompressFormat.PNG, 95, fos);
                    fos.close();

                    File f = new File(path);

                    if (f.exists()) {
                        // The share text is the description, unlike the Instagram card, which uses
                        // getName.
                        new ShareDialog(context, entity.getURL(), entity.getDescription(), path);
                    }

                    UtilFunctions.getInstance().trackEvent(context, "User shared a Vine post");
                    UtilFunctions.getInstance().addEvent(context, "user shared a vine post", false, null);
                } catch (Exception e) {
                    Toast.makeText(context, "Post can't be shared", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                dismiss();
            }
        }, 1000);
    }

    /**
     * Builds the featured header card from integrated_header. It shares and logs with the trend
     * id, like the other trend builders.
     */
    private void IntegratedHeader(Context context, final TwitterEntity entity) {
        final View view = LayoutInflater.from(context).inflate(R.layout.integrated_header, null);

        TextView title = (TextView) view.findViewById(R.id.tv_headertitle);
        TextView likes = (TextView) view.findViewById(R.id.tv_trendlikes);
        TextView time = (TextView) view.findViewById(R.id.tv_trendtime);
        TextView sharecount = (TextView) view.findViewById(R.id.tv_sharecount);
        ImageView image = (ImageView) view.findViewById(R.id.iv_headerimage);
        view.findViewById(R.id.rl_sharevia).setVisibility(View.VISIBLE);

        if (entity.getBlogData() != null && entity.getBlogData().getBlogImage() != null && !entity.getBlogData().getBlogImage().equals("")) {
            UtilFunctions.getInstance().setImage(image, entity.getBlogData().getBlogImage(), R.drawable.default1);
        } else if (entity.getCustomTrendImage() != null && entity.getCustomTrendImage().startsWith("http")) {
            UtilFunctions.getInstance().setImage(image, entity.getCustomTrendImage(), R.drawable.default1);
        } else {
            UtilFunctions.getInstance().setImage(image, entity.getImageLink(), R.drawable.default1);
        }

        // setPadding takes pixels, so this adds 5 px on each side. Bottom gravity pins the
        // description to the lower edge of the title view.
        title.setPadding(5, 5, 5, 5);
        title.setGravity(Gravity.BOTTOM);
        title.setText(entity.getDescription());

        // The likes label uses the same icon, space and count format as the standard trend card.
        likes.setText(context.getResources().getString(R.string.icon_likes) + " " + entity.getFavouriteCount());

        time.setText(entity.getCreatedAt());

        sharecount.setText(entity.getShareCount());

        setContentView(view);
        show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    String fileName = entity.get_id() + ".png";
                    String MainDir = Environment.getExternalStorageDirectory()
                            + "/LorbeRex";

                    String path = MainDir + "/" + fileName;

                    view.setDrawingCacheEnabled(true);

                    Bitmap b = view.getDrawingCache();
                    FileOutputStream fos = new FileOutputStream(path);
                    b.compress(CompressFormat.PNG, 95, fos);
                    fos.close();

                    File f = new File(path);

                    if (f.exists()) {
                        // The trend form of ShareDialog is used here, so the header share also
                        // carries the trend id.
                        new ShareDialog(context, entity.getURL(), entity.getDescription(), entity.get_id(), path);
                    }

                    // The event is logged as a feature trend whatever the trend type, and the
                    // failure toast below says "Feature" instead of "Trend".
                    UtilFunctions.getInstance().trackEvent(context, "User shared a feature trend");
                    UtilFunctions.getInstance().addEvent(context, "user shared a trend named " + entity.getTrendName(), false, entity.get_id());
                } catch (Exception e) {
                    Toast.makeText(context, "Feature can't be shared", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                // The header card closes after the capture attempt, whether it completed or
                // failed.
                dismiss();
            }
        }, 1000);
    }
}
