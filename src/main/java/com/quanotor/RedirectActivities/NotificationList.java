package com.quanotor.RedirectActivities;

import android.support.v4.app.Fragment;

public class NotificationList extends Fragment {
}
