package com.quanotor.RedirectActivities.LuckyCampaign;

import android.support.v7.app.AppCompatActivity;

public class LuckyMomentList extends AppCompatActivity {
}
