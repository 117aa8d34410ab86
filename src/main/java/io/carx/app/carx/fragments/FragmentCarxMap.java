package io.carx.app.carx.fragments;

import android.support.v4.app.Fragment;

public class FragmentCarxMap extends Fragment {
}
