/*
 * Fragment whose only content is the tutorial_p1 layout, which it hands to Fragment's layout-id
 * constructor.
 */
package app.beldeno.tutorial;

import androidx.fragment.app.Fragment;

import app.beldeno.R;

/**
 * Página 1 do tutorial.
 */
public class TutorialFragmentP1 extends Fragment {

    public TutorialFragmentP1() {
        super(R.layout.tutorial_p1);
    }
}
