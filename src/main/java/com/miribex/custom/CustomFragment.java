/*
 * An empty support-library Fragment subclass that adds no behaviour of its own.
 */
package com.miribex.custom;

import android.support.v4.app.Fragment;

public class CustomFragment extends Fragment {
}
