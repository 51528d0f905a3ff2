/*
 * Shows a paged list of lucky campaigns from a merchant API, in a prize mode or a shake-record
 * mode chosen by the fragment arguments. Loading starts only once the fragment is both visible and
 * has a view. GetSettingTask fetches the theme colour and member status, then starts
 * LuckyCampListTask for page 1, and ScrollMore requests later pages as the list nears its end. Row
 * taps and the login icon open other screens only when member status is not "0"; otherwise a
 * bottom-sheet form opens and UpdateMemberTask posts its fields. A draggable prize icon snaps to a
 * screen edge and opens a moment list when tapped.
 */
package com.quanotor.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotor.Helper.CheckNetworkStatus;
import com.quanotor.Helper.FontManager;
import com.quanotor.Helper.MCrypt;
import com.quanotor.MainActivity;
import com.quanotor.R;
import com.quanotor.RedirectActivities.IntentFragActivity;
import com.quanotor.RedirectActivities.LuckyCampaign.LCAdapter.LuckyCampaignListAdapter;
import com.quanotor.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, touch, refresh and adapter listener, so each handler compares the
 * incoming view or id against the fields bound in onCreateView.
 */
public class LuckyCampaignList extends Fragment implements View.OnClickListener,
        LuckyCampaignListAdapter.onCampaignClick, LuckyCampaignListAdapter.OnLoadMoreListener, View.OnTouchListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach and used for every toast, intent, font lookup and the adapter, so the
     * fragment must be attached before onCreateView runs.
     */
    Context context;
    SwipeRefreshLayout layout_refresh;
    ProgressBar progressBar_loading;
    RecyclerView recyclerView_item_list;
    LinearLayoutManager llManager;
    RelativeLayout layout_disconnected, layout_header_menu, layout_no_data;
    Button button_retry, button_submit;

    TextView textView_login, textView_font_sign, textView_data_plain, textView_back_action,
            textView_bar_title, textView_close;

    /**
     * Display size in pixels, read once in onCreateView; onTouch uses it to bound dragging and to
     * choose the edge the prize icon snaps to.
     */
    int SCREEN_HEIGHT, SCREEN_WIDTH;

    ImageView imageView_prize, imageView_more_menu;

    Handler handler;

    /**
     * Backing list handed to the adapter; while a later page is fetched, a null entry at the end
     * stands for the load-more footer.
     */
    ArrayList<HashMap<String, String>> luckyCampaignList;
    LuckyCampaignListAdapter lclAdapter;

    // Set manual font
    Typeface typeface, typefaceIco;

    /**
     * Argument key whose presence alone switches to shake-record mode; its value is not read.
     */
    public static final String INTENT_SHAKE_MODE = "intent_shake_mode";
    /**
     * Argument key whose string value is kept in intent_mode; any non-null value hides the back
     * action.
     */
    public static final String INTENT_LOAD_SHAKE_MODE = "load_shake_mode";
    // Checking
    boolean isInShakeMode = false, isFirstLoaded = true;
    String intent_mode;
    /**
     * Both flags must be true before onLoadMainContent runs, so the first load waits for whichever
     * comes last, view creation or visibility; onDestroyView clears both so a recreated view loads
     * again once it is seen.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    // Pagination
    int loadPage = 1;
    /**
     * isPageContinueLoaded gates ScrollMore and turns false after an empty body or a failed
     * request; restartMode tells LuckyCampListTask to clear the list and show the full-screen
     * spinner (true) or to append a footer row (false).
     */
    boolean isPageContinueLoaded = true, restartMode = false;

    // Bottom sheet
    private BottomSheetDialog dialog;
    /**
     * Taken from the parent of the sheet's content view, which exists only after setContentView,
     * so the order of those calls in onCreateView matters.
     */
    BottomSheetBehavior bsBehavior;
    View bottomSheetView;
    /**
     * Bottom-sheet form fields; their trimmed text becomes the name, email, handphone and address
     * parameters of UpdateMemberTask.
     */
    EditText editText_participant_name, editText_participant_email,
            editText_participant_phone_number, editText_participant_address;
    ProgressBar progressBar_update_info;

    // default theme
    String color = "", member_status = "0";

    // Fling the view
    int dX, dY, boundaryX, boundaryY, action_figure;
    /**
     * Built with SingleTapConfirm so that onTouch can tell a tap on the prize icon from a drag.
     */
    GestureDetector gestureDetector;
    /**
     * Spinner inside the last tapped list row, found by tag in onItemClick; hidden again when the
     * sheet closes or the opened screen returns.
     */
    public ProgressBar progress_bar_processing;

    // Error handling
    public static final String TAG_ERRORS = "errors";

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    /**
     * Reacts only the first time the page becomes visible; later changes are ignored until
     * onDestroyView resets mUserSeen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    /**
     * Runs after onCreateView has bound every view, so a load started from here finds the layouts
     * and listeners in place.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Called from both callbacks so the load starts from whichever of them arrives second.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    /**
     * The first load goes through onGenerateView without touching loadPage or restartMode, so the
     * first page request appends rather than clears.
     */
    void onLoadMainContent() {
        onGenerateView();
    }

    /**
     * Binds views, chooses the mode from the arguments, builds the bottom-sheet form and registers
     * listeners; no request starts here, because loading waits for tryViewCreatedFirstSight.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.plain_list, container, false);

        // catching the intent data (if got)
        Bundle extras = getArguments();
        // With no arguments the fragment stays in prize mode and the back action stays visible.
        if (extras != null) {
            // get data via the key
            if (extras.containsKey(INTENT_SHAKE_MODE)) {
                isInShakeMode = true;
            }
            if (extras.containsKey(INTENT_LOAD_SHAKE_MODE)) {
                intent_mode = getArguments().getString(INTENT_LOAD_SHAKE_MODE);
            }
        }

        progressBar_loading = view.
                findViewById(R.id.progressBar_loading);
        layout_disconnected = view.
                findViewById(R.id.layout_disconnected);
        button_retry = view.
                findViewById(R.id.button_retry);
        layout_header_menu = view.
                findViewById(R.id.layout_header_menu);
        textView_back_action = view.
                findViewById(R.id.textView_back_action);
        textView_bar_title = view.
                findViewById(R.id.textView_bar_title);
        imageView_more_menu = view.
                findViewById(R.id.imageView_more_menu);
        textView_login = view.
                findViewById(R.id.textView_login);
        layout_no_data = view.
                findViewById(R.id.layout_no_data);
        textView_font_sign = view.
                findViewById(R.id.textView_font_sign);
        textView_data_plain = view.
                findViewById(R.id.textView_data_plain);
        imageView_prize = view.
                findViewById(R.id.imageView_prize);
        layout_refresh = view.
                findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.
                findViewById(R.id.recyclerView_item_list);
        // Setting for load more item (Pagination)
        llManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        // ScrollMore, onPause and onClick read visible positions from this same manager, so
        // replacing it means updating those reads too.
        recyclerView_item_list.setLayoutManager(llManager);
        // Set the pull to refresh color
        layout_refresh.setColorSchemeColors(Color.RED,
                Color.RED, Color.RED, Color.RED);
        layout_refresh.setOnRefreshListener(this);

        // Getting the screen size
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

        // Setting Font type
        typeface = FontManager.getTypeface(context,
                "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context,
                "icofont.ttf");

        textView_back_action.setTypeface(typeface);
        textView_login.setTypeface(typeface);
        textView_font_sign.setText(getResources().
                getString(R.string.fa_black_board_ico));
        textView_font_sign.setTypeface(typefaceIco);
        // Text shown by layout_no_data when a load yields no campaigns.
        textView_data_plain.setText(getResources().getString(R.string.no_campaign_list));
        // Control page layout
        if (!isInShakeMode) {
            // Prize mode shows the login icon and the draggable prize icon; shake-record mode
            // hides both and uses the record title.
            textView_login.setVisibility(View.VISIBLE);
            imageView_more_menu.setVisibility(View.GONE);
            textView_bar_title.setText(getResources().getString(
                    R.string.shake_campaign_title));
            imageView_prize.setVisibility(View.VISIBLE);
        } else {
            textView_login.setVisibility(View.GONE);
            imageView_more_menu.setVisibility(View.INVISIBLE);
            textView_bar_title.setText(getResources().getString(
                    R.string.shake_record_text));
            imageView_prize.setVisibility(View.GONE);
        }

        // Must exist before any task runs, because LuckyCampListTask reads and appends to it in
        // onPreExecute and onPostExecute.
        luckyCampaignList = new ArrayList<>();
        // Bottom sheet area
        bottomSheetView = getLayoutInflater().inflate(R.layout.dialog_fill_personal_info, null);
        // One dialog is built per view and reused by every dialog.show() call in onClick and
        // onItemClick.
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(bottomSheetView);

        bsBehavior = BottomSheetBehavior.from((View)bottomSheetView.getParent());

        // These views are looked up through the dialog, not the fragment view, because they live
        // in the inflated bottom-sheet layout.
        textView_close = dialog.findViewById(R.id.textView_close);
        editText_participant_name = dialog.findViewById(R.id.editText_participant_name);
        editText_participant_email = dialog.findViewById(R.id.editText_participant_email);
        editText_participant_phone_number = dialog.findViewById(R.id.editText_participant_phone_number);
        editText_participant_address = dialog.findViewById(R.id.editText_participant_address);
        button_submit = dialog.findViewById(R.id.button_submit);
        progressBar_update_info = dialog.findViewById(R.id.progressBar_update_info);

        textView_close.setTypeface(typefaceIco);
        // Make the bottom sheet fully expanded
        bsBehavior.setPeekHeight(context.getResources().
                getDisplayMetrics().heightPixels);

        gestureDetector = new GestureDetector(getActivity(), new SingleTapConfirm());

        // Hide the back action button
        if (intent_mode != null) {
            // Any value for INTENT_LOAD_SHAKE_MODE hides the back arrow; INVISIBLE keeps its
            // space, so the header layout does not shift.
            textView_back_action.setVisibility(View.INVISIBLE);
        }

        // Listener for the bottom sheet (to prevent progress bar process)
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
                new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet away hides it; dismissing the dialog and the row spinner here
                // matches what the close icon does in onClick.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dialog.dismiss();
                    // set progress bar to invisible as well
                    if (progress_bar_processing != null) {
                        if (progress_bar_processing.getVisibility() == View.VISIBLE) {
                            progress_bar_processing.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };
        bsBehavior.setBottomSheetCallback(bottomSheetCallback);

        // Click Listener
        textView_login.setOnClickListener(this);
        textView_close.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        button_submit.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        // Only the prize icon gets this listener; onTouch returns false for any other view.
        imageView_prize.setOnTouchListener(this);

        // Fades the prize icon while the list is dragged and restores it when scrolling stops.
        recyclerView_item_list.addOnScrollListener(new CustomScrollListener());

        // Each of the four watchers switches its field to regular sans-serif once it holds text
        // and back to the light face when emptied; the other two methods are required by
        // TextWatcher and do nothing.
        editText_participant_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    editText_participant_name.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                } else {
                    editText_participant_name.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }
            }
        });

        editText_participant_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    editText_participant_email.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                } else {
                    editText_participant_email.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }
            }
        });

        editText_participant_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    editText_participant_phone_number.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                } else {
                    editText_participant_phone_number.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }
            }
        });

        editText_participant_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    editText_participant_address.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                } else {
                    editText_participant_address.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }
            }
        });
        return view;
    }

    /**
     * Keeps the pull indicator up for a fixed 2000 ms, then hides it and reloads from page 1;
     * during the reload itself the spinner is progressBar_loading, not this indicator.
     */
    @Override
    public void onRefresh() {
        // Show the refreshing state
        layout_refresh.setRefreshing(true);
        // Introduce a delay to complete refreshing
        // by the time two seconds (2000ms)
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_refresh.setRefreshing(false);
                // Reload the list
                onRestartAction();
            }
        }, 2000);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Compared by id so that only touches on the prize icon are handled.
        if (view.getId() == imageView_prize.getId()) {
            // A confirmed single tap snaps the icon to the nearer edge and opens LuckyMomentList
            // with the current theme colour; boundaryX comes from the last ACTION_MOVE and stays 0
            // until one has happened.
            if (gestureDetector.onTouchEvent(motionEvent)) {
                // Snap the prize icon to the nearest side
                if (view.getX() >= (SCREEN_WIDTH / 2)) {
                    view.setX(boundaryX);
                } else {
                    view.setX(1);
                }
                Intent intent_moment = new Intent(context, LuckyMomentList.class);
                intent_moment.putExtra("theme_color", color);
                startActivity(intent_moment);
                return true;
            } else {
                switch (motionEvent.getActionMasked()) {
                    // Stores the gap between the icon's position and the finger's raw screen
                    // position, so rawX + dX keeps the same grab point while moving; e.g. an icon
                    // at X 900 touched at raw X 930 gives dX = -30.
                    case MotionEvent.ACTION_DOWN:
                        // Calculate the X and Y coordinates of the view.
                        dX = (int) view.getX() - (int) motionEvent.getRawX();
                        dY = (int) view.getY() - (int) motionEvent.getRawY();
                        // action_figure records the last phase: 0 on down, 2 on move, 1 on up.
                        action_figure = 0;
                        break;
                    // Limits are recomputed from the icon size on each move; e.g. width 1080 with
                    // a 120 px icon gives boundaryX 960, and height 1920 with a 120 px icon allows
                    // Y only below 1800 - 0.18*1920 = 1454.4. Each axis moves only while its new
                    // value is strictly inside its range, so one axis can stop at an edge while
                    // the other still follows the finger.
                    case MotionEvent.ACTION_MOVE:
                        // calculate the boundary
                        boundaryX = SCREEN_WIDTH - view.getWidth();
                        boundaryY = SCREEN_HEIGHT - view.getHeight();
                        // Applying boundary for image view
                        if ((motionEvent.getRawX() + dX) > 0
                                && ((motionEvent.getRawX() + dX) < (boundaryX))) {
                            view.setX((int) motionEvent.getRawX() + dX);
                        }
                        if ((motionEvent.getRawY() + dY) > 0
                                && (motionEvent.getRawY() + dY)
                                < (boundaryY - (0.18 * SCREEN_HEIGHT))) {
                            view.setY((int) motionEvent.getRawY() + dY);
                        }
                        action_figure = 2;
                        break;
                    // On release the icon snaps to the nearer side: with width 1080, an icon at X
                    // 600 goes to boundaryX and one at X 500 goes to X 1.
                    case MotionEvent.ACTION_UP:                    //finger removed from the view
                        if (view.getX() >= (SCREEN_WIDTH / 2)) {
                            view.setX(boundaryX);
                        } else {
                            view.setX(1);
                        }
                        action_figure = 1;
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == textView_login) {
            // MainActivity.member_status, when not null, wins over the value GetSettingTask
            // stored; "0" opens the bottom-sheet form, and any other value opens UpdateInfo.
            if (MainActivity.member_status != null) {
                if (MainActivity.member_status.equals("0")) {
                    dialog.show();
                } else {
                    onIntentUpdateInfo();
                    // Saved so that the reload onResume starts on return can scroll back to this
                    // row.
                    clicked_position = llManager.findFirstVisibleItemPosition();
                }
            } else {
                if (member_status.equals("0")) {
                    dialog.show();
                } else {
                    onIntentUpdateInfo();
                    clicked_position = llManager.findFirstVisibleItemPosition();
                }
            }

        } else if (view == textView_close) {
            dialog.dismiss();
            // set progress bar to invisible as well
            if (progress_bar_processing != null) {
                if (progress_bar_processing.getVisibility() == View.VISIBLE) {
                    progress_bar_processing.setVisibility(View.GONE);
                }
            }
        } else if (view == textView_back_action) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (view == button_submit) {
            // The request runs only when a company id is set, otherwise the connection toast
            // shows; the arguments are the endpoint followed by the four trimmed form values, in
            // the order UpdateMemberTask reads them.
            if (UniversalVariable.company_id != null) {
                new UpdateMemberTask().execute(
                        UniversalVariable.api_base_url + "/customer/native_api/v2/merchant/" +
                                UniversalVariable.company_id +
                                "/shake_campaign/member/update",
                        editText_participant_name.getText().toString().trim(),
                        editText_participant_email.getText().toString().trim(),
                        editText_participant_phone_number.getText().toString().trim(),
                        editText_participant_address.getText().toString().trim());
            } else {
                Toast.makeText(context, getResources().
                        getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }

        } else if (view == button_retry) {
            // Retry from the disconnected layout follows the same path as pull-to-refresh and
            // reloads from page 1.
            onRestartAction();
        }
    }

    /**
     * Passes the theme colour from the settings response, which is "" until GetSettingTask
     * succeeds.
     */
    void onIntentUpdateInfo() {
        Intent intent_update_info = new Intent(context, UpdateInfo.class);
        intent_update_info.putExtra("theme_color", color);
        startActivity(intent_update_info);
    }

    /**
     * Called once, when the adapter is first created, so that row taps reach onItemClick and
     * end-of-list events reach ScrollMore.
     */
    private void onSetClickItemAction(LuckyCampaignListAdapter adapter) {
        // Set interface handle the on click event
        adapter.onSetItemClickListener(this);
        // Set interface handle the on scroll event
        adapter.setOnLoadMoreListener(this);
    }

    /**
     * In prize mode, every resume after the first reloads from page 1, so the list is fetched
     * again after returning from another screen; the first resume is skipped because
     * tryViewCreatedFirstSight starts the initial load. Shake-record mode does not reload here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // reload the data when returning to the campaign list
        if (!isInShakeMode) {
            if (!isFirstLoaded) {
                onRestartAction();
            } else {
                isFirstLoaded = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers the top visible row so the reload started in onResume can scroll back to it.
        clicked_position = llManager.findFirstVisibleItemPosition();
    }

    /**
     * Resets paging to page 1 and sets restartMode, so the next LuckyCampListTask clears the list
     * and shows the full-screen spinner before refilling it.
     */
    public void onRestartAction() {
        restartMode = true;
        loadPage = 1;
        // load the general setting data
        onGenerateView();
    }

    /**
     * Checks connectivity, brings back the list layout if the offline view was showing, and starts
     * GetSettingTask, which in turn starts the page-1 list request; when offline, only the
     * disconnected layout and a toast appear.
     */
    private void onGenerateView() {
        // Start the main process
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            // Show or hide layouts
            if (layout_disconnected.getVisibility() == View.VISIBLE) {
                layout_disconnected.setVisibility(View.GONE);
            }
            if (layout_refresh.getVisibility() == View.GONE) {
                layout_refresh.setVisibility(View.VISIBLE);
            }
            new GetSettingTask().execute(UniversalVariable.api_base_url + "/customer/native_api/v2/merchant/" +
                    UniversalVariable.company_id);
        } else {
            onNoWifiLayoutVisible();
        }
    }

    // No internet connection
    public void onNoWifiLayoutVisible() {
        // Swaps the refresh layout for the disconnected layout, whose retry button calls
        // onRestartAction.
        layout_refresh.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
        Toast.makeText(context, getResources().
                getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    // Implement the item click action
    // for recycler view
    @Override
    public void onItemClick(View view, int position, int viewType) {
        // handle the item click event
        ImageView imageView_lucky_campaign_banner =
                view.findViewById(R.id.imageView_lucky_campaign_banner);
        // The row spinner is found by the tag "progress_bar_" plus the position, e.g.
        // "progress_bar_3" for the fourth row; it is shown only when another screen is actually
        // opened.
        progress_bar_processing = (ProgressBar) view.findViewWithTag("progress_bar_" + position);

        TextView title, date_range;
        // Type 0 rows and other rows use different ids for title and date, so these lookups must
        // match the layout used for that type.
        if(viewType == 0) {
            title = view.findViewById(R.id.textView_campaign_title);
            date_range = view.findViewById(R.id.textView_campaign_date);
        } else {
            title = view.findViewById(R.id.textView_cam_title);
            date_range = view.findViewById(R.id.textView_cam_date);
        }

        // Same membership rule as the login icon: "0" opens the form and launches nothing, while
        // any other value launches the item screen and shows the row spinner.
        if (MainActivity.member_status != null) {
            if (MainActivity.member_status.equals("0")) {
                dialog.show();
            } else {
                onIntentFilter(viewType, imageView_lucky_campaign_banner,
                        title, date_range);
                progress_bar_processing.setVisibility(View.VISIBLE);
            }
        } else {
            if (member_status.equals("0")) {
                dialog.show();
            } else {
                onIntentFilter(viewType, imageView_lucky_campaign_banner,
                        title, date_range);
                progress_bar_processing.setVisibility(View.VISIBLE);
            }
        }
        // Recorded even when only the form opens, so a later reload scrolls back to this row.
        clicked_position = position;
    }

    /**
     * Builds the intent by reading row data back from the views: the text, content descriptions
     * and tags of the title, date and banner views. Each getContentDescription() or getTag()
     * followed by toString() throws NullPointerException if that view has no value set.
     */
    void onIntentFilter(int viewType, ImageView imageView_lucky_campaign_banner,
                        TextView title, TextView date_range) {
        // Type 0 opens LuckyCampAllEvents with the campaign picture, title, dates, id, details,
        // delivery options and prize mode; other types open IntentFragActivity on the shake-record
        // list for that campaign id and title.
        if(viewType == 0) {
            Intent intent_summary = new Intent(context, LuckyCampAllEvents.class);
            // include the (color) data
            intent_summary.putExtra("lc_pic",
                    imageView_lucky_campaign_banner.getContentDescription().toString());
            intent_summary.putExtra("lc_title",
                    title.getText().toString());
            intent_summary.putExtra("lc_full_date",
                    date_range.getText().toString());
            intent_summary.putExtra("lc_id",
                    title.getContentDescription().toString());
            intent_summary.putExtra("lc_details",
                    date_range.getContentDescription().toString());
            intent_summary.putExtra("delivery_options_intent",
                    title.getTag().toString());
            intent_summary.putExtra("prize_list_mode",
                    date_range.getTag().toString());
            intent_summary.putExtra("theme_color", color);
            // Started for result so that onActivityResult can hide the row spinner when the user
            // comes back.
            startActivityForResult(intent_summary, RESULT_AFTER_RETURN);
        } else {
            Intent intent_shake_record = new Intent(context, IntentFragActivity.class);
            intent_shake_record.putExtra(IntentFragActivity.INTENT_DATA_TYPE,
                    IntentFragActivity.TYPE_USER_SHAKE_RECORD_LIST);
            intent_shake_record.putExtra(IntentFragActivity.INTENT_CAM_ID_FOR_SHAKE_RECORD,
                    title.getContentDescription().toString());
            intent_shake_record.putExtra(IntentFragActivity.INTENT_CAM_TITLE_FOR_SHAKE_RECORD,
                    title.getText().toString());
            intent_shake_record.putExtra(IntentFragActivity.INTENT_COLOR_CODE,
                    color);
            startActivityForResult(intent_shake_record, RESULT_AFTER_RETURN);
        }
    }

    /**
     * Called through the adapter's load-more listener; a page is fetched only when the first
     * visible index plus the visible child count equals itemCount - 1, e.g. 5 + 4 with 10 items
     * gives 9 == 9. Any other position clears loading_status so the adapter can signal again.
     */
    @Override
    public void ScrollMore() {
        // CHECKING IF ITEM SCROLLED IS THE LAST
        // show view
        if (llManager.findFirstVisibleItemPosition() +
                llManager.getChildCount() == (lclAdapter.getItemCount()-1)) {
            // When offline nothing is requested and loading_status is left as it is.
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                if (isPageContinueLoaded) {
                    // restartMode false makes onPreExecute add the footer row instead of clearing
                    // the list; loadPage goes up before the request, e.g. from 2 to 3.
                    restartMode = false;
                    loadPage = loadPage + 1;
                    new LuckyCampListTask().execute(UniversalVariable.api_base_url + "/customer/native_api/v2/merchant/" +
                            UniversalVariable.company_id + "/shake_campaigns/" + loadPage);
                }
            } else {
                Toast.makeText(context, getResources().
                        getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            // reset the load status
            lclAdapter.loading_status = false;
        }
    }

    /**
     * Only the request code used by onIntentFilter is handled; the result code and data are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_AFTER_RETURN) {
            if (progress_bar_processing != null) {
                // set progress bar to invisible as well
                progress_bar_processing.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Request code shared by both launches in onIntentFilter.
     */
    private final int RESULT_AFTER_RETURN = 9999;
    /**
     * Row index restored after a reload; LuckyCampListTask scrolls to it only when the adapter has
     * more items than this value.
     */
    int clicked_position = 0;


    /**
     * Parameters: uri[0] is the update URL and uri[1] to uri[4] are name, email, phone and
     * address. Posts them with the payload and device id, then reports the server status by toast.
     */
    private class UpdateMemberTask extends AsyncTask<String, Void, String> {

        /**
         * The form's spinner shows before the request and is hidden first thing in onPostExecute,
         * whatever the outcome.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show the progress bar loading
            progressBar_update_info.setVisibility(View.VISIBLE);
        }

        /**
         * No exception reaches the UI thread: any failure returns text starting with "Exception",
         * and a literal "null" body becomes "", which onPostExecute treats as a failure.
         */
        @Override
        protected String doInBackground(String... uri) {
            try {
                // Set auth key
                MCrypt mCrypt = new MCrypt();
                /* Encrypt */
                String encrypted = MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY"));
                // The body is key=value pairs joined by "&", each part URL-encoded as UTF-8, e.g.
                // a name "A B" goes out as name=A+B; the payload field carries the MCrypt output
                // after bytesToHex.
                String data = URLEncoder.encode("payload", "UTF-8")
                        + "=" + URLEncoder.encode(encrypted, "UTF-8");
                // Include device id value
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                // Other parameters
                data += "&" + URLEncoder.encode("name", "UTF-8") + "="
                        + URLEncoder.encode(uri[1], "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "="
                        + URLEncoder.encode(uri[2], "UTF-8");
                data += "&" + URLEncoder.encode("handphone", "UTF-8") + "="
                        + URLEncoder.encode(uri[3], "UTF-8");
                data += "&" + URLEncoder.encode("address", "UTF-8") + "="
                        + URLEncoder.encode(uri[4], "UTF-8");

                URL url;
                URLConnection conn;
                try {
                    url = new URL(uri[0]);
                    conn = url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Enabling output makes the HTTP connection send the body as a POST; the 15 s
                    // timeouts turn a stalled server into an exception result.
                    conn.setDoOutput(true);
                    // instantiate the stream to place data
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    StringBuilder result_data = new StringBuilder();
                    // Reading the response completes the request; the lines are concatenated
                    // without their line breaks.
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result_data.append(line);
                    }
                    reader.close();
                    wr.close();
                    return result_data.toString().equals("null") ? "" : result_data.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Exception: " + e.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar_update_info.setVisibility(View.GONE);

            // Success needs status "1", and then data holds the message to show.
            if (result != null && !result.startsWith("Exception") && !result.trim().isEmpty()) {
                try {
                    JSONObject data = new JSONObject(result);
                    if (data.getString("status").equals("1")) {
                        // get success message and then close the bottom fragment dialog
                        Toast.makeText(context, data.getString("data"), Toast.LENGTH_SHORT)
                                .show();
                        // clear entire contents and close the dialog box
                        editText_participant_email.setText("");
                        editText_participant_name.setText("");
                        editText_participant_phone_number.setText("");
                        editText_participant_address.setText("");
                        // Both copies of the member status are set, so the next tap on a row or
                        // the login icon skips the form whichever copy onClick and onItemClick
                        // consult.
                        MainActivity.member_status = "1";
                        member_status = "1";
                        dialog.dismiss();
                    } else {    // new API error handling
                        // Any status other than "1" expects data to be an object with an errors
                        // string; another shape lands in the JSONException branch and shows the
                        // generic failure toast.
                        JSONObject data_errors = data.getJSONObject("data");
                        // display the error message
                        Toast.makeText(context, "Error(s): " + data_errors.getString(TAG_ERRORS),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.failed_reached_data),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.failed_reached_data),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the theme colour and member status, then starts the page-1 list request when a
     * network is available, whether or not the settings call succeeded.
     */
    private class GetSettingTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... uri) {
            // Set Request parameter
            String data = "";
            try {
                // Set auth key
                MCrypt mCrypt = new MCrypt();
                /* Encrypt */
                String encrypted = MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY"));
                data += URLEncoder.encode("payload", "UTF-8")
                        + "=" + URLEncoder.encode(encrypted, "UTF-8");

                // Besides payload and device id, this is the only request here that sends
                // os_type=android.
                data += "&" + URLEncoder.encode("os_type", "UTF-8") + "="
                        + URLEncoder.encode("android", "UTF-8");
                // Include device id value
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URL url;
                URLConnection conn;
                try {
                    url = new URL(uri[0]);
                    conn = url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // Get the server response
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    reader.close();
                    wr.close();
                    return sb.toString().equals("null") ? "" : sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Exception: " + e.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("get_setting", result+"");
            if (!result.trim().isEmpty() && !result.startsWith("Exception")) {
                try {
                    JSONObject data = new JSONObject(result);
                    // A status other than "1" leaves color and member_status unchanged, which are
                    // "" and "0" on first load.
                    if (data.getString("status").equals("1")) {
                        JSONObject data_result = data.getJSONObject("data");
                        // Set the theme color
                        color = data_result.getString("mobile_theme");
                        // get the member status
                        member_status = data_result.getString("member_has_details");
                        // mobile_theme must be a value Color.parseColor accepts, such as
                        // "#RRGGBB". Other text throws IllegalArgumentException, and a blank value
                        // StringIndexOutOfBoundsException; either leaves the header uncoloured.
                        layout_header_menu.setBackgroundColor(Color.parseColor(color));
                    }
                } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                // An empty or failed settings response is only logged; the list request below
                // still runs with the current colour and status.
                Log.i("exception", "true");
            }
            // Checking the connectivity
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                // Load the first page of the campaign list
                new LuckyCampListTask().execute(UniversalVariable.api_base_url + "/customer/native_api/v2/merchant/" +
                        UniversalVariable.company_id + "/shake_campaigns/1");
            } else {
                // show the disconnection alert
                onNoWifiLayoutVisible();
            }
        }
    }

    /**
     * Loads one page into luckyCampaignList. onPreExecute prepares the UI according to
     * restartMode, doInBackground posts payload and device id to the page URL, and onPostExecute
     * removes the placeholder, then appends parsed rows or shows the empty or offline layouts.
     */
    private class LuckyCampListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A restart clears existing rows and shows the full-screen spinner; the adapter is
            // kept and only notified.
            if (restartMode) {
                progressBar_loading.setVisibility(View.VISIBLE);
                // Hide the no data layout
                if (layout_no_data.getVisibility() == View.VISIBLE) {
                    layout_no_data.setVisibility(View.GONE);
                }
                // Hide the network disconnection layout
                if (layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }

                // Clear all data inside the array
                if (lclAdapter != null) {
                    if (luckyCampaignList.size() > 0) {
                        luckyCampaignList.clear();
                        lclAdapter.notifyDataSetChanged();
                    }
                }
            } else {    // Show the bottom load more progress bar
                if (lclAdapter != null) {
                    if (luckyCampaignList.size() > 0) {
                        // A null row is added as the load-more footer, e.g. at index 10 after ten
                        // rows; posting notifyItemInserted to a Handler runs it in a later
                        // main-thread message rather than inside the current call.
                        luckyCampaignList.add(null);
                        // set the value for the handle of post
                        handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Update the list when new
                                // item added at bottom
                                lclAdapter.notifyItemInserted(
                                        luckyCampaignList.size() - 1);
                            }
                        });
                    } else {
                        // With no rows there is nothing to put a footer under, so the full-screen
                        // spinner is used instead.
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Same request shape and result strings as the other tasks: a literal "null" body becomes
         * "" and failures return text starting with "Exception".
         */
        @Override
        protected String doInBackground(String... uri) {
            // Set Request parameter
            String data = "";
            try {
                // Set auth key
                MCrypt mCrypt = new MCrypt();
                /* Encrypt */
                String encrypted = MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY"));
                data += URLEncoder.encode("payload", "UTF-8")
                        + "=" + URLEncoder.encode(encrypted, "UTF-8");

                // Include device id value
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URL url;
                URLConnection conn;
                try {
                    url = new URL(uri[0]);
                    conn = url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    InputStream inputStream = conn.getInputStream();
                    // Get the server response
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    reader.close();
                    wr.close();
                    return sb.toString().equals("null") ? "" : sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Exception: " + e.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("lucky_list", result);
            // removing the earlier layout
            if(lclAdapter != null) {
                if(luckyCampaignList.size() > 0) {
                    luckyCampaignList.remove(luckyCampaignList.size() - 1);
                    lclAdapter.notifyItemRemoved(luckyCampaignList.size());
                    // Toggle the loading status to false
                    // (ready to call the on call in a pagination)
                    lclAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else { progressBar_loading.setVisibility(View.GONE); }

            // An empty body stops paging, and an Exception result switches to the disconnected
            // layout and stops it too; paging resumes only after a load returns a non-empty array.
            if (result.trim().isEmpty()) {
                isPageContinueLoaded = false;
            } else if (result.startsWith("Exception")) {
                layout_refresh.setVisibility(View.GONE);
                layout_disconnected.setVisibility(View.VISIBLE);
                Toast.makeText(context, getResources().
                        getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else {
                try {
                    JSONObject data = new JSONObject(result);
                    // A status other than "1" changes no layout beyond the spinner already hidden
                    // above.
                    if (data.getString("status").equals("1")) {
                        // Check the error value
                        if (data.get("data") instanceof String) {
                            // display 'no data available' layout
                            layout_no_data.setVisibility(View.VISIBLE);
                        } else {
                            // A string in data instead of an array shows the empty layout;
                            // otherwise each array element becomes one map of strings for the
                            // adapter.
                            JSONArray data_result = data.getJSONArray("data");

                            if (data_result.length() > 0) {
                                // Any non-empty page turns paging back on, even after an earlier
                                // empty body stopped it.
                                isPageContinueLoaded = true;
                                // Store the json value into arraylist
                                for (int x = 0; x < data_result.length(); x++) {
                                    JSONObject detail = data_result.getJSONObject(x);
                                    // Creating new hash map for storing data
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", detail.getString("id"));
                                    map.put("banner", detail.getString("banner"));
                                    map.put("thumbnails", detail.getString("thumbnails"));
                                    // date_start holds the whole range, start and end joined by "
                                    // - ", e.g. "A - B".
                                    map.put("date_start", detail.getString("date_start")
                                            + " - " + detail.getString("date_end"));
                                    // Every key read with getString or getJSONArray must be
                                    // present, or JSONException stops parsing and shows the empty
                                    // layout with the data_exception toast.
                                    map.put("prize_on_off", detail.getString("prize_on_off"));
                                    // checking sdk to remove html tag from the string text
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // Title and details are stored as plain text with the HTML
                                        // markup removed; API 24 and later use the overload with a
                                        // flag, older versions the single-argument form.
                                        map.put("title", Html.fromHtml(detail.getString("title"),
                                                Html.FROM_HTML_MODE_LEGACY).toString());
                                        map.put("details", Html.fromHtml(detail.getString("details"),
                                                Html.FROM_HTML_MODE_LEGACY).toString());
                                    } else {
                                        map.put("title", Html.
                                                fromHtml(detail.getString("title")).toString());
                                        map.put("details", Html.
                                                fromHtml(detail.getString("details")).toString());
                                    }

                                    // Checking what mode (prize or others)
                                    if (!isInShakeMode) {
                                        // for prize mode
                                        map.put("current_session",
                                                detail.getString("current_session"));
                                        // Prize mode reads the current and next session and chance
                                        // fields and a status; shake-record mode reads
                                        // total_records instead.
                                        map.put("current_chances",
                                                detail.getString("current_chances"));
                                        map.put("next_session",
                                                detail.getString("next_session"));
                                        map.put("next_chances",
                                                detail.getString("next_chances"));
                                        map.put("status", detail.getString("status"));
                                    } else {
                                        // for shake campaign
                                        map.put("total_records", detail.getString(
                                                "total_records"));
                                    }

                                    // converting the json array into string
                                    // get the list of delivery option array
                                    JSONArray delivery_options = detail.getJSONArray(
                                            "delivery_options");
                                    // Joins the delivery options with a trailing comma, e.g.
                                    // ["a","b"] becomes "a,b," and an empty array becomes "".
                                    StringBuilder string_delivery_options = new StringBuilder();
                                    for (int i = 0; i < delivery_options.length(); i++) {
                                        string_delivery_options.append(delivery_options.get(i));
                                        string_delivery_options.append(",");
                                    }

                                    // put the array as string
                                    map.put("delivery_options", string_delivery_options.toString());
                                    // Add new value of hashmap into arraylist
                                    luckyCampaignList.add(map);
                                }
                                // passing the detail and generate the view
                                if(lclAdapter != null) {
                                    // Later pages only notify the existing adapter; it is created
                                    // once, with mode argument 0 in prize mode and 1 in
                                    // shake-record mode.
                                    lclAdapter.notifyDataSetChanged();
                                } else {
                                    if(!isInShakeMode) {
                                        lclAdapter = new LuckyCampaignListAdapter(context,
                                                luckyCampaignList, 0);
                                    } else {
                                        lclAdapter = new LuckyCampaignListAdapter(context,
                                                luckyCampaignList, 1);
                                    }
                                    // Setup the adapter for the recycler view
                                    recyclerView_item_list.setAdapter(lclAdapter);
                                    // Set back action
                                    onSetClickItemAction(lclAdapter);
                                }
                            } else {
                                // Page reach the end
                                if (luckyCampaignList.size() <= 0) {
                                    // display 'no data available' layout
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                                // An empty page undoes the increment made in ScrollMore so the
                                // same page number is asked for next time, e.g. an empty page 3
                                // puts loadPage back to 2.
                                loadPage = loadPage - 1;
                            }
                            // define the scroll position if state is on restart
                            if(restartMode) {
                                // After a restart the list jumps to clicked_position if the new
                                // data reaches it, e.g. with 8 items, position 5 scrolls and
                                // position 8 does not.
                                if (lclAdapter != null) {
                                    if (lclAdapter.getItemCount() > clicked_position) {
                                        llManager.scrollToPosition(clicked_position);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // if the issue comes from json data exception
                    layout_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(context, getResources().
                            getString(R.string.data_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // For single tap event only
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true makes GestureDetector.onTouchEvent report the lift of a tap that stayed
         * within the touch slop, which onTouch treats as a click; drags fall through to its
         * switch.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Fades the prize icon to 20% opacity while a finger drags the list and restores full opacity
     * when scrolling stops; settling leaves the current alpha.
     */
    public class CustomScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // The RecyclerView is not currently scrolling.
                    imageView_prize.setAlpha(1.0f);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // The RecyclerView is currently being dragged by outside input such as user touch input.
                    imageView_prize.setAlpha(0.2f);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // The RecyclerView is currently animating to a final position while not under outside control.
                    break;

            }
        }

        /**
         * Prints the vertical scroll direction to standard output on each scroll callback; no
         * state changes.
         */
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0)
                System.out.println("Scrolled Downwards");
            else if (dy < 0)
                System.out.println("Scrolled Upwards");
            else
                System.out.println("No Vertical Scrolled");
        }
    }

}
