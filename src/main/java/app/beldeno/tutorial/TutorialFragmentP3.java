/*
 * Fragment whose only content is the tutorial_p3 layout, which it hands to Fragment's layout-id
 * constructor.
 */
package app.beldeno.tutorial;

import androidx.fragment.app.Fragment;

import app.beldeno.R;

/**
 * Página 3 do tutorial.
 */
public class TutorialFragmentP3 extends Fragment {

    public TutorialFragmentP3() {
        super(R.layout.tutorial_p3);
    }
}
