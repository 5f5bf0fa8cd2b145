package com.telneria.iptv;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Host fix: Robolectric's own AbsSpinner shadow calls the listener on every setSelection, which a
 * device does only when the selection changes; SpinnerListener's own setSelection would loop. With
 * this empty shadow the framework's code runs.
 */
@Implements(AbsSpinner.class)
public class ShadowRealAbsSpinner extends ShadowAdapterView<SpinnerAdapter> {
}
