/*
 * Shows a web page from the intent's "url" extra in a WebView, with back, forward and close
 * controls and a progress bar, and sends a hit-count request for the "id" extra. When a "blogurl"
 * extra is present, it also requests the article body. If the response has an "ArticleBody",
 * onTaskCompleted shows the tab strip and switches to a plain-text panel, and the two tabs then
 * toggle between the WebView and that panel. Without the extra, the tab strip stays hidden.
 * onPause and onResume share the "InBackground" flag and "ExitTime" through preferences, so a
 * return from the background calls changeSession.
 */
package com.LorbeRex.LorbeRex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorbeRex.LorbeRex.Apicalls.PostPageTask;
import com.LorbeRex.LorbeRex.Apicalls.IAsyncTask;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.APIHelper;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import org.json.JSONObject;

public class InAppBrowser extends Activity implements View.OnClickListener,IAsyncTask {
  
  private String url;
  private WebView webview;
   private TextView tv_desc;
  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inapp_layout);
    findViewById(R.id.iv_next).setOnClickListener(this);
    findViewById(R.id.iv_back).setOnClickListener(this);
    findViewById(R.id.iv_cross).setOnClickListener(this);
    findViewById(R.id.tv_webview).setOnClickListener(this);
    findViewById(R.id.tv_textview).setOnClickListener(this);
    tv_desc=(TextView) findViewById(R.id.tv_description);
    tv_desc.setPadding(30, 15, 30, 0);
    final ProgressBar bar = (ProgressBar) findViewById(R.id.progress);
    bar.setMax(100);
    this.url=getIntent().getStringExtra("url");
    String id = getIntent().getStringExtra("id");
    // Both requests go to AsyncTask.SERIAL_EXECUTOR, so they run one at a time in the order they
    // are issued: this hit count first, then the article body.
    new PostPageTask(this, null, false).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, APIHelper.updateHitCount(id));
    // This local TextView hides the field of the same name, so the field must be read as this.url
    // from here on.
    TextView url = (TextView) findViewById(R.id.tv_url);
    url.setText(this.url);
    this.webview = (WebView) findViewById(R.id.webview);
    // The title is replaced only when the extra exists and is non-null; otherwise the layout's own
    // text stays.
    if (this.getIntent().hasExtra("title") && this.getIntent().getStringExtra("title") != null)
      ((TextView) findViewById(R.id.tv_title)).setText(this.getIntent().getStringExtra("title"));
    WebSettings settings = this.webview.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    // LOAD_CACHE_ELSE_NETWORK serves cached resources when present, even if expired, and goes to
    // the network only when nothing is cached.
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    // From KitKat on, the WebView draws into a hardware layer; older versions get a software
    // layer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    else
      webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    this.webview.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // The bar tracks load progress out of 100, for example 40 fills 40 percent. At 100 it is
        // reset to 0, so a finished page leaves the bar empty.
        bar.setProgress(progress);
        if (progress == 100)
          bar.setProgress(0);
      }
    });
    this.webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets this WebView load every clicked link itself instead of passing it
        // to another app.
        return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }
    });
   // Only blog articles fetch a body with this activity as the IAsyncTask argument; for other
   // pages the tabs are hidden and the web page is the only view.
   if(getIntent().hasExtra("blogurl"))
   {
     new PostPageTask(this, this, false).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, APIHelper.getArticleBody(id));
   }
   else
   {
    findViewById(R.id.ll_tabs).setVisibility(View.GONE);
   }
    // The page view starts visible and the text panel hidden, and onTaskCompleted may flip this
    // later.
    webview.loadUrl(this.url);
    webview.setVisibility(View.VISIBLE);
    findViewById(R.id.rl_text).setVisibility(View.GONE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.status_bar));
    }

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (webview.canGoBack())
      webview.goBack();
    // Only a real move to the background records the flag and the exit time in milliseconds;
    // onResume reads the flag back.
    if (UtilFunctions.getInstance().isApplicationSentToBackground(this)) {
      SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", true);
      SharedPreferenceWriter.getInstance(this).writeStringValue("ExitTime", String.valueOf(System.currentTimeMillis()));
      UtilFunctions.getInstance().addEvent(this, "user exits", true, null);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is read and then reset to false, so changeSession runs once per return from the
    // background.
    if (SharedPreferenceWriter.getInstance(this).getBoolean("InBackground", false)) {
      UtilFunctions.getInstance().changeSession(this);
    }
    SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", false);
  }

  @Override
  protected void onDestroy() {
    if (webview != null)
    {
      webview.destroy();
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    // Any exception in a click is printed and swallowed, so it doesn't end the activity.
    try{
    if (v.getId() == R.id.iv_next) {
      if (webview.canGoForward())
        webview.goForward();
    } else if (v.getId() == R.id.iv_back) {
      // Back steps through the WebView history; on the first page it closes the activity with the
      // reverse slide instead.
      if (webview.canGoBack())
        webview.goBack();
      else {
        finish();
        overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
      }
    } else if (v.getId() == R.id.iv_cross) {
      finish();
      overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
    }
    else if(v.getId()==R.id.tv_webview)
    {
      webview.setVisibility(View.VISIBLE);
      findViewById(R.id.rl_text).setVisibility(View.GONE);
    }
    else if(v.getId()==R.id.tv_textview)
    {
      webview.setVisibility(View.GONE);
      findViewById(R.id.rl_text).setVisibility(View.VISIBLE);
    }}catch(Exception e){e.printStackTrace();}
  }

@Override
public void cancelSwipe() {
}

@Override
public void onTaskCompleted(Object result) {
  // Any parse failure, non-string result or missing or null "ArticleBody" hides the tab strip,
  // leaving only the web page.
  try
  {
    // The result must be a String holding a JSON object; a ClassCastException or parse error lands
    // in the catch below.
    JSONObject json=new JSONObject((String) result);
    if(json.has("ArticleBody") && !json.isNull("ArticleBody"))
    {
      findViewById(R.id.ll_tabs).setVisibility(View.VISIBLE);
      webview.setVisibility(View.GONE);
      findViewById(R.id.rl_text).setVisibility(View.VISIBLE);
      // The body is parsed as HTML once: removeUrl turns it into plain text, shown as it is.
      tv_desc.setText(removeUrl(json.getString("ArticleBody")));
    }
    else
    {
      findViewById(R.id.ll_tabs).setVisibility(View.GONE);
    }
  }
  catch(Exception e){findViewById(R.id.ll_tabs).setVisibility(View.GONE);}
}

/**
 * Html.fromHtml parses the markup, and toString returns only its characters, for example
 * "<b>Hi</b> <a href='x'>there</a>" gives "Hi there".
 */
private String removeUrl(String str) {
	Spannable s = (Spannable) Html.fromHtml(str);
	URLSpan[] u = s.getSpans(0, s.length(), URLSpan.class);
	for (URLSpan span : u) {
		s.setSpan(new UnderlineSpan() {
			@Override
			public void updateDrawState(TextPaint tp) {
				tp.setUnderlineText(false);
			}
		}, s.getSpanStart(span), s.getSpanEnd(span), 0);
	}
	return s.toString();
}

}
