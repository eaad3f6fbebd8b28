/*
 * Turns a QR code read by the camera into a points request. Each decoded text is first tried as
 * JSON for a QRCode with a nonzero establishment id. Otherwise it is sent as an NFC-e link,
 * together with any coupon activation passed in the intent. The processando flag drops further
 * reads while a request or alert is active. It is cleared only when the user dismisses an alert or
 * the server returns no points result. A RespostaPontuacao opens either the campaign draw screen
 * or the points screen and finishes this one.
 */
package app.beldeno.scanner;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.webservice.model.AtivacaoCupom;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.QRCode;
import app.beldeno.webservice.model.RespostaPontuacao;
import app.beldeno.webservice.model.SolicitacaoPontuacao;
import app.beldeno.webservice.resources.PontuacaoService;
import app.beldeno.webservice.util.Service;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;

public class ScannerController extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    private QRCodeReaderView cameraView;
    /**
     * Optional and read from the intent. It is sent only with NFC-e requests. When non-null, any
     * successful result flags the participating stations screen to close and the active coupons to
     * reload.
     */
    private AtivacaoCupom ativacaoCupom;
    /**
     * The camera keeps calling onQRCodeRead while a code is in view. The first read sets this
     * flag, and every later read is ignored until an alert's OK or an unusable response resets it.
     */
    private boolean processando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(this.getWindow(), this, R.color.preto, false);
        setContentView(R.layout.scanner_controller);

        if (this.getIntent().hasExtra("ativacaoCupom")) {
            ativacaoCupom = (AtivacaoCupom) this.getIntent().getSerializableExtra("ativacaoCupom");
        }
        processando = false;

        initComponentes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        processando = false;
    }

    public void fecharScannerPontuacao(View view) {
        this.finish();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        System.out.println("Processando: " + processando);
        if (!processando) {
            processando = true;
            try {
                Gson gson = new Gson();
                // Text that is not JSON, such as a plain URL, makes Gson throw; the catch below
                // then handles it as an NFC-e link.
                QRCode qrCode = gson.fromJson(text, QRCode.class);
                // A JSON value that yields no QRCode, or one whose establishment id is 0, is also
                // treated as an NFC-e link.
                if (qrCode != null && qrCode.getIdEstabelecimento() != 0) {
                    SolicitacaoPontuacao solPontuacao = new SolicitacaoPontuacao();
                    // This path takes the user from UsuarioManager.getUsuario(), while checkNFCe
                    // uses recuperarUsuarioLogado(this).
                    solPontuacao.setIdUsuario(UsuarioManager.getUsuario().getId());
                    solPontuacao.setQrCodeToken(qrCode);
                    solicitarPontuacao(solPontuacao);
                } else {
                    checkNFCe(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
                checkNFCe(text);
            }
        }
    }

    private void solicitarPontuacao(SolicitacaoPontuacao solicitacao) {
        final Loading loading = new Loading(this);
        loading.show();
        PontuacaoService service = new PontuacaoService(new Handler());
        service.pontuar(solicitacao, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                loading.hide();
                // Three outcomes: a points result navigates away; a server message shows an alert
                // whose OK re-enables scanning; anything else, including null, re-enables scanning
                // at once so the next read retries.
                if (object instanceof RespostaPontuacao) {
                    onResultPontuacao((RespostaPontuacao) object);
                } else if (object instanceof MensagemResposta) {
                    MensagemResposta msg = (MensagemResposta) object;
                    final Alerta alerta = new Alerta(ScannerController.this, "Alerta!", msg.getMensagem(), Alerta.TIPO_COMUM);
                    alerta.setBtnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processando = false;
                            alerta.hide();
                        }
                    });
                    alerta.show();
                } else {
                    processando = false;
                }
            }

            @Override
            public void onConnectionError() {
                loading.hide();
                final Alerta alerta = new Alerta(ScannerController.this, "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                alerta.setBtnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processando = false;
                        alerta.hide();
                    }
                });
                alerta.show();
            }
        });
    }

    private void onResultPontuacao(RespostaPontuacao resposta) {
        if (resposta != null) {
            // A coupon activation was part of this flow, so other screens are flagged to refresh
            // through UsuarioManager.
            if (this.ativacaoCupom != null) {
                UsuarioManager.setFecharPostosParticipantes(true);
                UsuarioManager.setRecarregarCuponsAtivos(true);
            }

            // Both targets receive the result under the same extra name that their onCreate reads.
            // This activity finishes in both cases, so Back does not return to the scanner.
            if (resposta.isExibirPromocao()) {
                // Exibe tela da promocao
                Intent intent = new Intent(this, SorteioCampanhaController.class);
                intent.putExtra("respostaPontuacao", resposta);
                this.startActivity(intent);
                this.finish();
            } else {
                // Apenas exibe a quantidade de pontos recebida
                Intent it = new Intent(this, PontuacaoRecebidaController.class);
                it.putExtra("respostaPontuacao", resposta);
                this.startActivity(it);
                this.finish();
            }
        } else {
            processando = false;
        }
    }

    private void checkNFCe(String text) {
        // Empty or null text shows the read error without contacting the server. Any other text is
        // sent as the NFC-e link as is.
        if (text != null && text.length() > 0) {
            Usuario usuario = UsuarioManager.recuperarUsuarioLogado(this);
            SolicitacaoPontuacao solicitacao = new SolicitacaoPontuacao();
            solicitacao.setIdUsuario(usuario.getId());
            solicitacao.setLinkNfce(text);
            // May be null when no coupon activation was passed in.
            solicitacao.setAtivacaoCupom(ativacaoCupom);
            solicitarPontuacao(solicitacao);
        } else {
            showAlert();
        }
    }

    private void showAlert() {
        final Alerta alerta = new Alerta(this, "Alerta!", "Não foi possível ler os dados do QR-Code no momento, verifique se este é um cupom válido e tente novamente.", Alerta.TIPO_COMUM);
        alerta.setBtnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processando = false;
                alerta.hide();
            }
        });
        alerta.show();
    }

    private void initComponentes() {
        ImageButton btnCancelar = (ImageButton) findViewById(R.id.btnCancelarScanner);
        btnCancelar.setOnTouchListener(Util.imgPressEscuro());

        cameraView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        // The listener is set before the camera starts, so the first decode already reaches
        // onQRCodeRead.
        cameraView.setOnQRCodeReadListener(this);
        cameraView.startCamera();
    }
}
