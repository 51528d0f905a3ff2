package com.quanotor.RedirectActivities;

import android.support.v4.app.Fragment;

public class SearchProducts extends Fragment {
}
