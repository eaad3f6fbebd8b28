/*
 * Fragment whose only content is the tutorial_p2 layout, which it hands to Fragment's layout-id
 * constructor.
 */
package app.beldeno.tutorial;

import androidx.fragment.app.Fragment;

import app.beldeno.R;

/**
 * Página 2 do tutorial.
 */
public class TutorialFragmentP2 extends Fragment {

    public TutorialFragmentP2() {
        super(R.layout.tutorial_p2);
    }
}
