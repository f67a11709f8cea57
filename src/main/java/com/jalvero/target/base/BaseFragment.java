package com.jalvero.target.base;

import androidx.fragment.app.Fragment;

/**
 * The fragment that the app's fragments extend.
 */
public class BaseFragment extends Fragment {
}
