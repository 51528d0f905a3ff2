/*
 * Empty Fragment, hosted as shake_list_frag for user_shake_record requests.
 */
package com.quanotor.RedirectActivities.LuckyCampaign;

import android.support.v4.app.Fragment;

public class FragShakeList extends Fragment {
}
