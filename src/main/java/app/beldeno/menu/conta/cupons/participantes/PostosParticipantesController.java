/*
 * Shows the stations taking part in one coupon promotion, read from the "promocaoCupom" intent
 * extra, and lets the user activate the coupon at a chosen station. Loading goes through
 * CupomService, with a shimmer placeholder shown while waiting and an empty-state frame shown when
 * no stations come back. Location permissions are requested at start; when they are granted, the
 * last known network location is read and the list is loaded again, and that location is handed to
 * the adapter. Activating a coupon builds an AtivacaoCupom that goes either to the scanner, after
 * a camera permission check, or to the coupon loading screen. The activity registers itself with
 * CuponsManager while it is alive, and it closes itself on resume when the UsuarioManager close
 * flag is set.
 */
package app.beldeno.menu.conta.cupons.participantes;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.managers.CuponsManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.conta.cupons.LoadingCuponsController;
import app.beldeno.model.Posto;
import app.beldeno.model.PromocaoCupom;
import app.beldeno.model.TipoCupom;
import app.beldeno.scanner.ScannerController;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.webservice.model.AtivacaoCupom;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaPostosParticipantes;
import app.beldeno.webservice.resources.CupomService;
import app.beldeno.webservice.util.Service;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class PostosParticipantesController
    extends AppCompatActivity
    implements PostosParticipantesAdapter.AtivarCupomListener, LocationListener {

  private RecyclerView recyclerPostosParticipantes;
  private ConstraintLayout frameEmptyPostosParticipantes;
  private TextView emptyTextPostosParticipantes;
  private ShimmerFrameLayout shimmer;
  private PostosParticipantesAdapter adapter;
  private List<Posto> listaParticipantes;
  private CuponsManager cuponsManager;
  private PromocaoCupom promocaoCupom;

  private Location localizacao;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The extra must be present: carregarDados calls promocaoCupom.getId() without a null check.
    promocaoCupom = (PromocaoCupom) getIntent().getSerializableExtra("promocaoCupom");
    Util.setStatusBarColor(getWindow(), this, R.color.vermelhoHeader, false);
    setContentView(R.layout.postos_participantes_controller);
    // This registration is cleared again in onDestroy, so CuponsManager only holds this activity
    // while it exists.
    CuponsManager.setPostosParticipantesController(this);
    initComponentes();
    verificaPermissoes();
    carregarDados();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is reset before finishing, so it closes only this one screen and not one opened
    // later.
    if (UsuarioManager.isFecharPostosParticipantes()) {
      UsuarioManager.setFecharPostosParticipantes(false);
      finish();
    }
  }

  private void initComponentes() {
    recyclerPostosParticipantes = findViewById(R.id.recyclerPostosParticipantes);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    recyclerPostosParticipantes.setLayoutManager(layoutManager);
    shimmer = findViewById(R.id.shimmerPostoParticipante);
    frameEmptyPostosParticipantes = findViewById(R.id.frameEmptyPostosParticipantes);
    // Both empty-state views start hidden. carregarDados switches them to INVISIBLE, and the
    // result handler decides whether they become visible.
    frameEmptyPostosParticipantes.setVisibility(View.GONE);
    emptyTextPostosParticipantes = findViewById(R.id.textEmptyPostosParticipantes);
    emptyTextPostosParticipantes.setVisibility(View.GONE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    CuponsManager.setPostosParticipantesController(null);
    // Stops the location updates that getLocation asked for on this activity.
    ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
  }

  private void carregarDados() {
    // INVISIBLE, unlike GONE, keeps the views' layout space while the shimmer runs.
    frameEmptyPostosParticipantes.setVisibility(View.INVISIBLE);
    emptyTextPostosParticipantes.setVisibility(View.INVISIBLE);
    exibirShimmer();

    // The Handler is created on the main thread here, so it is bound to the main looper.
    CupomService cupomService = new CupomService(new Handler());
    cupomService.postosParticipantes(
        promocaoCupom.getId(),
        new Service.ServiceListener() {
          @Override
          public void onSucess(Object retorno) {
            // The shimmer is hidden before the response type is checked. A response that is
            // neither type only hides the shimmer and shows nothing else.
            esconderShimmer();
            if (retorno instanceof RespostaPostosParticipantes) {
              onResultCarregarPostosPromocao((RespostaPostosParticipantes) retorno);
            } else if (retorno instanceof MensagemResposta) {
              MensagemResposta msg = (MensagemResposta) retorno;
              new Alerta(
                      PostosParticipantesController.this,
                      "Alerta!",
                      msg.getMensagem(),
                      Alerta.TIPO_COMUM)
                  .show();
            }
          }

          @Override
          public void onConnectionError() {
            esconderShimmer();
            Alerta alerta =
                new Alerta(
                    PostosParticipantesController.this,
                    "Alerta!",
                    "Ocorreu uma falha ao se conectar com o servidor, tente novamente.",
                    Alerta.TIPO_COMUM);
            // The OK button closes both the alert and the activity, so a connection failure leaves
            // the screen.
            alerta.setBtnOkClickListener(
                new View.OnClickListener() {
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

  private void onResultCarregarPostosPromocao(RespostaPostosParticipantes resposta) {
    listaParticipantes = new ArrayList<>();

    // A null or empty station list leaves listaParticipantes empty and does not touch the adapter,
    // which leads to the empty state below.
    if (resposta.getPostosParticipantes() != null && resposta.getPostosParticipantes().size() > 0) {
      listaParticipantes.addAll(resposta.getPostosParticipantes());
      refreshRecyclerView();
    }

    // For example, zero stations hide the recycler and show the empty frame and text; three
    // stations show the recycler and remove the empty views.
    if (listaParticipantes.size() == 0) {
      recyclerPostosParticipantes.setVisibility(View.INVISIBLE);
      frameEmptyPostosParticipantes.setVisibility(View.VISIBLE);
      emptyTextPostosParticipantes.setVisibility(View.VISIBLE);
    } else {
      recyclerPostosParticipantes.setVisibility(View.VISIBLE);
      frameEmptyPostosParticipantes.setVisibility(View.GONE);
      emptyTextPostosParticipantes.setVisibility(View.GONE);
    }
  }

  private void refreshRecyclerView() {
    if (listaParticipantes != null) {
      // The adapter is built only on the first non-empty result, using the list and the
      // localizacao value current at that moment. Later results only call notifyDataSetChanged.
      if (adapter == null) {
        adapter =
            new PostosParticipantesAdapter(
                this, listaParticipantes, PostosParticipantesController.this, localizacao);
        recyclerPostosParticipantes.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Takes a View so it matches a click-handler signature. It only finishes the activity.
   */
  public void fecharListaPostosParticipantes(View view) {
    finish();
  }

  private void exibirShimmer() {
    recyclerPostosParticipantes.setVisibility(View.GONE);
    shimmer.setVisibility(View.VISIBLE);
    shimmer.startShimmer();
  }

  private void esconderShimmer() {
    // The recycler is made visible again here; onResultCarregarPostosPromocao may then hide it
    // when the list is empty.
    recyclerPostosParticipantes.setVisibility(View.VISIBLE);
    shimmer.setVisibility(View.GONE);
    shimmer.stopShimmer();
  }

  private Location getLocation() {
    Location location = null;
    // Before Android M no runtime check is needed. From M on, either fine or coarse permission is
    // enough to try.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
      try {
        LocationManager locationManager =
            (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled =
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off there is nothing to read, so the result is null.
        if (!isGPSEnabled && !isNetworkEnabled) {
          return null;
        } else {
          // Only the network provider is used to obtain the last known location
          if (isNetworkEnabled) {
            // Registers this activity for network updates with at least 1000 ms and 5 m between
            // them. The callbacks at the bottom are empty, and onDestroy removes the registration.
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 1000, 5, this);
            if (locationManager != null) {
              location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
              if (location != null) {
                // A GPS-only device skips this branch and gets null, because the GPS provider is
                // never queried. Example: GPS on and network off leads to a null return.
                return location;
              }
            }
          }
        }
      } catch (Exception e) {
        // Any exception is printed and the method falls through to return location, which is still
        // null at that point.
        e.printStackTrace();
      }
    }
    return location;
  }

  private void verificaPermissoes() {
    // Fine and coarse location are requested together. The granted branch needs both; if either is
    // refused, the denial branch runs.
    Dexter.withActivity(this)
        .withPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .withListener(
            new MultiplePermissionsListener() {
              @Override
              public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                  // Reads the location first, then reloads. The load started in onCreate may
                  // already have built the adapter with a null location.
                  localizacao = getLocation();
                  carregarDados();
                } else {
                  // The denial text goes into the empty-state view and is shown straight away,
                  // together with a dialog pointing to the app settings.
                  emptyTextPostosParticipantes.setText(
                      "Você precisa dar as permissões de acesso a sua localização para exibir-mos os postos mais próximos.");
                  frameEmptyPostosParticipantes.setVisibility(View.VISIBLE);
                  emptyTextPostosParticipantes.setVisibility(View.VISIBLE);
                  Util.showSettingsDialog(
                      "Permissões necessárias",
                      "Precisamos da sua localização para exibir os postos mais próximos. Você pode dar acesso através das configurações.",
                      PostosParticipantesController.this);
                }
              }

              @Override
              public void onPermissionRationaleShouldBeShown(
                  List<PermissionRequest> permissions, PermissionToken token) {
                // Continues straight to the system prompt, without a custom rationale screen.
                token.continuePermissionRequest();
              }
            })
        .onSameThread()
        .check();
  }

  @Override
  public void onAtivarCupomClick(int position) {
    // Assumes a logged-in user. The stored user's id is read without a null check.
    long idUsuario = UsuarioManager.recuperarUsuarioLogado(this).getId();

    AtivacaoCupom ativacaoCupom = new AtivacaoCupom();
    // position is used directly as an index into listaParticipantes.
    ativacaoCupom.setIdPosto(listaParticipantes.get(position).getId());
    ativacaoCupom.setIdUsuario(idUsuario);
    ativacaoCupom.setIdPromocaoCupom(promocaoCupom.getId());
    // Multiplier coupons need a QR scan, so they go through the camera permission and this screen
    // stays open. All other types go to LoadingCuponsController, and this screen finishes.
    if (promocaoCupom.getTipoCupom() == TipoCupom.MULTIPLICADOR) {
      verificarPermissoesScanner(ativacaoCupom);
    } else {
      Intent mudarTelaCarregarCupons =
          new Intent(this, LoadingCuponsController.class);
      mudarTelaCarregarCupons.putExtra("ativacaoCupom", ativacaoCupom);
      startActivity(mudarTelaCarregarCupons);
      finish();
    }
  }

  private void abrirScanner(AtivacaoCupom ativacaoCupom) {
    Intent intent = new Intent(this, ScannerController.class);
    intent.putExtra("ativacaoCupom", ativacaoCupom);
    startActivity(intent);
  }

  /**
   * Camera permission granted opens the scanner, and a permanent denial shows the settings dialog.
   * A plain denial does nothing, so the user can tap again to be asked again.
   */
  public void verificarPermissoesScanner(AtivacaoCupom ativacaoCupom) {
    Dexter.withActivity(this)
        .withPermissions(Manifest.permission.CAMERA)
        .withListener(
            new MultiplePermissionsListener() {
              @Override
              public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                  abrirScanner(ativacaoCupom);
                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                  Util.showSettingsDialog(
                      "Permissões necessárias",
                      "Precisamos de acesso à camera o seu dispositivo para poder escanear o QR-Code."
                          + " Você pode dar acesso através das configurações.",
                      PostosParticipantesController.this);
                }
              }

              @Override
              public void onPermissionRationaleShouldBeShown(
                  List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
              }
            })
        .onSameThread()
        .check();
  }

  /**
   * Location updates arrive here but are ignored; only the value read once in getLocation is used.
   */
  @Override
  public void onLocationChanged(Location location) {}

  @Override
  public void onProviderDisabled(String provider) {}

  @Override
  public void onProviderEnabled(String provider) {}

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {}
}
