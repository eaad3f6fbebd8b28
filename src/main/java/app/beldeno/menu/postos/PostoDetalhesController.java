/*
 * Shows one station's details over a map and lets the user star it, open its prize catalogue or
 * start a route to it. The station arrives either as a serialized "posto" extra or as an "idPosto"
 * that is fetched from the server; both paths then run the permission check and fill the fields.
 * Granting location permission reads the last known position and starts the map, whose ready
 * callback places the pin and frames it. The bottom sheet's slide callback keeps the map's bottom
 * padding and camera in step with the sheet. The star state is changed optimistically and reverted
 * on failure, and it is handed back to the caller on close only if it changed.
 */
package app.beldeno.menu.postos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.beldeno.R;
import app.beldeno.managers.PedidoActivityManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.premios.listapremios.PremiosController;
import app.beldeno.model.Endereco;
import app.beldeno.model.Posto;
import app.beldeno.model.PostoFavorito;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.webservice.model.FiltroDetalhePosto;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.resources.PostoFavoritoService;
import app.beldeno.webservice.resources.PostosService;
import app.beldeno.webservice.util.Service;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.HashMap;
import java.util.List;

public class PostoDetalhesController extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Station being shown; null until the intent extra is read or the server lookup succeeds, and
     * most methods below dereference it without checking.
     */
    private Posto posto;
    /**
     * Last known device position read once after permission is granted; stays null when permission
     * is refused, no provider is enabled or no fix is cached, and the distance and route code must
     * cope with that.
     */
    private Location localizacao;
    private ImageButton btnFavoritar;
    /**
     * Current star state; written only in onCreate and atualizaStatusFavorito, and compared with
     * the intent's original value when the screen closes.
     */
    private boolean favorito = false;

    // mapa //
    private GoogleMap mapa;
    /**
     * Markers on the map mapped to the station id; zoomArea reads only whether it is empty, which
     * tells it the bounds builder holds at least one point.
     */
    private HashMap<Marker, Integer> pins;
    /**
     * Bounds to frame, rebuilt from scratch by each preencheMapa call and filled by addPin.
     */
    private LatLngBounds.Builder builderLatLng;
    private BottomSheetBehavior viewPostos;
    private View bottomSheet;
    /**
     * Set to true when the location permissions are not all granted, false when they are.
     */
    private boolean permissaoNegada;

    // componentes //
    private ImageView imagemPosto;
    private TextView textTitulo, textEndereco, textDistancia, textPontuacao, textPremios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);
        setContentView(R.layout.posto_detalhes_controller);
        // Registers this instance in a static holder; onDestroy clears it again.
        PedidoActivityManager.setPostoDetalhesController(this);
        initComponentes();

        // Read before the station is loaded so preencheCampos shows the star state the caller
        // passed in.
        favorito = getIntent().getBooleanExtra("favorito", false);

        // The serialized station takes priority; with neither extra the screen stays empty.
        if(getIntent().hasExtra("posto")){
            posto = (Posto) getIntent().getSerializableExtra("posto");
            verificaPermissoes();
            preencheCampos();
        } else if(getIntent().hasExtra("idPosto")) {
            // A missing value falls back to 0, which is still sent to the server as the id.
            long idPosto = getIntent().getLongExtra("idPosto", 0);
            recuperaDadosPosto(idPosto);
        }
    }

    /**
     * Recupera os dados do posto através do id
     * @param idPosto Id do posto
     */
    private void recuperaDadosPosto(long idPosto){
        // The spinner is hidden in both callbacks; a success result that is neither a Posto nor a
        // MensagemResposta still hides it and leaves the fields empty.
        Loading loading = new Loading(this);
        loading.show();

        // The lookup carries the logged-in user's id along with the station id.
        FiltroDetalhePosto filtro = new FiltroDetalhePosto();
        filtro.setIdUsuario(UsuarioManager.getUsuario().getId());
        filtro.setIdPosto(idPosto);

        new PostosService(new Handler()).detalhes(filtro, new Service.ServiceListener() {
            // A Posto result follows the same steps as the intent path in onCreate; a
            // MensagemResposta shows its text and closes the screen once the alert is dismissed.
            @Override
            public void onSucess(Object object) {
                loading.hide();

                if(object instanceof Posto){
                    posto = (Posto) object;
                    verificaPermissoes();
                    preencheCampos();
                } else if(object instanceof MensagemResposta) {
                    MensagemResposta resposta = (MensagemResposta) object;
                    final Alerta alerta = new Alerta(PostoDetalhesController.this, "Alerta!", resposta.getMensagem(), Alerta.TIPO_COMUM);
                    alerta.setBtnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alerta.hide();
                            finish();
                        }
                    });
                    alerta.show();
                }
            }

            @Override
            public void onConnectionError() {
                loading.hide();

                final Alerta alerta = new Alerta(PostoDetalhesController.this, "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                alerta.setBtnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alerta.hide();
                        finish();
                    }
                });
                alerta.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference and the location registration keeps the manager from
        // calling back into this activity after it is gone.
        PedidoActivityManager.setPostoDetalhesController(null);
        // getLocation registers this activity for location updates.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Pressionar botão voltar físico
     */
    @Override
    public void onBackPressed() {
        // Routed through the same method as the close buttons so the back key also reports a
        // changed star state.
        fecharDetalhesPosto(null);
    }

    /**
     * Fecha a tela de detalhes
     * @param view
     */
    public void fecharDetalhesPosto(View view) {
        // A result is set only when the state differs from the one on entry: opened with false and
        // starred once gives RESULT_OK with favorito=true, starred twice gives no result at all.
        boolean favoritoAntigo = getIntent().getBooleanExtra("favorito", false);
        if(favoritoAntigo != favorito) {
            Intent intent = new Intent();
            intent.putExtra("posto", posto);
            intent.putExtra("favorito", favorito);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Preenche os componentes com os dados do posto
     */
    private void preencheCampos() {
        // Fills the fields from posto; the distance is computed only when neither coordinate is
        // zero and uses whatever localizacao holds at this moment.
        if(posto!=null){
            // imagem
            if(posto.getImagem()!=null && posto.getImagem().length()>0) {
                // The stored image name is appended to a fixed upload path; an empty or null name
                // clears the view so nothing stale is shown.
                Glide.with(this).load("https://panel.rewards.example/uploads/" + posto.getImagem()).into(imagemPosto);
            } else {
                imagemPosto.setImageDrawable(null);
            }

            // status para favoritar/desfavoritar
            atualizaStatusFavorito(favorito);

            // nome fantasia
            textTitulo.setText(posto.getNomeFantasia());

            // endereco
            textEndereco.setText(posto.getEndereco().toString());

            // preenche valor pontuacao
            textPontuacao.setText(Util.formatLongToDecimal(posto.getPontosUsuario()));

            // preenche valor premios
            textPremios.setText(posto.getQtdPremios()+"");

            Endereco endereco = posto.getEndereco();
            if(endereco.getLatitude()!=0 && endereco.getLongitude()!=0){
                String distancia = Util.calculaDistancia(endereco.getLatitude(), endereco.getLongitude(), localizacao);
                textDistancia.setText(distancia);
            }
        }
    }

    /**
     * Favorita/desfavorita o posto
     */
    public void favoritarDesfavoritarPosto(View view) {
        // The new state is shown at once, before the server answers; both failure paths then
        // restore the previous value, which is !status.
        final boolean status = !favorito;
        atualizaStatusFavorito(status);

        PostoFavorito postoFav = new PostoFavorito();
        // The request carries only the station and user ids, wrapped in new model objects.
        postoFav.setPosto(new Posto(posto.getId()));
        postoFav.setUsuario(new Usuario(UsuarioManager.getUsuario().getId()));
        postoFav.setFavoritou(status);

        new PostoFavoritoService(new Handler()).favoritar(postoFav, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                // Only a MensagemResposta flagged as an error reverts the star; any other answer
                // keeps the optimistic state.
                if(object instanceof MensagemResposta) {
                    MensagemResposta mensagem = (MensagemResposta) object;
                    if(mensagem.isError()){
                        // deu erro, então voltar o status!!
                        Toast.makeText(PostoDetalhesController.this, mensagem.getMensagem(), Toast.LENGTH_LONG).show();
                        atualizaStatusFavorito(!status);
                    }
                }
            }

            @Override
            public void onConnectionError() {
                // deu erro, então voltar o status!!
                Toast.makeText(PostoDetalhesController.this, "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Toast.LENGTH_LONG).show();
                atualizaStatusFavorito(!status);
            }
        });
    }

    /**
     * Keeps the favorito field and the star icon in step; every state change goes through here.
     */
    private void atualizaStatusFavorito(boolean favoritar) {
        favorito = favoritar;
        if(favorito){
            btnFavoritar.setImageResource(R.drawable.ic_estrela_ativa);
        } else {
            btnFavoritar.setImageResource(R.drawable.ic_estrela);
        }
    }

    /**
     * Abre a tela de premios(catalogo)
     * @param view
     */
    public void abrirPremios(View view) {
        // The catalogue screen receives the whole station object.
        Intent intent = new Intent(this, PremiosController.class);
        intent.putExtra("posto", posto);
        startActivity(intent);
    }

    /**
     * Sugere uma rota até o posto através de alguma aplicação de localização, como o Google Maps ou o Waze
     * @param view
     */
    public void tracarRota(View view) {
        // A known position is required even for the app that ignores it, so without one only the
        // alert is shown.
        if(localizacao != null) {
            Endereco endereco = posto.getEndereco();

            // se esta com waze instalado usa o waze, senão usa o google maps
            boolean waze = false;
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // leaves waze false.
                getPackageManager().getPackageInfo("com.waze", 0);
                waze = true;
            } catch (PackageManager.NameNotFoundException e) {}

            if(waze) {
                // abrir a rota no waze
                String uri = "https://waze.com/ul?q=" + Uri.encode(posto.getNomeFantasia()) + "&ll=" + endereco.getLatitude() + "," + endereco.getLongitude() + "&navigate=yes";
                Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(mIntent);
            } else {
                // abrir a rota no google maps
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + localizacao.getLatitude() + "," + localizacao.getLongitude() + "&daddr=" + endereco.getLatitude() + "," + endereco.getLongitude()));
                startActivity(intent);
            }
        } else {
            // aviso para ligar o gps
            new Alerta(this, "Alerta!", "O aplicativo precisa de sua localização. Vá para os ajustes de seu celular para ativá-la!", Alerta.TIPO_COMUM).show();
        }
    }

    /**
     * Verifica se tem permissão de localização
     *
     */
    private void verificaPermissoes(){
        // Asks for both fine and coarse location; the map is initialised only when both are
        // granted, so a refusal leaves the map empty.
        Dexter.withActivity(this)
            .withPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            .withListener(new MultiplePermissionsListener() {
                @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        // Permission granted: read the position first so the distance in the pin
                        // title can use it, then start the map.
                        permissaoNegada = false;

                        // recupera a localização atual //
                        localizacao = getLocation();

                        initMapa();
                    } else {
                        permissaoNegada = true;
                        // On refusal a dialog points the user to the system settings.
                        Util.showSettingsDialog("Permissões necessárias", "Precisamos da sua localização para exibir a distância até o posto. Você pode dar acesso através das configurações.", PostoDetalhesController.this);
                    }
                }
                @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continues the request without showing an explanation first.
                    token.continuePermissionRequest();
                }
            })
            .onSameThread()
            .check();
    }

    /* MAPA **/
    /**
     * Preenche o mapa com o posto
     */
    private void preencheMapa(){
        // Rebuilds the map content from scratch: new bounds, no pins, no map overlays, then the
        // station pin, padding and camera.
        if(pins==null){
            pins = new HashMap<Marker, Integer>();
        }

        // limpa se tiver alguma coisa
        builderLatLng = new LatLngBounds.Builder();
        pins.clear();
        if(mapa!=null){
            mapa.clear();
        }

        // preenche os pins //
        Endereco endereco = posto.getEndereco();
        // A zero latitude or longitude is treated as no coordinates, so no pin is added and
        // zoomArea does nothing.
        if(endereco.getLatitude()!=0 && endereco.getLongitude()!=0){
            String distancia = Util.calculaDistancia(endereco.getLatitude(), endereco.getLongitude(), localizacao);
            addPin(endereco.getLatitude(), endereco.getLongitude(), distancia, "", R.drawable.ic_pin, posto.getId());
        }

        // Reads the sheet height as laid out now; before layout this is 0.
        float alturaBottomSheet = bottomSheet.getHeight();

        // getExpandedOffset is a pixel offset that is multiplied by the height here; when it is 0
        // the padding is the full sheet height, e.g. a 600 px sheet pads the map 600 px so the pin
        // is framed above it.
        float paddingBottomMapa = viewPostos.getExpandedOffset() * alturaBottomSheet;
        if(paddingBottomMapa==0){
            setPaddingBottomMapa(alturaBottomSheet);
        } else {
            setPaddingBottomMapa(paddingBottomMapa);
        }
        zoomArea();
    }

    /**
     * Adiciona um pin no mapa
     * @param latitude
     * @param longitude
     * @param titulo
     * @param descricao
     * @param idResDrawable
     * @param id
     */
    private void addPin(double latitude, double longitude, String titulo, String descricao, int idResDrawable, Long id){
        // Without a map there is nothing to draw, and the bounds and pins stay empty.
        if(mapa==null){
            return;
        }

        // adiciona o pin //
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(titulo+" km")
                .snippet(descricao)
                .icon(BitmapDescriptorFactory.fromResource(idResDrawable));
        // The title is the distance string with " km" appended, shown by the custom info window
        // adapter.
        Marker marker = mapa.addMarker(options);
        builderLatLng.include(new LatLng(latitude, longitude));

        // Including the user's position makes the camera frame both the station and the user.
        if(localizacao!=null) {
            LatLng latLng = new LatLng(localizacao.getLatitude(), localizacao.getLongitude());
            builderLatLng.include(latLng);
        }
        // The Long id is narrowed with intValue before being stored.
        pins.put(marker, Integer.valueOf(id.intValue()));
    }

    /**
     * Enquadra no mapa o pin do posto
     */
    private void zoomArea() {
        // The non-empty pins check ensures the builder holds at least one point, since
        // LatLngBounds.Builder.build throws IllegalStateException when it holds none.
        if(pins!=null && !pins.isEmpty() && mapa!=null) {
            try {
                // mapa
                if(mapa!=null) {
                    // The 10 is the padding in pixels around the bounds.
                    mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(builderLatLng.build(), 10));
                }
            } catch (IllegalStateException exception) {
                // newLatLngBounds fails with IllegalStateException while the map view has no size
                // yet; the move is retried on the next global layout pass.
                View mapView = getSupportFragmentManager().findFragmentById(R.id.fragmentMaps).getView();
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so it runs only once; the removal
                            // method has a different name on releases before Jelly Bean.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            // depois faz o zoom
                            mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(builderLatLng.build(), 10));
                        }
                    });
                }
            }
        }
    }
    /** MAPA - método padrão da inicialização do mapa **/
    private void initMapa() {
        // getMapAsync delivers the map to onMapReady on this activity.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMaps);
        if(mapFragment!=null){
            mapFragment.getMapAsync(this);
        }
    }
    /** MAPA - método padrão da inicialização do mapa **/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called by the map fragment once the map is ready; it configures the map, sets its
        // listeners, then draws the pin.
        mapa = googleMap;

        // configuração do mapa  **/
        mapa.getUiSettings().setZoomControlsEnabled(false);
        mapa.getUiSettings().setMyLocationButtonEnabled(true);
        mapa.getUiSettings().setMapToolbarEnabled(false);
        // The my-location layer is turned on only when both permissions are granted.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            mapa.setMyLocationEnabled(true);
        }
        mapa.getUiSettings().setCompassEnabled(true);
        mapa.getUiSettings().setAllGesturesEnabled(true);
        mapa.setTrafficEnabled(false);
        // A tap on the map collapses the sheet to show more of the map.
        mapa.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // colapsa o bottom
                viewPostos.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // colapsa o bottom
                viewPostos.setState(BottomSheetBehavior.STATE_COLLAPSED);

                // Returning false keeps the default marker behaviour of opening the info window
                // and centring on the marker.
                return false;
            }
        });

        // info do pin
        InfoWindowPinAdapter markerInfoWindowAdapter = new InfoWindowPinAdapter(this);
        // Pin titles are shown through the custom window adapter.
        mapa.setInfoWindowAdapter(markerInfoWindowAdapter);

        // preenche o mapa //
        preencheMapa();
    }

    /**
     * Atualiza o valor do padding bottom do mapa
     * @param valor Valor do padding
     */
    private void setPaddingBottomMapa(Float valor) {
        if(mapa!=null){
            // Rounds the float to whole pixels; only the bottom edge is padded.
            mapa.setPadding(0, 0, 0, Math.round(valor*1f));
        }
    }

    /**
     * Inicia as componentes de tela
     */
    private void initComponentes() {
        bottomSheet = findViewById(R.id.viewPosto);
        // The sheet cannot be hidden and starts expanded, so preencheMapa first pads the map for
        // the expanded sheet.
        viewPostos = BottomSheetBehavior.from(bottomSheet);
        viewPostos.setHideable(false);
        viewPostos.setState(BottomSheetBehavior.STATE_EXPANDED);
        viewPostos.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull  View bottomSheet, int newState) {}

            @Override
            public void onSlide(@NonNull  View bottomSheet, float slideOffset) {
                // The padding follows the slide offset, e.g. a 600 px sheet at offset 0.5 gives
                // 300 px.
                float paddingBottomMapa = bottomSheet.getHeight()*slideOffset;
                // Padding and camera are updated only while the sheet is being dragged or
                // settling; the remaining states do nothing.
                switch (viewPostos.getState()) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        setPaddingBottomMapa(paddingBottomMapa);
                        zoomArea();
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        setPaddingBottomMapa(paddingBottomMapa);
                        zoomArea();
                        break;
                }
            }
        });

        // componentes //
        imagemPosto = (ImageView) findViewById(R.id.imgDetalhesPosto);
        // These lookups must run before preencheCampos, which writes to these views without null
        // checks.
        textTitulo = (TextView) findViewById(R.id.tituloDetalhesPosto);
        textEndereco = (TextView) findViewById(R.id.enderecoDetalhesPosto);
        textDistancia = (TextView) findViewById(R.id.distanciaDetalhesPosto);
        textPontuacao = (TextView) findViewById(R.id.pontuacaoDetalhesPosto);
        textPremios = (TextView) findViewById(R.id.premiosDetalhesPosto);
        btnFavoritar = (ImageButton) findViewById(R.id.btnFavoritarDetalhesPosto);

        // botoes de fechar
        ((ImageButton) findViewById(R.id.btnFecharTopoDetalhesPosto)).setOnTouchListener(Util.imgPressClaro());
        ((ImageButton) findViewById(R.id.btnFecharDetalhesPosto)).setOnTouchListener(Util.imgPressEscuro());
        ((ImageButton) findViewById(R.id.btnVerPremiosDetalhesPosto)).setOnTouchListener(Util.imgPressEscuro());
        ((ImageButton) findViewById(R.id.btnRotaDetalhesPosto)).setOnTouchListener(Util.imgPressEscuro());
    }

    /**
     * Retorna a localização atual do usuário
     * @return
     */
    private Location getLocation() {
        // From API 23, if neither location permission is granted no position is read and null is
        // returned.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try   {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

            // getting GPS status
            boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The network provider is tried first; GPS is used when the network provider is off or
            // has no cached fix.
            boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Location location=null;
            if (isGPSEnabled || isNetworkEnabled){
                if (isNetworkEnabled){
                    // Registers this activity for updates with no minimum time or distance; the
                    // callbacks are empty, so only the cached fix returned here is used.
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    if (lm != null){
                        location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                // The GPS provider is tried when the network provider is off or has no last known
                // location.
                if (location == null){
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    if (lm != null){
                        location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }
            // Null if neither provider is enabled or neither has a cached fix.
            return location;
        }
        catch (Exception ex) {
            // Any failure is printed and the method returns null, as if no position were known.
            ex.printStackTrace();
        }
        return null;
    }

    // LISTENERS ** //
    @Override
    public void onLocationChanged(Location location) {}
    /**
     * Required by LocationListener; these provider callbacks have no effect here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}
    @Override
    public void onProviderEnabled(String s) {}
    @Override
    public void onProviderDisabled(String s) {}
}
