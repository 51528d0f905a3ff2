/*
 * Empty support-library Fragment, hosted under frag_timeline for timeline_intent requests.
 */
package com.quanotor.FragmentActivity;

import android.support.v4.app.Fragment;

public class TimelineFrag extends Fragment {
}
