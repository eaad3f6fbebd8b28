/*
 * Shows one redeemed partner prize taken from a Serializable "resgate" Intent extra: image, title,
 * points, redemption instructions, token, partner name and address, and an optional action button.
 * onCreate looks up the views, then fills them only if the extra exists. Two click handlers read
 * the same stored redemption. rota opens navigation to the partner's coordinates, preferring an
 * installed navigation app and falling back to a maps web link. executarAcao opens the prize's
 * action link, and fecharDetalhesResgate closes the screen.
 */
package app.beldeno.menu.resgates;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.beldeno.R;
import app.beldeno.model.Endereco;
import app.beldeno.model.Parceiro;
import app.beldeno.model.Premio;
import app.beldeno.model.Resgate;
import app.beldeno.util.Util;

import com.bumptech.glide.Glide;

public class DetalhesResgateController extends AppCompatActivity {

    /**
     * Set only when the Intent carries the extra; the click handlers check it for null because the
     * views stay on screen without it.
     */
    private Resgate resgate;

    private ImageView imgResgatePremioParceiro;
    private TextView txtResgatesNomePremioParceiro;
    private TextView txtResgatesPontosPremioParceiro;
    private TextView txtComoResgatar;
    private TextView txtNomeParceiro;
    private TextView txtEnderecoParceiro;
    private TextView txtTokenResgateDetalhesResgate;
    private TextView txtAcaoBotao;

    private ConstraintLayout clEnderecoParceiro;
    private ConstraintLayout clBotaoAcao;
    private ImageButton btnRotaParceiroResgate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setStatusBarColor(getWindow(), this, R.color.azul, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhes_resgate_controller);

        initComponentes();

        // Without the extra, preencheCampos never runs and the views keep their layout defaults.
        if (getIntent().hasExtra("resgate")) {
            resgate = (Resgate) getIntent().getSerializableExtra("resgate");
            preencheCampos();
        }
    }

    private void initComponentes() {
        imgResgatePremioParceiro = (ImageView) findViewById(R.id.imgResgatePremioParceiro);
        txtResgatesNomePremioParceiro = (TextView) findViewById(R.id.txtResgatesNomePremioParceiro);
        txtResgatesPontosPremioParceiro = (TextView) findViewById(R.id.txtResgatesPontosPremioParceiro);
        clEnderecoParceiro = (ConstraintLayout) findViewById(R.id.clEnderecoParceiro);
        txtComoResgatar = (TextView) findViewById(R.id.txtComoResgatar);
        txtNomeParceiro = (TextView) findViewById(R.id.txtNomeParceiro);
        txtTokenResgateDetalhesResgate = (TextView) findViewById(R.id.txtTokenResgateDetalhesResgate);
        txtEnderecoParceiro = (TextView) findViewById(R.id.txtEnderecoParceiro);
        clBotaoAcao = (ConstraintLayout) findViewById(R.id.clBotaoAcao);
        txtAcaoBotao = (TextView) findViewById(R.id.txtAcaoBotao);
        btnRotaParceiroResgate = (ImageButton) findViewById(R.id.btnRotaParceiroResgate);
        btnRotaParceiroResgate.setOnTouchListener(Util.imgPressEscuro());
        ((ImageButton)findViewById(R.id.btnAcao)).setOnTouchListener(Util.imgPressEscuro());
    }

    private void preencheCampos() {

        // Placeholders come first, and the token placeholder is six dashes. The address line and
        // route button start hidden and appear only when the partner has an address.
        txtComoResgatar.setText("--");
        txtResgatesNomePremioParceiro.setText("--");
        txtResgatesPontosPremioParceiro.setText("--");
        txtTokenResgateDetalhesResgate.setText("------");
        txtNomeParceiro.setText("--");
        txtEnderecoParceiro.setText("");
        txtEnderecoParceiro.setVisibility(View.GONE);
        btnRotaParceiroResgate.setVisibility(View.INVISIBLE);

        if (resgate != null) {

            Premio premio = resgate.getPremio();

            String urlImagem = null;

            // Only the first image of the prize is loaded; with no images, the view keeps whatever
            // the layout sets.
            if (premio.getImagens() != null && premio.getImagens().size() > 0) {
                urlImagem = premio.getImagens().get(0).getArquivo();
            }

            if(urlImagem != null) {
                // Glide asynchronously loads the stored file name appended to a fixed media base
                // path into the image view.
                Glide.with(this)
                        .load("https://media.example/uploads/" + urlImagem)
                        .into(imgResgatePremioParceiro);
            }

            if (premio.getTitulo() != null && premio.getTitulo().length() > 0) {
                txtResgatesNomePremioParceiro.setText(premio.getTitulo());
            }

            // Points of zero or less keep the placeholder.
            if (resgate.getPontos() != null && resgate.getPontos() > 0) {
                txtResgatesPontosPremioParceiro.setText(Util.formataPontos(resgate.getPontos()));
            }

            if (premio.getComoResgatar() != null && premio.getComoResgatar().length() > 0) {
                txtComoResgatar.setText(premio.getComoResgatar());
            }

            if (resgate.getToken() != null && resgate.getToken().length() > 0) {
                txtTokenResgateDetalhesResgate.setText(resgate.getToken());
            }

            Parceiro parceiro  = premio.getParceiro();



            if (parceiro != null) {


                if (parceiro.getNomeFantasia() != null && parceiro.getNomeFantasia().length() > 0) {
                    txtNomeParceiro.setText(parceiro.getNomeFantasia());
                }

                // The address text is the Endereco's toString. The route button appears together
                // with it, so rota has coordinates to use.
                if (parceiro.getEndereco() != null) {
                    txtEnderecoParceiro.setText(parceiro.getEndereco().toString());
                    txtEnderecoParceiro.setVisibility(View.VISIBLE);
                    btnRotaParceiroResgate.setVisibility(View.VISIBLE);
                }
            } else {
                // With no partner, the whole address block is removed from the layout, not just
                // its fields.
                clEnderecoParceiro.setVisibility(View.GONE);
            }

            // The action button needs both a non-empty label and a non-empty link; if either is
            // missing, its container is removed from the layout.
            if (premio.getNomeAcao() != null && premio.getNomeAcao().length() > 0 &&
                    premio.getLinkAcao() != null && premio.getLinkAcao().length() > 0) {

                txtAcaoBotao.setText(premio.getNomeAcao());

            } else {

                clBotaoAcao.setVisibility(View.GONE);
            }
        }
    }

    public void rota(View view) {
        // Checks each step of the path that tracarRotaParceiro dereferences, so a tap with missing
        // data does nothing.
        if (resgate != null && resgate.getPremio() != null && resgate.getPremio().getParceiro() != null && resgate.getPremio().getParceiro().getEndereco() != null)
            tracarRotaParceiro(resgate.getPremio().getParceiro());

    }

    public void tracarRotaParceiro(Parceiro parceiro) {

        Endereco endereco = parceiro.getEndereco();

        // Asking PackageManager for the navigation app's package decides whether it is installed;
        // NameNotFoundException means it is not.
        boolean isWazeInstalado = true;

        try
        {
            getPackageManager().getPackageInfo("com.waze",0);
        }
        catch(PackageManager.NameNotFoundException  e)
        {
            isWazeInstalado = false;
        }
        if(isWazeInstalado)
        {
            // Builds a deep link with the URL-encoded partner name as the query,
            // latitude,longitude as the destination, and navigate=yes.
            String url = "https://waze.com/ul?q=" + Uri.encode(parceiro.getNomeFantasia()) + "&ll="+
                    endereco.getLatitude() + "," + endereco.getLongitude() + "&navigate=yes";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
        else
        {
            // The fallback is a maps link with the coordinates as the destination address, handled
            // by whichever app or browser resolves ACTION_VIEW.
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr="+endereco.getLatitude()+","+endereco.getLongitude())));
        }
    }

    public void executarAcao(View v) {
        // Opens the link only when it is non-empty, the same condition that decides whether the
        // action button is shown.
        if (resgate != null && resgate.getPremio() != null && resgate.getPremio().getLinkAcao() != null && resgate.getPremio().getLinkAcao().length() > 0) {
            Util.abreSite(resgate.getPremio().getLinkAcao(), this);
        }
    }

    public void fecharDetalhesResgate(View v) {
        this.finish();
    }
}
