/*
 * Shows the details of either a coupon promotion or a user's activated coupon, depending on which
 * extra the launching Intent carries. onCreate reads both extras and binds the views.
 * preencheCampos then resets every field to placeholders and fills them from the promotion if one
 * was passed, otherwise from the coupon. Each branch sets the title, the short text, a progress
 * bar of elapsed validity, a remaining-time label and an HTML description loaded into a WebView.
 * The promotion branch shows a button that opens the participating stations list for the same
 * promotion, and the coupon branch shows the token instead.
 */
package app.beldeno.menu.conta.cupons.detalhes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.beldeno.R;
import app.beldeno.managers.CuponsManager;
import app.beldeno.menu.conta.cupons.participantes.PostosParticipantesController;
import app.beldeno.model.Cupom;
import app.beldeno.model.PromocaoCupom;
import app.beldeno.util.Util;

import java.util.Date;

public class DetalhesCupomController extends AppCompatActivity  {

    private TextView detalhesCupomTitulo;
    private TextView detalhesCupom;
    private ProgressBar progressbarDetalhesCupom;
    private TextView tempoDetalhesCupom;
    private WebView descricaoDetalhesCupom;
    private ConstraintLayout constCupomAtivo;
    private TextView tokenCupomDetalhes;
    private TextView txtTokenDetalhesCupom;
    private ImageButton btnVerPostosDetalhesCupom;
    /**
     * Both this and promocao come from Intent extras. When promocao is non-null it decides the
     * screen mode and cupom is not read.
     */
    private Cupom cupom;
    private Context context;
    private PromocaoCupom promocao;
    private CuponsManager cuponsManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setStatusBarColor(getWindow(), this, R.color.branco, true); //passa em qual tela está sendo utilizada e qual cor vai ser setada
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cupom_detalhes);
        // Registers this screen with CuponsManager through a static setter, before the extras are
        // read.
        CuponsManager.setDetalhesCupomController(this);
        // Either extra may be absent, which leaves its field null; preencheCampos relies on that
        // to pick the mode.
        promocao = (PromocaoCupom)getIntent().getSerializableExtra("promocaoCupom");
        cupom = (Cupom)getIntent().getSerializableExtra("cupom");
        initComponentes();
        preencheCampos();
    }

    private void initComponentes(){
        this.detalhesCupomTitulo = findViewById(R.id.detalhesCupomTitulo);
        this.detalhesCupom = findViewById(R.id.detalhesCupom);
        this.progressbarDetalhesCupom = findViewById(R.id.progressbarDetalhesCupom);
        this.tempoDetalhesCupom = findViewById(R.id.tempoDetalhesCupom);
        this.descricaoDetalhesCupom = findViewById(R.id.descricaoDetalhesCupom);
        this.descricaoDetalhesCupom.setBackgroundColor(0x00000000);
        this.constCupomAtivo = findViewById(R.id.constCupomAtivo);
        this.tokenCupomDetalhes = findViewById(R.id.tokenCupomDetalhes);
        this.txtTokenDetalhesCupom = findViewById(R.id.txtTokenDetalhesCupom);
        this.btnVerPostosDetalhesCupom = findViewById(R.id.btnVerPostosDetalhesCupom);
        // Press feedback for this button comes from the touch listener returned by
        // Util.imgPressEscuro.
        this.btnVerPostosDetalhesCupom.setOnTouchListener(Util.imgPressEscuro());
    }

    private void preencheCampos(){
        // Placeholders go in first, so any field the chosen branch skips still shows "--" and an
        // empty bar. That covers an empty title or text, or both extras being null.
        detalhesCupomTitulo.setText("--");
        progressbarDetalhesCupom.setProgress(0);
        tempoDetalhesCupom.setText("--");
        detalhesCupom.setText("--");
        // The promotion takes precedence: when both extras are present, the coupon is ignored.
        if( promocao != null ){
            populaDetalhesPromocao();
        } else {
            populaDetalhesCupom();
        }
    }

    private void populaDetalhesPromocao(){
        if( promocao != null ){
            // Promotion mode shows the stations button and hides the token row;
            // populaDetalhesCupom does the reverse.
            btnVerPostosDetalhesCupom.setVisibility(View.VISIBLE);
                tokenCupomDetalhes.setVisibility(View.INVISIBLE);
                txtTokenDetalhesCupom.setVisibility(View.INVISIBLE);
            // A null or empty title or text keeps its placeholder.
            if( promocao.getTituloPush() != null && promocao.getTituloPush().length() > 0 ){
                detalhesCupomTitulo.setText(promocao.getTituloPush());
            }
            if( promocao.getDescricaoPush() != null && promocao.getDescricaoPush().length() > 0 ){
                detalhesCupom.setText(promocao.getDescricaoPush());
            }

            int progress = calculoProgressCupomDisponivel(promocao);
            progressbarDetalhesCupom.setProgress(progress);

            Date hoje = new Date();

            long time_end = promocao.getDataFim().getTime();
            long time_now = hoje.getTime();
            // A promotion whose end date has already passed shows an empty time label.
            if (time_end >= time_now) {

                // Each unit is floored from the same millisecond difference, and then the larger
                // unit is subtracted out. For 98,400,000 ms left this gives 1640 min, 27 h and 1
                // day, so hours = 27-24 = 3 and minutes = 1640-1620 = 20, shown as "Termina em 1
                // dia 3h 20min".
                long diffInMin = (time_end - time_now) / 60000;
                long diffInHours = (time_end - time_now) / 3600000;
                long diffInDays = (time_end - time_now) / 86400000;

                long minutes = diffInMin - (60 * diffInHours);
                long hours = diffInHours - (24 * diffInDays);

                // The plural "dias" is used only above one day. With less than a minute left,
                // every branch fails and the label is left empty.
                if (diffInDays > 0) {
                    if (diffInDays > 1) {
                        tempoDetalhesCupom.setText("Termina em " + diffInDays + " dias " + hours + "h " + minutes + "min");
                    } else {
                        tempoDetalhesCupom.setText("Termina em " + diffInDays + " dia " + hours + "h " + minutes + "min");
                    }
                } else if (hours > 0) {
                    tempoDetalhesCupom.setText("Termina em " + hours + "h " + minutes + "min");
                } else if (minutes > 0) {
                    tempoDetalhesCupom.setText("Termina em " + minutes + "min");
                } else {
                    tempoDetalhesCupom.setText("");
                }
            } else {
                tempoDetalhesCupom.setText("");
            }
            if( promocao.getDescricaoPromocao() != null && promocao.getDescricaoPromocao().length() > 0 ){
                // The stored description is an HTML fragment. It is wrapped in a full document
                // whose viewport meta fits it to the device width and turns off zoom.
                String header = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                        "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />\n" +
                        "    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />\n" +
                        "</head>\n" +
                        "\n" +
                        "<body >\n";
                String footer = "</body>\n" +
                        "\n" +
                        "</html>";
                String html = header +  promocao.getDescricaoPromocao() +  footer;
                // Empty base and history URLs are passed; the page is rendered straight from the
                // string as UTF-8.
                descricaoDetalhesCupom.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }

        }
    }

    private void populaDetalhesCupom(){
        if( cupom != null ){
            btnVerPostosDetalhesCupom.setVisibility(View.INVISIBLE);
                tokenCupomDetalhes.setVisibility(View.VISIBLE);
                txtTokenDetalhesCupom.setVisibility(View.VISIBLE);
            // Coupon mode reads its title and texts from the promotion nested inside the coupon,
            // so that nested promotion must be non-null here.
            if( cupom.getPromocaoCupom().getTituloPush() != null && cupom.getPromocaoCupom().getTituloPush().length() > 0 ){
                detalhesCupomTitulo.setText(cupom.getPromocaoCupom().getTituloPush());
            }
            if( cupom.getPromocaoCupom().getDescricaoPush() != null && cupom.getPromocaoCupom().getDescricaoPush().length() > 0 ){
                detalhesCupom.setText(cupom.getPromocaoCupom().getDescricaoPush());
            }
            if( cupom.getToken() != null && cupom.getToken().length() > 0 ){
                tokenCupomDetalhes.setText(cupom.getToken());
            }
            int progress = calculoProgressCupomAtivo(cupom);
            progressbarDetalhesCupom.setProgress(progress);

            Date hoje = new Date();
            // Coupon expiry is the user's activation time plus the promotion's validity hours, not
            // the promotion's end date.
            int horas = cupom.getPromocaoCupom().getValidadeHorasAposAtivacao();
            Date fim = Util.incrementaHorasData(cupom.getHoraAtivacaoUsuario(),horas);

            if( hoje.getTime() < fim.getTime() ){

                // The remaining time is split into whole hours and leftover minutes. With
                // 8,100,000 ms left, dh = 2 and dm = 135-120 = 15, shown as "Termina em 2h 15
                // min". Days are not split out here, so long validities show large hour counts.
                int dh = (int)((fim.getTime() - hoje.getTime()) / (60 * 60 * 1000));
                int dm = (int)((fim.getTime() - hoje.getTime()) / (60 * 1000) - (dh * 60));

                if( dh > 0 ){
                    tempoDetalhesCupom.setText("Termina em "+dh+"h "+dm+" min");
                } else {
                    tempoDetalhesCupom.setText("Termina em "+dm+" min");
                }
            } else {
                tempoDetalhesCupom.setText("");
            }

            if( cupom.getPromocaoCupom().getDescricaoPromocao() != null && cupom.getPromocaoCupom().getDescricaoPromocao().length() > 0 ){
                String header = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                        "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />\n" +
                        "    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />\n" +
                        "</head>\n" +
                        "\n" +
                        "<body >\n";
                String footer = "</body>\n" +
                        "\n" +
                        "</html>";
                String html = header +  cupom.getPromocaoCupom().getDescricaoPromocao() +  footer;
                descricaoDetalhesCupom.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }
        }
    }

    /**
     * Returns the percentage of the promotion's period already elapsed, at minute resolution. With
     * start 0, end 1000 and now 250, the result is (250*100)/1000 = 25. At or after the end it
     * returns 100.
     */
    private int calculoProgressCupomDisponivel(PromocaoCupom promocaoCupom) {
        long mInicio  = promocaoCupom.getDataInicio().getTime() / (1000 * 60);
        long mTermino = promocaoCupom.getDataFim().getTime()    / (1000 * 60);
        long mAgora   = new Date().getTime() / (1000 * 60);

        long result = (((mAgora - mInicio) * 100) / (mTermino - mInicio));

        if(mAgora >= mTermino)
            return 100;
        else
            return (int)result;
    }

    /**
     * Returns the percentage of the coupon's validity window used since activation. With 2
     * validity hours and activation 30 minutes ago, the result is 30*100/(60*2) = 25. Once
     * activation plus validity has passed, it returns 100.
     */
    private int calculoProgressCupomAtivo(Cupom cupom) {

        int horas = cupom.getPromocaoCupom().getValidadeHorasAposAtivacao();
        Date ativacao = cupom.getHoraAtivacaoUsuario();
        Date fim = Util.incrementaHorasData(ativacao,horas);
        long mTermino = fim.getTime();
        long mAgora   = new Date().getTime();


        if(mAgora >= mTermino) {
            return 100;
        } else {
            long mInicio = ativacao.getTime();
            long diferencaMinutos = (mAgora - mInicio) / 60000;
            return (int) (diferencaMinutos * 100 / (60 * horas));
        }
    }

    /**
     * Closes this screen, returning to the previous one in the back stack.
     */
    public void fecharDetalhesCupom(View view) {
        finish();
    }

    /**
     * Opens the participating stations list for the current promotion. The button is only visible
     * in promotion mode, where promocao is non-null.
     */
    public void abrePostosParticipantes(View view) {
        Intent intent = new Intent(this, PostosParticipantesController.class);

        intent.putExtra("promocaoCupom", this.promocao);
        startActivity(intent);

    }
}
