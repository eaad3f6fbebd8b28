/*
 * Shows a list of Posto items in a bottom sheet over a Google map, loading them page by page from
 * PostosService and keeping a separate favorites list that the user can toggle. onCreate binds the
 * views, builds the paging filter and asks for location permission. Once permission is granted it
 * reads a location, starts the map asynchronously and requests the first page.
 * onResultCarregarDados appends each page, and refreshListView then updates the adapter and calls
 * preencheMapa, which rebuilds the markers and camera bounds for the current mode. Favorite
 * toggles change the local list first and undo the change if the server call fails.
 */
package app.beldeno.menu.postos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Endereco;
import app.beldeno.model.Posto;
import app.beldeno.model.PostoFavorito;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.FiltroPostos;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaPostos;
import app.beldeno.webservice.resources.PostoFavoritoService;
import app.beldeno.webservice.resources.PostosService;
import app.beldeno.webservice.util.Service;

import com.airbnb.lottie.LottieAnimationView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for list clicks, info-window clicks, map readiness, location
 * updates and favorite toggles, so all of them read and change the same fields below.
 */
public class PostosController extends AppCompatActivity implements CustomRecyclerViewListener,
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, LocationListener,
        FavoritarItemClick.FavoritarItemClickListener {

    /**
     * Used for both ways into PostoDetalhesController, from a list row and from a marker's info
     * window; onActivityResult only acts on results carrying this code.
     */
    public static final int REQUEST_CODE_DETALHES_POSTO = 1;

    /**
     * LISTA_NORMAL shows the nearby stations and LISTA_FAVORITOS shows the favorites.
     * visualizarMaisProximos and visualizarFavoritos switch between them.
     */
    private int modoExibicao = PostoAdapter.LISTA_NORMAL;

    private RecyclerView recyclerPostos;
    private ImageButton btnPostosMaisProximos;
    private ImageButton btnPostosMaisProximosSmall;
    private ImageButton btnFavoritos;
    private LottieAnimationView loadingPostos;
    private View bottomSheet;
    private BottomSheetBehavior viewPostos;
    private RecyclerView.LayoutManager layoutManager;
    private ConstraintLayout frameEmpty;
    private ConstraintLayout frameEmptyFavoritos;
    private ConstraintLayout background;
    private TextView emptyText;

    /**
     * Chooses which loader to show: the full-screen Lottie view while true, or the adapter's
     * inline loader after that. The first response clears it, and the retry button sets it again.
     */
    private boolean firstLoad = true;
    /**
     * Set while a page request is in flight so onBottomReached cannot start a second request for
     * the next page.
     */
    private boolean isLoading = false;

    private GoogleMap mapa;
    /**
     * Holds the markers drawn by preencheMapa. zoomArea only moves the camera when this map is
     * non-empty.
     */
    private HashMap<Marker, Integer> pins;
    /**
     * Collects the points the camera must fit. preencheMapa replaces it on each redraw and addPin
     * adds to it.
     */
    private LatLngBounds.Builder builderLatLng;

    /**
     * Grows with every page that arrives. Favorite toggles use contains and remove, so matching
     * depends on Posto.equals.
     */
    private List<Posto> postos;
    private List<Posto> favoritos;
    private PostoAdapter adapter;
    /**
     * Carries the page number, the page limit, the user id, the coordinates and the carregouTodos
     * flag that stops further paging.
     */
    private FiltroPostos filtro;
    /**
     * Stays null when permission is missing, when both providers are off or when there is no last
     * network fix. Requests are then sent without coordinates.
     */
    private Location localizacao;

    private boolean permissaoNegada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postos_controller);

        postos = new ArrayList<>();
        favoritos = new ArrayList<>();

        // The views must be bound first, because the permission callback and carregarPostos write
        // to emptyText and frameEmpty. initFiltro must also run before carregarPostos reads
        // filtro.
        initComponentes();

        initFiltro();

        verificaPermissoes();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getLocation registers this activity for location updates.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Verifica as permissões de geolocalização e se estiverem habilitadas carrega o mapa
     */
    private void verificaPermissoes() {
        // onSameThread delivers the listener on the thread that called check, which here is the
        // main thread, so the callback can touch views directly.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The location is read before carregarPostos so the filter can include
                        // coordinates. The map loads asynchronously, and addPin adds nothing while
                        // mapa is still null.
                        if (report.areAllPermissionsGranted()) {
                            permissaoNegada = false;
                            localizacao = getLocation();
                            initMapa();
                            carregarPostos();
                        } else {
                            // Denial reuses the empty-state frame for the explanation and opens
                            // the settings dialog, because the list cannot load without location.
                            emptyText.setText("Você precisa dar as permissões de acesso a sua localização para exibir-mos os postos mais próximos.");
                            frameEmpty.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);

                            permissaoNegada = true;
                            Util.showSettingsDialog(
                                    "Permissões necessárias",
                                    "Precisamos da sua localização para exibir os postos mais próximos. Você pode dar acesso através das configurações.",
                                    PostosController.this);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Lets the system permission dialog appear again without showing a
                        // separate rationale screen.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // addPin stores the Posto as the marker tag, so the same object opens the details screen.
        Posto posto = (Posto) marker.getTag();
        if (posto != null) {
            Intent intent = new Intent(this, PostoDetalhesController.class);
            intent.putExtra("posto", posto);
            intent.putExtra("favorito", favoritos.contains(posto));
            startActivityForResult(intent, REQUEST_CODE_DETALHES_POSTO);
        }
    }

    /**
     * Rebuilds every marker from scratch for the list that matches modoExibicao. Clearing pins and
     * the map first keeps markers from the other mode or from an earlier page from staying on
     * screen.
     */
    private void preencheMapa() {
        if (pins == null)
            pins = new HashMap<>();

        builderLatLng = new LatLngBounds.Builder();

        pins.clear();

        if (mapa != null) {
            mapa.clear();
        }

        List<Posto> listaPostos = new ArrayList<>();

        if (modoExibicao == PostoAdapter.LISTA_NORMAL)
            listaPostos.addAll(postos);
        else
            listaPostos.addAll(favoritos);

        for (Posto o : listaPostos) {
            Endereco e = o.getEndereco();

            if (e != null) {
                // A latitude or longitude of exactly 0 counts as no coordinate, so no marker is
                // added. Padding and zoom still run for that item.
                if (e.getLatitude() != 0 && e.getLongitude() != 0) {
                    // The distance text becomes the marker title, and addPin appends " km" to it.
                    String distancia = Util.calculaDistancia(e.getLatitude(), e.getLongitude(), localizacao);

                    addPin(o, e.getLatitude(), e.getLongitude(), distancia, "", R.drawable.ic_pin, o.getId());
                }

                // When getExpandedOffset is 0, the product is 0 and the whole sheet height becomes
                // the map's bottom padding. With a 1152 px sheet, the padding is 1152.
                float alturaBottomSheet = bottomSheet.getHeight();
                float padding = viewPostos.getExpandedOffset() * alturaBottomSheet;

                if (padding == 0) {
                    setPaddingBottomMapa(alturaBottomSheet);
                } else {
                    setPaddingBottomMapa(padding);
                }

                // This runs once per item that has an address, inside the loop. Each call fits the
                // bounds gathered so far, so the final camera position comes from the last call.
                zoomArea();
            }
        }
    }

    /**
     * id must be non-null, because it is unboxed with intValue when the marker is stored in pins.
     */
    private void addPin(Posto posto, double latitude, double longitude, String titulo,
                        String subTitulo, int icone, Long id) {
        if (mapa == null)
            return;

        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(titulo + " km")
                .snippet(subTitulo)
                .icon(BitmapDescriptorFactory.fromResource(icone));

        Marker marker = mapa.addMarker(markerOptions);
        marker.setTag(posto);

        // The title is parsed back as a number, with a comma read as a decimal point. "3,5" gives
        // 3.5 and is kept in the bounds, while "25,0" is left out. Text that does not parse is
        // still included.
        try {
            double d = Double.parseDouble(titulo.replace(",", "."));

            if (d < 20) {
                builderLatLng.include(new LatLng(latitude, longitude));
            }
        } catch (Exception ex) {
            builderLatLng.include(new LatLng(latitude, longitude));
            ex.printStackTrace();
        }

        // The user's position is added alongside every pin, so when it is known the camera always
        // keeps the user in view.
        if (localizacao != null) {
            LatLng loc = new LatLng(localizacao.getLatitude(), localizacao.getLongitude());
            builderLatLng.include(loc);
        }

        pins.put(marker, id.intValue());
    }

    /**
     * newLatLngBounds with 14 px padding throws IllegalStateException when the map view has not
     * been laid out yet. In that case the move is retried once, on the next global layout.
     */
    private void zoomArea() {
        if (pins != null && !pins.isEmpty() && mapa != null) {
            try {
                if (mapa != null)
                    mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(builderLatLng.build(), 14));
            } catch (IllegalStateException e) {
                // O mapa ainda não foi medido: move a câmera após o layout
                final View mapView = getSupportFragmentManager().findFragmentById(R.id.fragmentMaps).getView();
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    // Before Jelly Bean only the older
                                    // removeGlobalOnLayoutListener exists. The listener removes
                                    // itself first so it moves the camera a single time.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    else
                                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(builderLatLng.build(), 14));
                                }
                            });
                }
            }
        }
    }

    private void initMapa() {
        // getMapAsync calls onMapReady once the map is ready, and only then is mapa assigned.
        SupportMapFragment fragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentMaps));

        if (fragment != null) {
            fragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        mapa.getUiSettings().setZoomControlsEnabled(false);
        mapa.getUiSettings().setMyLocationButtonEnabled(true);
        mapa.getUiSettings().setMapToolbarEnabled(false);

        // The my-location layer needs location permission, so it is turned on only when both
        // permissions are held.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mapa.setMyLocationEnabled(true);
        }

        mapa.setOnInfoWindowClickListener(PostosController.this);
        mapa.getUiSettings().setCompassEnabled(true);
        mapa.getUiSettings().setAllGesturesEnabled(true);
        mapa.setTrafficEnabled(false);

        // Tapping the map collapses the sheet so the map is visible.
        mapa.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                viewPostos.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                viewPostos.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // Returning false keeps the default marker behaviour: the info window opens and
                // the camera centres on the marker.
                return false;
            }
        });

        mapa.setInfoWindowAdapter(new InfoWindowPinAdapter(this));
    }

    /**
     * Starts paging at page 1 with 20 items per page. A logged-in user is required, because
     * usuario.getId() is called without a null check.
     */
    private void initFiltro() {
        Usuario usuario = UsuarioManager.recuperarUsuarioLogado(this);

        filtro = new FiltroPostos();
        filtro.setPagina(1);
        filtro.setIdUsuario(usuario.getId());
        filtro.setLimite(20);

        postos = new ArrayList<>();
    }

    /**
     * Hides any earlier empty state, shows the loader chosen by firstLoad and sends the filter.
     * The new Handler is bound to the looper of the calling thread.
     */
    private void carregarPostos() {
        frameEmpty.setVisibility(View.INVISIBLE);
        emptyText.setVisibility(View.INVISIBLE);

        if (firstLoad)
            preLoadingPostos(true);
        else
            mostrarLoading();

        isLoading = true;

        // Coordinates are written only when a location exists. Otherwise the filter keeps whatever
        // values it already had.
        if (localizacao != null) {
            filtro.setLatitude(localizacao.getLatitude());
            filtro.setLongitude(localizacao.getLongitude());
        }

        PostosService service = new PostosService(new Handler());
        service.recuperar(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object result) {
                // Both callbacks undo the same loader that firstLoad chose when the request
                // started, and both clear isLoading so paging can continue.
                if (firstLoad) {
                    firstLoad = false;
                    preLoadingPostos(false);
                } else {
                    esconderLoading();
                }

                isLoading = false;

                // A MensagemResposta is shown in the empty frame. Any other result type only hides
                // the loader.
                if (result instanceof RespostaPostos) {
                    onResultCarregarDados((RespostaPostos) result);
                } else if (result instanceof MensagemResposta) {
                    MensagemResposta m = (MensagemResposta) result;
                    emptyText.setText(m.getMensagem());
                    frameEmpty.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onConnectionError() {
                if (firstLoad) {
                    firstLoad = false;
                    preLoadingPostos(false);
                } else {
                    esconderLoading();
                }

                isLoading = false;

                emptyText.setText("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
                frameEmpty.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Appends the page to postos. With a total of 45 and a limit of 20, the counts after each page
     * are 20, 40 and 45, and only the third page sets carregouTodos.
     */
    private void onResultCarregarDados(RespostaPostos result) {
        if (postos == null) {
            postos = new ArrayList<>();
        }

        if (favoritos == null) {
            favoritos = new ArrayList<>();
        }

        if (result.getPostos() != null) {
            postos.addAll(result.getPostos());

            if (postos.size() >= result.getTotalRegistros()) {
                filtro.setCarregouTodos(true);
            }
        }

        if (result.getPostosFavoritos() != null) {
            favoritos.addAll(result.getPostosFavoritos());
        }

        refreshListView();

        // The empty state depends on postos alone, whatever the current mode is.
        if (postos.size() == 0) {
            recyclerPostos.setVisibility(View.INVISIBLE);
            frameEmpty.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerPostos.setVisibility(View.VISIBLE);
            frameEmpty.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * On the first call this creates the adapter from the activity's own postos and favoritos
     * lists. The favorite handlers below change favoritos and call only notifyDataSetChanged.
     */
    private void refreshListView() {
        if (adapter == null) {
            layoutManager = new LinearLayoutManager(this);
            recyclerPostos.setLayoutManager(layoutManager);

            adapter = new PostoAdapter(postos, favoritos, modoExibicao, localizacao, this, this);

            // The indicator is shown only after the last page has arrived and only in the normal
            // list.
            if (filtro != null && filtro.isCarregouTodos() && modoExibicao == PostoAdapter.LISTA_NORMAL) {
                adapter.showIndicacao();
            } else {
                adapter.hideIndicacao();
            }

            recyclerPostos.setAdapter(adapter);
            // The fixed size and the 20-view cache limit re-layout work while new pages arrive.
            recyclerPostos.setHasFixedSize(true);
            recyclerPostos.setItemViewCacheSize(20);
            recyclerPostos.setDrawingCacheEnabled(true);
            recyclerPostos.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        } else {
            adapter.setTipoListagem(modoExibicao);
            adapter.setItens(postos);

            if (filtro != null && filtro.isCarregouTodos() && modoExibicao == PostoAdapter.LISTA_NORMAL) {
                adapter.showIndicacao();
            } else {
                adapter.hideIndicacao();
            }

            adapter.notifyDataSetChanged();
        }

        // Every refresh also updates the favorites placeholder and redraws the map for the current
        // mode.
        atualizaFrameEmptyFavoritos();
        preencheMapa();
    }

    private void atualizaFrameEmptyFavoritos() {
        // The placeholder appears only in favorites mode when the favorites list is empty.
        if (modoExibicao == PostoAdapter.LISTA_FAVORITOS && favoritos.size() == 0) {
            frameEmptyFavoritos.setVisibility(View.VISIBLE);
        } else {
            frameEmptyFavoritos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecyclerViewItemClick(int position) {
        // The position points into favoritos in favorites mode and into postos otherwise,
        // matching the list the adapter is showing.
        Posto posto;

        if (modoExibicao == PostoAdapter.LISTA_FAVORITOS)
            posto = favoritos.get(position);
        else
            posto = postos.get(position);

        Intent intent = new Intent(this, PostoDetalhesController.class);
        intent.putExtra("posto", posto);
        intent.putExtra("favorito", favoritos.contains(posto));
        startActivityForResult(intent, REQUEST_CODE_DETALHES_POSTO);
    }

    @Override
    public void favoritarItemClickListener(Posto posto, boolean favoritou) {
        if (favoritos.contains(posto)) {
            favoritos.remove(posto);
        } else {
            favoritos.add(posto);
        }

        adapter.notifyDataSetChanged();
        atualizaFrameEmptyFavoritos();
        preencheMapa();

        favoritarDesfavoritarPosto(posto, favoritou);
    }

    @Override
    public void onBottomReached(int position) {
        // The next page loads only from the last row of a list holding at least one full page.
        // With a limit of 20 and 20 rows, position 19 loads page 2. With 40 rows, position 39
        // loads page 3. A first page shorter than 20 rows never triggers paging.
        if (position >= filtro.getLimite() - 1 && position == postos.size() - 1 && !isLoading && !filtro.isCarregouTodos()) {
            loadMore();
        }
    }

    private void loadMore() {
        filtro.setPagina(filtro.getPagina() + 1);
        carregarPostos();
    }

    /**
     * Shows the full-screen Lottie loader, used only before the adapter exists.
     */
    private void preLoadingPostos(boolean exibir) {
        if (exibir) {
            loadingPostos.setVisibility(View.VISIBLE);
            loadingPostos.setAnimation("loading_circles.json");
            loadingPostos.playAnimation();
        } else {
            loadingPostos.pauseAnimation();
            loadingPostos.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until refreshListView has created the adapter, which is why the first load uses
     * preLoadingPostos instead.
     */
    private void mostrarLoading() {
        if (adapter != null) {
            adapter.showLoading();
        }
    }

    private void esconderLoading() {
        if (adapter != null) {
            adapter.hideLoading();
        }
    }

    /**
     * The request carries only the posto id, the user id from UsuarioManager.getUsuario() and the
     * chosen state.
     */
    private void favoritarDesfavoritarPosto(Posto posto, boolean favoritou) {
        PostoFavorito favorito = new PostoFavorito();
        favorito.setPosto(new Posto(posto.getId()));
        favorito.setUsuario(new Usuario(UsuarioManager.getUsuario().getId()));
        favorito.setFavoritou(favoritou);

        PostoFavoritoService service = new PostoFavoritoService(new Handler());

        service.favoritar(favorito, new Service.ServiceListener() {
            @Override
            public void onSucess(Object result) {
                if (result instanceof MensagemResposta) {
                    MensagemResposta m = (MensagemResposta) result;

                    // An error message undoes the local toggle in the opposite direction of
                    // favoritou. A non-error message keeps the change.
                    if (m.isError()) {
                        Toast.makeText(PostosController.this, m.getMensagem(), Toast.LENGTH_LONG).show();

                        if (favoritou) {
                            favoritos.remove(posto);
                        } else {
                            favoritos.add(posto);
                        }

                        adapter.notifyDataSetChanged();
                        atualizaFrameEmptyFavoritos();
                        preencheMapa();
                    }
                }
            }

            // A connection failure undoes the toggle the same way and redraws the list, the
            // placeholder and the map.
            @Override
            public void onConnectionError() {
                Toast.makeText(PostosController.this, "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Toast.LENGTH_LONG).show();

                if (favoritou) {
                    favoritos.remove(posto);
                } else {
                    favoritos.add(posto);
                }

                adapter.notifyDataSetChanged();
                atualizaFrameEmptyFavoritos();
                preencheMapa();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The details screen returns the posto's final favorite state, which is applied to
        // favoritos here, followed by the same three refreshes used after a toggle.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_DETALHES_POSTO &&
                data.hasExtra("posto")) {
            Posto posto = (Posto) data.getSerializableExtra("posto");

            if (data.getBooleanExtra("favorito", false)) {
                this.favoritos.add(posto);
            } else {
                this.favoritos.remove(posto);
            }

            adapter.notifyDataSetChanged();
            atualizaFrameEmptyFavoritos();
            preencheMapa();
        }
    }

    /**
     * Takes a View parameter so it can be used as a click handler. Expanding the sheet also
     * triggers the button swap in the sheet callback.
     */
    public void abreListaPostos(View v) {
        viewPostos.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Switches to the nearby list. refreshListView passes the new mode to the adapter and redraws
     * the markers.
     */
    public void visualizarMaisProximos(View v) {
        frameEmptyFavoritos.setVisibility(View.GONE);

        btnPostosMaisProximosSmall.setImageResource(R.drawable.btn_postos_proximos_small_selected);
        btnFavoritos.setImageResource(R.drawable.btn_favoritos);

        modoExibicao = PostoAdapter.LISTA_NORMAL;

        refreshListView();
    }

    /**
     * Switches to the favorites list. refreshListView then shows the placeholder if favoritos is
     * empty.
     */
    public void visualizarFavoritos(View v) {
        btnPostosMaisProximosSmall.setImageResource(R.drawable.btn_postos_proximos_small);
        btnFavoritos.setImageResource(R.drawable.btn_favoritos_selected);

        modoExibicao = PostoAdapter.LISTA_FAVORITOS;

        refreshListView();
    }

    /**
     * With a factor of 1.0, the bottom padding is the offset rounded to whole pixels, so 576.4
     * becomes 576.
     */
    private void setPaddingBottomMapa(Float offset) {
        Float paddingPcg = 1.0f;
        if (mapa != null) {
            mapa.setPadding(0, 0, 0, Math.round(offset * paddingPcg));
        }
    }

    private void initComponentes() {
        background = findViewById(R.id.backgroundListaPostos);
        btnPostosMaisProximos = findViewById(R.id.btnPostosProximos);
        btnPostosMaisProximosSmall = findViewById(R.id.btnPostosProximosSmall);
        btnFavoritos = findViewById(R.id.btnFavoritos);
        loadingPostos = findViewById(R.id.loadingPostos);

        bottomSheet = findViewById(R.id.viewPostos);
        viewPostos = BottomSheetBehavior.from(bottomSheet);
        viewPostos.setHideable(false);
        // The sheet starts expanded and cannot be hidden, so only the expanded and collapsed
        // states swap the buttons.
        viewPostos.setState(BottomSheetBehavior.STATE_EXPANDED);
        viewPostos.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When expanded, the small nearby button and the favorites button fade in and the
                // large button is hidden. Collapsing reverses this.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    btnPostosMaisProximos.setAnimation(null);
                    btnPostosMaisProximos.setVisibility(View.INVISIBLE);
                    btnPostosMaisProximosSmall.setVisibility(View.VISIBLE);

                    Animation fadeIn = AnimationUtils.loadAnimation(PostosController.this, R.anim.fade_in_componentes);

                    btnFavoritos.setAnimation(fadeIn);
                    btnFavoritos.setVisibility(View.VISIBLE);

                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    btnFavoritos.setAnimation(null);

                    Animation fadeIn = AnimationUtils.loadAnimation(PostosController.this, R.anim.fade_in_componentes);

                    btnPostosMaisProximos.setAnimation(fadeIn);
                    btnPostosMaisProximos.setVisibility(View.VISIBLE);
                    btnPostosMaisProximosSmall.setVisibility(View.GONE);
                    btnFavoritos.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. A 1152 px sheet at
                // 0.5 gives 576 px of padding, and the camera is refit while dragging and settling
                // so the markers stay in the uncovered part of the map.
                float offset = ((float) bottomSheet.getHeight()) * slideOffset;

                switch (viewPostos.getState()) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        setPaddingBottomMapa(offset);
                        zoomArea();
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        setPaddingBottomMapa(offset);
                        zoomArea();
                        break;
                }
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The sheet is 60% of the screen height, so 1920 px gives 1152 px.
        int height = (int) (displayMetrics.heightPixels * 0.60);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        params.height = height;
        bottomSheet.setLayoutParams(params);

        recyclerPostos = bottomSheet.findViewById(R.id.recyclerPostos);
        frameEmpty = findViewById(R.id.frameEmpty);
        frameEmpty.setVisibility(View.GONE);
        emptyText = findViewById(R.id.textEmpty);
        frameEmptyFavoritos = findViewById(R.id.frameEmptyFavoritos);
        frameEmptyFavoritos.setVisibility(View.GONE);

        ImageButton btnTentarNovamente = findViewById(R.id.btnTentarNovamente);
        btnTentarNovamente.setOnTouchListener(Util.imgPressEscuro());
        btnTentarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting firstLoad brings back the full-screen loader. Running the permission
                // flow again re-reads the location and sends a new request.
                firstLoad = true;
                verificaPermissoes();
            }
        });

        recyclerPostos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps parent views from taking the gesture and passes it to the list itself, so
                // scrolling the list does not drag the sheet.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Returns null if both location permissions are missing on API 23 or later, if both providers
     * are off, if only GPS is enabled (only the network provider is read) or if there is no last
     * network fix. Exceptions are printed and also produce null.
     */
    private Location getLocation() {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        } else {
            try {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkLocationEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSEnabled && !isNetworkLocationEnabled) {
                    return null;
                } else {
                    if (isNetworkLocationEnabled) {
                        // Registers this activity for network updates every 1000 ms or 5 m, and
                        // onDestroy removes the registration. The callbacks below are empty, so
                        // only the last known fix returned here is ever used.
                        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5, this);

                        if (lm != null) {
                            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                return location;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Updates are ignored. localizacao changes only when verificaPermissoes runs again.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
