/*
 * Shows a web page inside the app in a WebView with JavaScript enabled and a small toolbar. The
 * URL comes from the intent's url extra on first creation, and the WebView's own saved state is
 * used when the activity is recreated. The public View-taking methods drive navigation: back,
 * forward, stop, reload and close. The inner WebClient keeps links inside the view and shows a
 * spinner while pages load.
 */
package app.beldeno.notificacoespush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import app.beldeno.R;
import app.beldeno.util.Util;

public class WebController extends Activity {

    private WebView webView;
    private String url;
    private ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);
        setContentView(R.layout.webcontroller_activity);
        initComponents();

        // Restored state takes priority over the extra, so a recreated activity keeps its history
        // and current page instead of reloading the starting URL.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);

        } else if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            webView.loadUrl(url);

        } else {
            // With neither saved state nor a url extra, the view stays empty and only a log line
            // is written.
            Log.e(getClass().getName(), "Nenhum parametro encontrado na intent.");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the WebView's back/forward list and page into the bundle that onCreate reads back.
        webView.saveState(outState);
    }

    /**
     * Does nothing at the start of the history; goForward below likewise does nothing at its end.
     */
    public void goBack(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward(View view) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void stopLoading(View view) {
        webView.stopLoading();
    }

    public void reload(View view) {
        webView.reload();

    }

    public void fecharWebController(View view) {
        finish();
    }

    private void initComponents() {

        spinner = (ProgressBar) findViewById(R.id.spinnerWebController);

        webView = (WebView) findViewById(R.id.webController);
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // Each button only gets the press-shading touch listener here; this method sets no click
        // listener.
        ImageButton btnFecharWebController = ((ImageButton) findViewById(R.id.btnFecharWebController));
        onClickShadow(btnFecharWebController);

        ImageButton goBackWebController = ((ImageButton) findViewById(R.id.goBackWebController));
        onClickShadow(goBackWebController);

        ImageButton goForwardWebController = ((ImageButton) findViewById(R.id.goForwardWebController));
        onClickShadow(goForwardWebController);

        ImageButton stopLoadingWebController = ((ImageButton) findViewById(R.id.stopLoadingWebController));
        onClickShadow(stopLoadingWebController);

        ImageButton reloadWebController = ((ImageButton) findViewById(R.id.reloadWebController));
        onClickShadow(reloadWebController);
    }

    @SuppressLint("NewApi")
    public static void onClickShadow(final ImageButton button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setColorFilter(Color.argb(150, 17, 17, 17));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button.setColorFilter(null);
                }

                return false;
            }
        });
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The spinner is shown at the start of each page load and hidden again in
            // onPageFinished.
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            spinner.setVisibility(View.GONE);
        }
    }
}
