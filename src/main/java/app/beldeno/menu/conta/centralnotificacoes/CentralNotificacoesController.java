/*
 * Activity that lists the stored notifications in a swipe-enabled list and keeps that list in step
 * with NotificacaoManager's storage. refreshListView is the single rebuild path: it reloads from
 * storage, gives the list a fresh adapter, restores the scroll offset and toggles the empty-state
 * frame. Tapping a row runs its action through PushUtil, marks it read, saves it and refreshes
 * after 500 ms. Swiping left shows a "Remover" button that deletes the notification through
 * NotificacaoManager and refreshes at once. The notificacoes field is the state shared by these
 * paths, since click positions index into it.
 */
package app.beldeno.menu.conta.centralnotificacoes;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.beldeno.R;
import app.beldeno.managers.NotificacaoManager;
import app.beldeno.notificacoespush.Notificacao;
import app.beldeno.notificacoespush.PushUtil;
import app.beldeno.util.NotificacaoStorage;
import app.beldeno.util.Util;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class CentralNotificacoesController extends AppCompatActivity implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    private SwipeMenuListView listNotificacoes;
    private CentralNotificacoesAdapter adapter;
    private ConstraintLayout frameEmpty;


    /**
     * The list the current adapter was built from. Click and swipe positions index straight into
     * it, so it is only replaced inside refreshListView, just before setAdapter.
     */
    private List<Notificacao> notificacoes;
    /**
     * First visible row and its pixel offset, captured before the adapter is swapped and reapplied
     * afterwards so a refresh does not jump back to the top.
     */
    private int scrollPosition;
    private int scrollTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);
        setContentView(R.layout.central_notificacoes_controller);

        // Starts empty so refreshListView's isEmpty check has a list even when storage returns
        // null.
        notificacoes = new ArrayList<>();

        // Must run before refreshListView, which uses listNotificacoes and frameEmpty.
        initComponentes();

        refreshListView();
    }

    public void fecharCentralNotificacoes(View v) {
        finish();
    }

    private void refreshListView() {
        NotificacaoStorage notificacoesStorage = NotificacaoManager.recuperarNotificacoes(this);
        // On null storage the previous list is kept, so on the first run the empty list shows the
        // empty frame.
        if (notificacoesStorage != null) {
            notificacoes = notificacoesStorage.getNotificacoes();
        }
        if(!notificacoes.isEmpty()) {
            // For example, if row 5 is first on screen and scrolled 30 px above the top, this
            // records position 5 and top -30. With no child view the offset is 0.
            scrollPosition = listNotificacoes.getFirstVisiblePosition();
            View v = listNotificacoes.getChildAt(0);
            scrollTop = (v == null) ? 0 : (v.getTop());

            listNotificacoes.setAdapter(new CentralNotificacoesAdapter(this, notificacoes));

            listNotificacoes.setMenuCreator(configuraMenuExcluir());
            listNotificacoes.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
            listNotificacoes.setOnItemClickListener(this);
            listNotificacoes.setOnMenuItemClickListener(this);
            // Posted so the selection is applied after the list has laid out with the new adapter.
            listNotificacoes.post(new Runnable() {
                @Override
                public void run() {
                    listNotificacoes.setSelectionFromTop(scrollPosition, scrollTop);
                }
            });
            frameEmpty.setVisibility(View.GONE);

        }else {
            // The emptied list gets its own adapter too, so no row of the previous list stays behind.
            listNotificacoes.setAdapter(new CentralNotificacoesAdapter(this, notificacoes));
            frameEmpty.setVisibility(View.VISIBLE);
        }
    }

    private SwipeMenuCreator configuraMenuExcluir() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem itemRemover = new SwipeMenuItem(getApplicationContext());
                itemRemover.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));// tons de vermelho
                // 120 dp is converted to pixels so the button has the same physical width on any
                // screen density.
                itemRemover.setWidth((int) Util.convertDpToPixel(120, CentralNotificacoesController.this));
                itemRemover.setTitle("Remover");
                itemRemover.setTitleSize(16);
                itemRemover.setTitleColor(Color.WHITE);
                menu.addMenuItem(itemRemover);

            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly to notificacoes because the adapter was built from this same
        // list.
        Notificacao notificacao = notificacoes.get(position);
        new PushUtil(notificacao, this, new Handler() , this, null).executaAction();
        // Read state is persisted so the next refresh, which reloads from storage, shows the row
        // with the read layout.
        if (!notificacao.isLida()) {
            notificacao.setLida(true);
            notificacoes.set(notificacoes.indexOf(notificacao), notificacao);
            NotificacaoManager.salvarNotificacao(notificacao, this);
        }

        // The refresh runs 500 ms later on the main thread, after the action has been started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView();
            }
        }, 500);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int i) {
        Notificacao notificacao = notificacoes.get(position);
        NotificacaoManager.removerNotificacao(notificacao, this);
        // Reloads immediately so the removed row disappears. Returning false lets the swipe menu
        // close.
        refreshListView();
        return false;
    }

    private void initComponentes() {
        ((ImageButton)findViewById(R.id.btnFecharCentralNotificacoes)).setOnTouchListener(Util.imgPressClaro());
        ((ImageButton)findViewById(R.id.btnOkCentral)).setOnTouchListener(Util.imgPressEscuro());
        listNotificacoes = (SwipeMenuListView) findViewById(R.id.listCentralNotificacoes);
        frameEmpty = (ConstraintLayout) findViewById(R.id.frameEmptyCentralNotificacoes);

    }

}
