/*
 * Supplies the tutorial's four fixed pages and creates each page's fragment on request by
 * position. The constructor fills the list with one null per page so that getItem can store into
 * its slot with set, which throws on an index that does not yet exist.
 */
package app.beldeno.tutorial;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> listaPageFragments;
    private Context context;

    public TutorialPagerAdapter(@NonNull FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        listaPageFragments = new ArrayList<>();

        for (int i=0; i < getCount(); i++) {
            listaPageFragments.add(null);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and overwrites that slot; positions outside 0–3 return
        // null.
        switch (position) {
            case 0: listaPageFragments.set(position, new TutorialFragmentP1()); return listaPageFragments.get(position);
            case 1: listaPageFragments.set(position, new TutorialFragmentP2()); return listaPageFragments.get(position);
            case 2: listaPageFragments.set(position, new TutorialFragmentP3()); return listaPageFragments.get(position);
            case 3: listaPageFragments.set(position, new TutorialFragmentP4()); return listaPageFragments.get(position);
            default: return null;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
