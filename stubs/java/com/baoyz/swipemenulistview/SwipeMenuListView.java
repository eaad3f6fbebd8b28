// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView: a ListView whose rows get, beside their
// content, a menu built by the SwipeMenuCreator. Swiping a row in the set direction shows its menu (a
// swipe the other way hides it); a click on a menu item calls OnMenuItemClickListener with the row
// position and the item index, and the menu closes unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
    /**
     * The library also defines DIRECTION_RIGHT as -1; only this one exists in this stub.
     */
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direcao = DIRECTION_LEFT;
    private int linhaAberta = -1;
    private float xInicial, yInicial;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeDirection(int direcao) {
        this.direcao = direcao;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        linhaAberta = -1;
        super.setAdapter(adapter == null ? null : new Adaptador(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            xInicial = ev.getX();
            yInicial = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - xInicial;
            if (Math.abs(dx) > 2 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - yInicial)) {
                abrirMenu(dx * direcao < 0 ? pointToPosition((int) xInicial, (int) yInicial) : -1);
                // The swipe is not a click on the row.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void abrirMenu(int posicao) {
        linhaAberta = posicao;
        for (int i = 0; i < getChildCount(); i++) {
            View menu = ((ViewGroup) getChildAt(i)).getChildAt(1);
            menu.setVisibility(getFirstVisiblePosition() + i == posicao ? VISIBLE : GONE);
        }
    }

    /** Wraps each row of the caller's adapter as [content | menu]. */
    private class Adaptador extends BaseAdapter {
        private final ListAdapter adapter;

        Adaptador(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int posicao, View convertView, ViewGroup parent) {
            LinearLayout linha = (LinearLayout) convertView;
            View conteudoAntigo = null;
            if (linha == null) {
                linha = new LinearLayout(getContext());
            } else {
                conteudoAntigo = linha.getChildAt(0);
                linha.removeAllViews();
            }
            View conteudo = adapter.getView(posicao, conteudoAntigo, parent);
            ViewGroup.LayoutParams lp = conteudo.getLayoutParams();
            linha.addView(conteudo, new LinearLayout.LayoutParams(0,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
            linha.addView(criarMenu(posicao), LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            return linha;
        }

        private View criarMenu(int posicao) {
            // The creator runs on every getView and the menu carries no view type, whereas the
            // library builds a menu only for a new row and gives it the row's view type.
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null)
                menuCreator.create(menu);
            LinearLayout vista = new LinearLayout(getContext());
            for (int i = 0; i < menu.itens.size(); i++) {
                SwipeMenuItem item = menu.itens.get(i);
                TextView botao = new TextView(getContext());
                botao.setText(item.title);
                botao.setTextSize(item.titleSize);
                botao.setTextColor(item.titleColor);
                botao.setBackground(item.background);
                botao.setGravity(Gravity.CENTER);
                final int indice = i;
                botao.setOnClickListener(v -> {
                    if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(posicao, menu, indice))
                        abrirMenu(-1);
                });
                vista.addView(botao, item.width, LayoutParams.MATCH_PARENT);
            }
            vista.setVisibility(posicao == linhaAberta ? VISIBLE : GONE);
            return vista;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int posicao) {
            return adapter.getItem(posicao);
        }

        @Override
        public long getItemId(int posicao) {
            return adapter.getItemId(posicao);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int posicao) {
            return adapter.getItemViewType(posicao);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
