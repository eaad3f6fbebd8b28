/*
 * Shows the terms of use in a WebView with a progress bar. When opened with habilitarBotao true,
 * it also shows an agree button that returns RESULT_OK with "concordo" set to true to the caller.
 * WebClient's page start and finish callbacks show and hide the progress bar. Closing without
 * agreeing only finishes, so the caller gets Android's default RESULT_CANCELED.
 */
package app.beldeno.cadastro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.util.Util;
import app.beldeno.webservice.configuracoes.Configuracoes;

public class TermosController extends AppCompatActivity {

    private WebView webViewTermosDeUso;
    private boolean habilitarBotao;
    private ImageButton btnConcordoTermosDeUso;

    private ProgressBar progressBarTermos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), TermosController.this, R.color.branco, true);
        setContentView(R.layout.termos_controller);
        Util.setStatusBarColor(getWindow(), TermosController.this, R.color.branco, true);

        // A missing extra defaults to false, so the agree button stays hidden unless the caller
        // asks for it.
        habilitarBotao = getIntent().getBooleanExtra("habilitarBotao", false);

        initComponentes();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initComponentes() {
        progressBarTermos = (ProgressBar) findViewById(R.id.progressBarTermos);
        // Hidden until the first page starts loading.
        progressBarTermos.setVisibility(View.INVISIBLE);

        btnConcordoTermosDeUso = (ImageButton) findViewById(R.id.btnConcordoTermosDeUso);
        btnConcordoTermosDeUso.setOnTouchListener(Util.imgPressEscuro());
        if (habilitarBotao) {
            btnConcordoTermosDeUso.setVisibility(View.VISIBLE);
        } else {
            btnConcordoTermosDeUso.setVisibility(View.GONE);
        }

        ((ImageButton) findViewById(R.id.btnFecharTermosDeUso)).setOnTouchListener(Util.imgPress(Configuracoes.COR_EFEITO_CLIQUE));

        webViewTermosDeUso = (WebView) findViewById(R.id.webViewTermosDeUso);
        webViewTermosDeUso.setWebViewClient(new WebClient());
        webViewTermosDeUso.loadUrl("https://painel.portal.example/termoDeUso.xhtml");
    }

    public void fecharTermosDeUso(View view) {
        finish();
    }

    public void concordoTermosUso(View v) {
        // Reuses the launching intent as the result data, so the caller gets its own extras back
        // plus "concordo".
        Intent intent = getIntent();
        intent.putExtra("concordo", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**************************************************************************************************************/
    /* WEBVIEW                                                                                                    */
    /**************************************************************************************************************/

    private class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBarTermos.setVisibility(View.VISIBLE);
        }

        /**
         * Every link opens inside this WebView instead of another app; returning true tells the
         * WebView the load is already handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden again after each page finishes, the counterpart of onPageStarted.
            progressBarTermos.setVisibility(View.GONE);
        }

    }

}
