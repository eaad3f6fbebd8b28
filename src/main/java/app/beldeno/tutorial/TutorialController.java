/*
 * Four-page tutorial carousel: a ViewPager fed by TutorialPagerAdapter, with a TabLayout linked to
 * it as the page indicator. The activity listens for page changes so it can swap the next button's
 * image and the skip button's background on the last page. Its next and skip handlers either
 * advance one page or close the activity. Opening the screen marks the tour as shown before any
 * page is viewed.
 */
package app.beldeno.tutorial;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.util.Util;

import com.google.android.material.tabs.TabLayout;

public class TutorialController extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPagerTutorial;
    private TabLayout tabLayoutTutorial;
    private ImageButton btnNextTutorial;
    private ImageButton btnPular;
    private TutorialPagerAdapter tutorialPagerAdapter;
    private boolean primeiroAcesso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_controller);

        // Recorded at creation, so leaving through skip or Back still counts as having seen the
        // tour.
        UsuarioManager.setExibiuTour(this, true);
        primeiroAcesso = getIntent().getBooleanExtra("primeiroAcesso", false);
        initComponentes();
        initPager();

    }

    private void initComponentes() {
        viewPagerTutorial = findViewById(R.id.viewPagerTutorial);
        tabLayoutTutorial = findViewById(R.id.tabLayoutTutorial);
        btnNextTutorial = findViewById(R.id.btnNextTutorial);
        btnNextTutorial.setOnTouchListener(Util.imgPressEscuro());
        btnPular = findViewById(R.id.btnPularTour);
        btnPular.setOnTouchListener(Util.criarEfeitoClique());
    }

    private void initPager() {
        tutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), this);

        // The offscreen limit equals the page count, so every page's fragment stays alive while
        // swiping instead of being destroyed and rebuilt.
        viewPagerTutorial.setOffscreenPageLimit(tutorialPagerAdapter.getCount());
        viewPagerTutorial.setAdapter(tutorialPagerAdapter);
        viewPagerTutorial.addOnPageChangeListener(this);

        tabLayoutTutorial.setupWithViewPager(viewPagerTutorial);


        reduceMarginsInTabs(tabLayoutTutorial,2);
    }

    /**
     * Walks the tab strip, which is the TabLayout's first child. Every tab view with margin params
     * gets the given left and right margin in raw pixels plus a 6dp padding on all sides; at a
     * density of 2.0 that padding is 12 px. If the first child is not a ViewGroup, the tabs are
     * left untouched.
     */
    public void reduceMarginsInTabs(TabLayout tabLayout, int marginOffset) {
        int padding = (int) (6 * getResources().getDisplayMetrics().density);

        View tabStrip = tabLayout.getChildAt(0);
        if(tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            for (int i = 0; i < tabStripGroup.getChildCount(); i++) {
                View tabView = tabStripGroup.getChildAt(i);
                // setting custom margin between tabs
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                    layoutParams.leftMargin = marginOffset;
                    layoutParams.rightMargin = marginOffset;
                    tabView.setPadding(padding, padding, padding, padding);
                }
            }

            tabLayout.requestLayout();

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Index count-1, page 3 of 0–3, is the last page: the next button becomes the start image
        // and the skip button turns white. Any other page restores the arrow image and a
        // transparent background.
        if (position == tutorialPagerAdapter.getCount()-1) {
            btnNextTutorial.setImageResource(R.drawable.btn_comecar_sem_arrow);
            btnPular.setBackgroundColor(ContextCompat.getColor(this, R.color.branco));
        } else {
            btnNextTutorial.setImageResource(R.drawable.btn_avancar);
            btnPular.setBackgroundColor(ContextCompat.getColor(this, R.color.transparente));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Takes a View so it can serve as a click handler. On the last page it closes the tutorial;
     * otherwise it moves one page forward, which makes onPageSelected update the buttons.
     */
    public void nextClick(View view) {
        if (viewPagerTutorial.getCurrentItem() == tutorialPagerAdapter.getCount()-1) {
            finish();
        } else {
            viewPagerTutorial.setCurrentItem(viewPagerTutorial.getCurrentItem()+1);
        }
    }

    public void pular(View view) {
        finish();
    }
}
