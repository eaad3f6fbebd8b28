/*
 * Fragment whose only content is the tutorial_p4 layout, which it hands to Fragment's layout-id
 * constructor.
 */
package app.beldeno.tutorial;

import androidx.fragment.app.Fragment;

import app.beldeno.R;

/**
 * Página 4 do tutorial.
 */
public class TutorialFragmentP4 extends Fragment {

    public TutorialFragmentP4() {
        super(R.layout.tutorial_p4);
    }
}
