/*
 * Hosts one of several screens in a single fragment container, chosen by a type string in the
 * launching intent's extras. onCreate first copies the extras that the chosen type needs into
 * fields, then sets the status bar colour. Only on a fresh start does it build the fragment, hand
 * it those values as arguments and add it under a fixed tag. The TYPE_ constants are the values
 * callers put under INTENT_DATA_TYPE, and the TAG_ constants name the added fragment in the
 * fragment manager. With no type in the extras, the lucky campaign list is shown.
 */
package com.quanotor.RedirectActivities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.quanotor.FragmentActivity.FragmentLocate;
import com.quanotor.FragmentActivity.TimelineFrag;
import com.quanotor.MainActivity;
import com.quanotor.PublicClassCall.StatusBarCustom;
import com.quanotor.R;
import com.quanotor.RedirectActivities.LuckyCampaign.FragShakeList;
import com.quanotor.RedirectActivities.LuckyCampaign.LuckyCampaignList;

public class IntentFragActivity extends AppCompatActivity {

    /**
     * Read from INTENT_DATA_TYPE; stays null when the intent has no extras or no such key, which
     * makes onCreate fall back to the campaign list.
     */
    String data_type;

    // ALL FRAGMENT

    // SEARCH FRAGMENT
    public static final String INTENT_DATA_TYPE = "data_type";
    /**
     * INTENT_DATA_TYPE is the extras key whose value must equal one of the TYPE_ strings; each
     * TYPE_ value picks one fragment, which is added under the matching TAG_ string.
     */
    public static final String TYPE_SEARCH_PRO = "search_pro_intent";
    public static final String TAG_FRAG_SEARCH_PRO = "frag_search_product";
    /**
     * Search text copied from the "intent_query" extra and handed to the search fragment under the
     * same key.
     */
    String query_from_intent;

    // RECORD FRAGMENT
    public static final String TYPE_RECORD_LIST = "record_list_intent";
    public static final String TAG_FRAG_RECORD = "frag_record";
    /**
     * Read with Bundle.getInt, so it is 0 when the "record_list" extra is absent; both record
     * values are always forwarded to the record fragment, even when 0 or null.
     */
    int list_mode;
    String record_mode_title;

    // TIMELINE FRAGMENT
    public static final String TYPE_TIMELINE = "timeline_intent";
    public static final String TAG_FRAG_TIMELINE = "frag_timeline";

    // LOCATION FRAGMENT
    public static final String TYPE_LOCATION = "location_intent";
    public static final String TAG_FRAG_LOCATION = "frag_location";

    // NOTIFICATION FRAGMENT
    public static final String TAG_FRAG_NOTIFICATION = "frag_notification";
    public static final String TYPE_NOTIFICATION = "notification_intent";

    // LATEST NEWS FRAGMENT
    public static final String TAG_FRAG_NEWS_LIST = "frag_latest_news_list";
    public static final String TYPE_LATEST_NEWS = "latest_news_intent";

    // LUCKY CAMPAGIN LIST FRAGMENT
    public static final String TYPE_FRAG_CAM_LIST = "shake_cam_list";
    public static final String TAG_FRAG_LUCKY_CAM_LIST = "lucky_frag";


    // LUCKY CAMPAGIN RECORD LIST
    public static final String TYPE_FRAG_SHAKE_RECORD = "shake_record";
    /**
     * The shake record type reuses the campaign list fragment, but under this separate tag.
     */
    public static final String TAG_FRAG_LUCKY_CAM_RECORDS_LIST = "shake_frag";

    // SHAKE LIST FRAGMENT
    public static final String TYPE_USER_SHAKE_RECORD_LIST = "user_shake_record";
    public static final String INTENT_CAM_ID_FOR_SHAKE_RECORD = "intent_shake_record";
    public static final String INTENT_CAM_TITLE_FOR_SHAKE_RECORD = "intent_cam_title_for_record_list";
    public static final String TAG_FRAG_USER_RECORDS_LIST = "shake_list_frag";
    /**
     * Campaign id and title for the user shake record list; they are forwarded to FragShakeList
     * under different keys than the ones they arrive with.
     */
    String cam_id;
    String cam_title;

    // USER CONTACT US PAGE
    public static final String TYPE_USER_CONTACT_US = "contact_us";
    public static final String TAG_FRAG_CONTACT_US = "frag_contact_us";
    /**
     * These defaults matter: the contact page keeps mode 0 and an empty branch id unless the
     * intent carries intent_mode 1, and the location type reuses this field for its own
     * intent_mode.
     */
    int contact_us_intent_mode = 0;
    String branch_id_value = "";

    Bundle bundle;

    /**
     * Created only when a fragment is to be added, so both stay null after a recreation.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    StatusBarCustom sbCustom;
    String color_string;
    /**
     * Optional colour extra; used for the status bar only when MainActivity.theme_color is null,
     * and passed on to the shake list fragment.
     */
    public static final String INTENT_COLOR_CODE = "color_intent";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);

        // Extras are copied into fields before any fragment is built, because the second switch
        // reads only these fields.
        bundle = getIntent().getExtras();
        if(bundle != null){
            data_type = bundle.getString(INTENT_DATA_TYPE);
            if(data_type != null){
                // Only types that need extra values appear here; timeline, notification, news and
                // both campaign list types read nothing more.
                switch (data_type){

                    // SEARCH PRODUCTS
                    case TYPE_SEARCH_PRO:
                        query_from_intent = bundle.getString("intent_query");
                        break;

                    // RECORDS LIST
                    case TYPE_RECORD_LIST:
                        list_mode = bundle.getInt("record_list");
                        record_mode_title = bundle.getString("record_title");
                        break;

                    case TYPE_LOCATION:
                        contact_us_intent_mode = bundle.getInt("intent_mode");
                        break;

                    case TYPE_USER_SHAKE_RECORD_LIST:
                        cam_id = bundle.getString(INTENT_CAM_ID_FOR_SHAKE_RECORD);
                        cam_title = bundle.getString(INTENT_CAM_TITLE_FOR_SHAKE_RECORD);
                        break;

                    case TYPE_USER_CONTACT_US:
                        // The branch id is read only when intent_mode is 1; for any other value,
                        // say 2, the mode stays 0 and the branch id stays empty, so the contact
                        // fragment later gets no arguments.
                        if(bundle.getInt("intent_mode") == 1){
                            contact_us_intent_mode = bundle.getInt("intent_mode");
                            branch_id_value = bundle.getString("branch_id_intent");
                        }
                        break;

                }
            }
            if(bundle.containsKey(INTENT_COLOR_CODE)){
                color_string = bundle.getString(INTENT_COLOR_CODE);
            }
        }

        // STATUS BAR
        if(MainActivity.theme_color!=null){
            // Taken whenever MainActivity.theme_color is set, ignoring any intent colour; the else
            // branch uses the intent colour only if it is not blank, so with neither, sbCustom
            // stays null.
            sbCustom = new StatusBarCustom(IntentFragActivity.this);
        }else{
            if(color_string != null && !color_string.trim().isEmpty()){
                sbCustom = new StatusBarCustom(IntentFragActivity.this, color_string);
            }
        }

        // START FRAGMENT
        // A recreated activity gets its fragment back from the saved state, so none is added again.
        if(savedInstanceState != null)
            return;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Shared argument bundle, used only by the search and record cases.
        Bundle send = new Bundle();

        if(data_type != null){
            switch (data_type){

                case TYPE_SEARCH_PRO:
                    SearchProducts frag_search_pro = new SearchProducts();
                    // Without a query the search fragment gets no arguments at all, rather than an
                    // empty bundle.
                    if(query_from_intent!=null){
                        send.putString("intent_query", query_from_intent);
                        frag_search_pro.setArguments(send);
                    }
                    fragmentTransaction.add(R.id.layout_fragment, frag_search_pro, TAG_FRAG_SEARCH_PRO);
                    fragmentTransaction.commit();
                    // commit only schedules the transaction, so the visibility hint is set before
                    // the fragment is attached; every case repeats this add, commit, hint order.
                    frag_search_pro.setUserVisibleHint(true);
                    break;

                case TYPE_RECORD_LIST:
                    send.putInt("record_list", list_mode);
                    send.putString("record_title", record_mode_title);
                    RecordGetListPage frag_record_list_page = new RecordGetListPage();
                    frag_record_list_page.setArguments(send);
                    fragmentTransaction.add(R.id.layout_fragment, frag_record_list_page, TAG_FRAG_RECORD);
                    fragmentTransaction.commit();
                    frag_record_list_page.setUserVisibleHint(true);
                    break;

                case TYPE_TIMELINE:
                    TimelineFrag frag_timeline = new TimelineFrag();
                    fragmentTransaction.add(R.id.layout_fragment, frag_timeline, TAG_FRAG_TIMELINE);
                    fragmentTransaction.commit();
                    frag_timeline.setUserVisibleHint(true);
                    break;

                case TYPE_LOCATION:
                    FragmentLocate frag_location = new FragmentLocate();
                    // Only mode 1 is forwarded; for 0 or any other value the location fragment
                    // gets no arguments.
                    if(contact_us_intent_mode == 1){
                        Bundle bundle_mode = new Bundle();
                        bundle_mode.putInt("intent_mode", 1);
                        frag_location.setArguments(bundle_mode);
                    }
                    fragmentTransaction.add(R.id.layout_fragment, frag_location, TAG_FRAG_LOCATION);
                    fragmentTransaction.commit();
                    frag_location.setUserVisibleHint(true);
                    break;

                case TYPE_NOTIFICATION:
                    NotificationList frag_notification = new NotificationList();
                    fragmentTransaction.add(R.id.layout_fragment, frag_notification, TAG_FRAG_NOTIFICATION);
                    fragmentTransaction.commit();
                    frag_notification.setUserVisibleHint(true);
                    break;

                case TYPE_LATEST_NEWS:
                    NativeNewsList frag_latest_news_list = new NativeNewsList();
                    fragmentTransaction.add(R.id.layout_fragment, frag_latest_news_list, TAG_FRAG_NEWS_LIST);
                    fragmentTransaction.commit();
                    frag_latest_news_list.setUserVisibleHint(true);
                    break;

                case TYPE_FRAG_CAM_LIST:
                    LuckyCampaignList frag_lucky_camagin_list= new LuckyCampaignList();
                    fragmentTransaction.add(R.id.layout_fragment, frag_lucky_camagin_list, TAG_FRAG_LUCKY_CAM_LIST);
                    fragmentTransaction.commit();
                    frag_lucky_camagin_list.setUserVisibleHint(true);
                    break;

                case TYPE_FRAG_SHAKE_RECORD:
                    LuckyCampaignList frag_lucky_camagin_record= new LuckyCampaignList();
                    Bundle shake = new Bundle();
                    // This INTENT_SHAKE_MODE argument is what sets this instance apart from the
                    // plain campaign list case.
                    shake.putString(LuckyCampaignList.INTENT_SHAKE_MODE, TYPE_FRAG_SHAKE_RECORD);
                    frag_lucky_camagin_record.setArguments(shake);
                    fragmentTransaction.add(R.id.layout_fragment, frag_lucky_camagin_record, TAG_FRAG_LUCKY_CAM_RECORDS_LIST);
                    fragmentTransaction.commit();
                    frag_lucky_camagin_record.setUserVisibleHint(true);
                    break;

                case TYPE_USER_SHAKE_RECORD_LIST:
                    FragShakeList frag_shake_list = new FragShakeList();
                    Bundle send_shake_data = new Bundle();
                    send_shake_data.putString("intent_shake", cam_id);
                    send_shake_data.putString("intent_record_cam_title", cam_title);
                    // May be null when the intent had no colour extra.
                    send_shake_data.putString("theme_color", this.color_string);
                    frag_shake_list.setArguments(send_shake_data);
                    fragmentTransaction.add(R.id.layout_fragment, frag_shake_list, TAG_FRAG_USER_RECORDS_LIST);
                    fragmentTransaction.commit();
                    frag_shake_list.setUserVisibleHint(true);
                    break;

                case TYPE_USER_CONTACT_US:
                    ContactUsNative frag_contact_us = new ContactUsNative();
                    // A non-empty branch id exists only after the mode 1 branch above, so this
                    // check also implies mode 1.
                    if(!branch_id_value.trim().isEmpty()){
                        Bundle bundle_mode = new Bundle();
                        bundle_mode.putString("branch_id_intent", branch_id_value);
                        bundle_mode.putInt("intent_mode", 1);
                        frag_contact_us.setArguments(bundle_mode);
                    }
                    fragmentTransaction.add(R.id.layout_fragment, frag_contact_us, TAG_FRAG_CONTACT_US);
                    fragmentTransaction.commit();
                    frag_contact_us.setUserVisibleHint(true);
                    break;
            }
        }else{
            // Reached when the intent has no extras or no data type; an unknown data type instead
            // matches no case above and adds no fragment.
            LuckyCampaignList frag_lucky_camagin_list= new LuckyCampaignList();
            fragmentTransaction.add(R.id.layout_fragment, frag_lucky_camagin_list, TAG_FRAG_LUCKY_CAM_LIST);
            fragmentTransaction.commit();
            frag_lucky_camagin_list.setUserVisibleHint(true);
        }
    }
}
