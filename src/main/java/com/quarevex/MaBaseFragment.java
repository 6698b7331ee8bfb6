package com.quarevex;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's own fragments (support library). The fragments build their views
 * themselves; this base adds nothing to Fragment yet and keeps them on one parent.
 */
public class MaBaseFragment extends Fragment {
}
