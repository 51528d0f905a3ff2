/*
 * Shows a lucky-draw winner's prize, campaign and contact details, and lets the winner choose a
 * delivery method and submit those details, or, in the pending state, confirm that the prize was
 * redeemed. onCreate copies the intent extras into string fields, builds the method choices from a
 * comma list, and enables or greys out the form according to the redeem state code before building
 * two dialogs that depend on that setup. onClick routes every tap. Two AsyncTask classes post a
 * form-encoded body with an encrypted payload and the device id to winner endpoints built from the
 * id extra. When the JSON reply has status "1", the activity finishes with RESULT_OK. The chosen
 * method travels from the picker dialog through the method text view's content description into
 * the submit request.
 */
package com.quanotor.RedirectActivities.LuckyCampaign;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotor.Helper.CheckNetworkStatus;
import com.quanotor.Helper.CustomTypefaceSpan;
import com.quanotor.Helper.ExtendedNumberPicker;
import com.quanotor.Helper.FontManager;
import com.quanotor.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.quanotor.Helper.ImageDialogViewHelper.Objects.Image;
import com.quanotor.Helper.MCrypt;
import com.quanotor.PublicClassCall.PostFailedDialog;
import com.quanotor.PublicClassCall.StatusBarCustom;
import com.quanotor.R;
import com.quanotor.RedirectActivities.IntentFragActivity;
import com.quanotor.UniversalVariable;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener. onClick compares the tapped view by reference against the
 * fields, so a view gets an action only if onCreate or a dialog builder registers it and onClick
 * has a branch for it.
 */
public class RedeemPage extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout layout_header_bar;
    /**
     * button_imageView_close lives inside the redeem dialog rather than the activity layout, and
     * it draws its glyph with the icon font.
     */
    TextView textView_back_action, textView_bar_title, textView_date_n_time, textView_campaign_title, textView_prize_title, textView_winner_details_header, textView_collect_method, button_imageView_close,textView_redeem_status,textView_redeem_status_title;
    EditText editText_name, editText_email, editText_phone, editText_address;
    ImageView imageView_more_menu, imageView_campaign_logo;
    /**
     * These strings hold codes. For redeem_method, "0" means none chosen, "1" Delivery and "2"
     * Self-Collect. For redeem_state, "0" means editable and incomplete, "1" completed and "2"
     * pending, and any other value shows the delivery-request-sent text. delivery_options is a
     * comma list of method codes.
     */
    String campaign_name, prize_title, id, image_url, full_date, user_name, user_phone, user_email, user_address, redeem_method="0",redeem_state="1", delivery_options="1,2", redirect_mode="lucky_list";
    ExtendedNumberPicker method_picker;
    Dialog dialog_method, dialog_redeem;
    Button button_ok,btn_show_location,button_redeem_confirmation,btn_redeem_prize;
    AppCompatButton btn_confirm;
    /**
     * Holds the picker's display labels in the order the codes appear in delivery_options, so
     * picker value N maps to method_array[N].
     */
    String[] method_array;

    LinearLayout layout_enable_state,layout_redeem_activity,layout_loading_post;
    StatusBarCustom sbCustom;
    /**
     * Holds a single entry, so the image viewer always opens at index 0.
     */
    List<Image> campaign_image_list;
    Bundle bundle;
    ProgressBar progressBar_loading_post;
    Typeface typefaceFa, typefaceIco;

    PostFailedDialog pfDialog;

    /**
     * Every extra key is read with getString, so callers must store each value as a String.
     */
    public static final String INTENT_CAM_ID = "intent_id";
    public static final String INTENT_CAM_IMAGE = "intent_image";
    public static final String INTENT_CAM_TITLE = "intent_title";
    public static final String INTENT_CAM_DATE = "intent_date";

    public static final String INTENT_CAM_REDEEM_METHOD = "intent_redeem_method";
    public static final String INTENT_CAM_REDEEM_STATUS = "intent_redeem_state";
    public static final String INTENT_CAM_REDEEM_OPTIONS = "intent_redeem_options";
    public static final String INTENT_REDIRECT_MODE = "redirect_to_form_mode";

    public static final String INTENT_CAM_PRIZE_TITLE = "intent_prize_title";

    public static final String INTENT_CAM_USER_NAME = "intent_user_name";
    public static final String INTENT_CAM_USER_PHONE = "intent_user_phone";
    public static final String INTENT_CAM_USER_EMAIL = "intent_user_email";
    public static final String INTENT_CAM_USER_ADDRESS = "intent_user_address";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_page);

        // getExtras returns null when the intent carries no extras, which is why every read below
        // is guarded.
        bundle = getIntent().getExtras();


        // The field defaults for redeem_method and redeem_state hold only when the intent has no
        // extras. With extras present, a missing method or state key falls back to "0", so the form
        // opens editable. A missing redirect mode or delivery options key keeps its field default.
        if (bundle != null) {
            id = bundle.getString(INTENT_CAM_ID);
            image_url = bundle.getString(INTENT_CAM_IMAGE);
            campaign_name = bundle.getString(INTENT_CAM_TITLE);
            full_date = bundle.getString(INTENT_CAM_DATE);
            prize_title = bundle.getString(INTENT_CAM_PRIZE_TITLE);
            user_name = bundle.getString(INTENT_CAM_USER_NAME);
            user_phone = bundle.getString(INTENT_CAM_USER_PHONE);
            user_email = bundle.getString(INTENT_CAM_USER_EMAIL);
            user_address = bundle.getString(INTENT_CAM_USER_ADDRESS);

            if (bundle.containsKey(INTENT_CAM_REDEEM_METHOD)) {
                redeem_method = bundle.getString(INTENT_CAM_REDEEM_METHOD);
            } else
                redeem_method="0";

            if (bundle.containsKey(INTENT_CAM_REDEEM_STATUS)) {
                redeem_state = bundle.getString(INTENT_CAM_REDEEM_STATUS);
            } else
                redeem_state="0";

            // The two-argument getString passes the field's current value as the fallback, so an
            // absent key leaves the default untouched.
            redirect_mode = bundle.getString(INTENT_REDIRECT_MODE, redirect_mode);
            delivery_options = bundle.getString(INTENT_CAM_REDEEM_OPTIONS, delivery_options);

        }

        layout_header_bar = findViewById(R.id.layout_header_bar);

        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);

        imageView_campaign_logo = findViewById(R.id.imageView_campaign_logo);
        textView_prize_title = findViewById(R.id.textView_prize_title);
        textView_date_n_time = findViewById(R.id.textView_date_n_time);
        textView_campaign_title = findViewById(R.id.textView_campaign_title);
        textView_winner_details_header = findViewById(R.id.textView_winner_details_header);

        layout_enable_state = findViewById(R.id.layout_enable_state);

        editText_name = findViewById(R.id.editText_name);
        editText_email = findViewById(R.id.editText_email);
        editText_phone = findViewById(R.id.editText_phone);
        editText_address = findViewById(R.id.editText_address);
        textView_collect_method = findViewById(R.id.textView_collect_method);


        btn_confirm = findViewById(R.id.btn_confirm);
        btn_show_location = findViewById(R.id.btn_show_location);
        progressBar_loading_post = findViewById(R.id.progressBar_loading_post);

        layout_redeem_activity = findViewById(R.id.layout_redeem_activity);
        textView_redeem_status_title = findViewById(R.id.textView_redeem_status_title);
        textView_redeem_status = findViewById(R.id.textView_redeem_status);
        btn_redeem_prize = findViewById(R.id.btn_redeem_prize);

        // The status section shows only for the "lucky_list" mode, which is also the default when
        // no mode is passed.
        if (redirect_mode.equals("lucky_list")) {
            layout_redeem_activity.setVisibility(View.VISIBLE);
        }else
            layout_redeem_activity.setVisibility(View.GONE);

        campaign_image_list = new ArrayList<>();
        Image imageCam = new Image(prize_title, image_url, "");
        campaign_image_list.add(imageCam);

        // Picasso loads the image asynchronously and scales it to the view's declared layout width
        // and height, fitting it inside without cropping.
        Picasso.get().
                load(image_url).
                resize(imageView_campaign_logo.getLayoutParams().width, imageView_campaign_logo.getLayoutParams().height).
                centerInside().
                into(imageView_campaign_logo);

        textView_prize_title.setText(prize_title);
        // Both format strings take one placeholder, filled with the raw date and campaign name
        // from the extras.
        textView_date_n_time.setText(
                String.format(
                        getResources().getString(R.string.lucky_moment_with_value),
                        full_date)
        );

        textView_campaign_title.setText(
                String.format(
                        getResources().getString(R.string.campaign_title_with_value),
                        campaign_name)
        );

        editText_name.setText(user_name);
        editText_email.setText(user_email);
        editText_phone.setText(user_phone);
        editText_address.setText(user_address);

        // Codes other than "1" and "2" are skipped. For example, "1,2" gives ["Delivery",
        // "Self-Collect"], "2" gives ["Self-Collect"], and "1,3" gives ["Delivery"].
        String[] delivery_options_split = delivery_options.split(",");
        List<String> delivery_options_arraylist = new ArrayList<>();

        for (String option : delivery_options_split
             ) {

            if (option.equals("1")) {
                delivery_options_arraylist.add("Delivery");
            }

            if (option.equals("2")) {
                delivery_options_arraylist.add("Self-Collect");
            }
        }

        // Passing a presized array lets toArray fill it in place, keeping the typed String[] that
        // the picker needs.
        method_array = new String[delivery_options_arraylist.size()];
        method_array = delivery_options_arraylist.toArray(method_array);

        // With no saved method, a choice is preselected only when exactly one option exists. For
        // "1,2" the text and content description stay unset here, so Confirm is refused with a
        // toast until the user picks a method.
        if (redeem_method.equals("0")) {
            if (delivery_options_split.length==1) {
                // Any single option other than "1" falls to Self-Collect with code "2", even a
                // code that was skipped while building the labels.
                if (delivery_options_split[0].equals("1")) {
                    textView_collect_method.setText("Delivery");
                    textView_collect_method.setContentDescription("1");
                }
                else {
                    textView_collect_method.setText("Self-Collect");
                    textView_collect_method.setContentDescription("2");
                }
            }
        }else {

            // A saved method outside "1" and "2" leaves the text unchanged, but its value is still
            // copied into the content description below.
            if (redeem_method.equals("1")) {
                textView_collect_method.setText("Delivery");
            }
            else if (redeem_method.equals("2")) {
                textView_collect_method.setText("Self-Collect");
            }

            // The content description carries the numeric method code that btn_confirm validates
            // and onPostRedeemData sends. The visible text is only the label.
            textView_collect_method.setContentDescription(redeem_method);

        }

        sbCustom = new StatusBarCustom(RedeemPage.this, Color.BLACK);
        layout_header_bar.setBackgroundColor(Color.BLACK);

        textView_bar_title.setText(getResources().getString(R.string.redeem_title));
        imageView_more_menu.setVisibility(View.INVISIBLE);

        typefaceFa = FontManager.getTypeface(RedeemPage.this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(RedeemPage.this, "icofont.ttf");
        textView_back_action.setTypeface(typefaceFa);

        // The first character of each string resource here is an icon glyph, so the spans cover
        // only index 0 to 1. They give the glyph the icon font and, for the header, 1.3 times the
        // text size.
        SpannableString ss = new SpannableString(getResources().getString(R.string.fa_user_in_lucky_camp) + "  " + getResources().getString(R.string.winner_details_title));
        ss.setSpan(new CustomTypefaceSpan("", typefaceFa), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_winner_details_header.setText(ss);

        SpannableString ss2 = new SpannableString(getResources().getString(R.string.fa_location_pin_ico) + " " + getResources().getString(R.string.collect_prize_location_text));
        ss2.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_show_location.setText(ss2);

        SpannableString ss3 = new SpannableString(getResources().getString(R.string.fa_info_circle_ico) + " " + getResources().getString(R.string.redeem_status_title));
        ss3.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_redeem_status_title.setText(ss3);

        //check whether is editable
        Drawable drawable = ContextCompat.getDrawable(RedeemPage.this, R.drawable.border_slight_radius);

        // Only state "0" leaves the form editable. Every other state disables the inputs and dims
        // the section to half opacity.
        if (redeem_state.equals("0")) {

            btn_confirm.setText(getResources().getString(R.string.confirm_text));
            if (drawable!=null){
                // The same border drawable is tinted green with SRC_IN, so the shape keeps its
                // outline while taking the tint colour.
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(RedeemPage.this, R.color.green_49A669), PorterDuff.Mode.SRC_IN));
                btn_confirm.setTextColor(ContextCompat.getColor(RedeemPage.this,android.R.color.white));
                btn_confirm.setBackgroundDrawable(drawable);
            }

            btn_redeem_prize.setVisibility(View.GONE);

            btn_confirm.setEnabled(true);

            editText_name.setEnabled(true);
            editText_phone.setEnabled(true);
            editText_email.setEnabled(true);
            editText_address.setEnabled(true);
            textView_collect_method.setEnabled(true);

            textView_collect_method.setTextColor(ContextCompat.getColor(RedeemPage.this, R.color.edit_text_input_grey));

            layout_enable_state.setAlpha(1.0f);

        } else{

            btn_confirm.setText(getResources().getString(R.string.confirmed_text));
            if (drawable!=null){
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(RedeemPage.this, R.color.line_grey), PorterDuff.Mode.SRC_IN));
                btn_confirm.setTextColor(ContextCompat.getColor(RedeemPage.this, R.color.dark_grey_color));
                btn_confirm.setBackgroundDrawable(drawable);
            }

            btn_confirm.setEnabled(false);

            editText_name.setEnabled(false);
            editText_phone.setEnabled(false);
            editText_email.setEnabled(false);
            editText_address.setEnabled(false);
            textView_collect_method.setEnabled(false);

            textView_collect_method.setTextColor(ContextCompat.getColor(RedeemPage.this,R.color.dark_grey_color));


            layout_enable_state.setAlpha(0.5f);

            // Among the locked states, only the pending state "2" offers the redeem button that
            // opens the confirmation dialog.
            if (redeem_state.equals("2")) {
                btn_redeem_prize.setVisibility(View.VISIBLE);
            }else
                btn_redeem_prize.setVisibility(View.GONE);
        }

        // Separately from the edit lock, this switch picks the status text. For example, "3" is
        // neither editable nor pending and shows the delivery-request-sent text.
        switch (redeem_state) {
            case "0":

                textView_redeem_status.setText(String.format(getResources().getString(R.string.state_string),
                        getResources().getString(R.string.details_incomplete_state)));
                break;
            case "1":
                textView_redeem_status.setText(String.format(getResources().getString(R.string.state_string),
                        getResources().getString(R.string.completed_redeem_state)));
                break;
            case "2":
                textView_redeem_status.setText(String.format(getResources().getString(R.string.state_string),
                        getResources().getString(R.string.pending_redeem_state)));
                break;
            default:
                textView_redeem_status.setText(String.format(getResources().getString(R.string.state_string),
                        getResources().getString(R.string.delivery_request_sent_state)));
                break;
        }

        // These calls must follow the setup above. The method dialog reads method_array, and the
        // redeem dialog uses typefaceIco, which is assigned earlier in onCreate.
        onGenerateSelectDialog();
        onSetRedeemDialog();
        pfDialog = new PostFailedDialog(RedeemPage.this);

        imageView_campaign_logo.setOnClickListener(this);
        textView_collect_method.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        btn_show_location.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_redeem_prize.setOnClickListener(this);
    }

    /**
     * Builds the method picker as a bottom-anchored, full-width dialog with a transparent window
     * background. The picker's range runs from 0 to the number of labels minus one, so "1,2" gives
     * values 0 to 1, each shown as its label.
     */
    void onGenerateSelectDialog(){
        dialog_method = new Dialog(this);
        dialog_method.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_method.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_method.getWindow().getAttributes().windowAnimations = R.style.DialogShow;
        dialog_method.getWindow().setGravity(Gravity.BOTTOM);
        dialog_method.setContentView(R.layout.dialog_select_method);

        dialog_method.getWindow().setLayout(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT);

        method_picker = dialog_method.findViewById(R.id.method_picker);
        button_ok = dialog_method.findViewById(R.id.button_ok);

        method_picker.setMinValue(0);
        method_picker.setMaxValue(method_array.length - 1);
        method_picker.setDisplayedValues(method_array);

        button_ok.setOnClickListener(this);
    }

    /**
     * Maps the picked index back to a code by its label: "Delivery" becomes "1" and any other
     * label becomes "2". For example, with options "1,2", position 1 shows Self-Collect and stores
     * "2".
     */
    void onSetPositionLevel(int position) {

        textView_collect_method.setText(method_array[position]);
        if (textView_collect_method.getText().toString().equals("Delivery"))
            textView_collect_method.setContentDescription("1");
        else
            textView_collect_method.setContentDescription("2");

        textView_collect_method.setTextColor(ContextCompat.getColor(RedeemPage.this, R.color.edit_text_input_grey));
        textView_collect_method.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Builds the centred redeem-confirmation dialog once and keeps its views in fields. Its close
     * glyph needs typefaceIco, so this must run after the fonts are loaded.
     */
    void onSetRedeemDialog() {
        dialog_redeem = new Dialog(this);
        dialog_redeem.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_redeem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_redeem.getWindow().getAttributes().windowAnimations = R.style.DialogShow;
        dialog_redeem.getWindow().setGravity(Gravity.CENTER);
        dialog_redeem.setContentView(R.layout.dialog_redeem_confirmation);

        dialog_redeem.getWindow().setLayout(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT);

        button_imageView_close = dialog_redeem.findViewById(R.id.button_imageView_close);
        button_redeem_confirmation = dialog_redeem.findViewById(R.id.button_redeem_confirmation);
        layout_loading_post = dialog_redeem.findViewById(R.id.layout_loading_post);

        button_imageView_close.setTypeface(typefaceIco);

        button_imageView_close.setOnClickListener(this);
        button_redeem_confirmation.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {

        // Each branch matches a view registered in onCreate or a dialog builder. Because the views
        // are distinct objects, exactly one branch runs per tap.
        if (v == textView_back_action) {
            finish();
        } else if (v == textView_collect_method) {
            dialog_method.show();
        }else if (v==button_ok) {
            // Reads the picker's current value when OK is pressed, so scrolling the picker without
            // pressing OK changes nothing.
            onSetPositionLevel(method_picker.getValue());
            dialog_method.dismiss();
        }else if (v == btn_show_location) {
            Intent intent = new Intent(RedeemPage.this, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_LOCATION);
            startActivity(intent);
        } else if (v == imageView_campaign_logo) {
            new ImageDialogViewHelper(this, campaign_image_list, 0).show();
        } else if (v==btn_confirm){

            // A missing or "0" code means no method was chosen. Code "1" (Delivery) also requires
            // a non-blank trimmed address. Any other code, such as "2", submits without checking
            // the address.
            if (textView_collect_method.getContentDescription()==null || textView_collect_method.getContentDescription().toString().equals("0")){
                Toast.makeText(this, "Please fill-in the prize delivery method", Toast.LENGTH_SHORT).show();
            }else if (textView_collect_method.getContentDescription().equals("1")){
                if (!editText_address.getText().toString().trim().isEmpty()) {
                    onPostRedeemData();
                }else
                    Toast.makeText(this, "Please fill in the address", Toast.LENGTH_SHORT).show();

            }else {
                onPostRedeemData();
            }

        }else if (v==btn_redeem_prize){
            dialog_redeem.show();
        }else if (v==button_imageView_close) {
            dialog_redeem.dismiss();
        }else if (v==button_redeem_confirmation) {
            // The dialog's loading layout is shown by RedeemPrizeTask. Without a network, pfDialog
            // receives code 1, the same code onPostRedeemData uses for the offline case.
            if (CheckNetworkStatus.isNetworkAvailable(RedeemPage.this)) {
                new RedeemPrizeTask().execute(UniversalVariable.api_base_url + "/customer/native_api/v2/merchant/"+ UniversalVariable.company_id +
                        "/winner/"+id+
                        "/redeem_prizes" );
            }else {
                pfDialog.onSetDialogMsgNTitle(1);
            }
        }
    }

    /**
     * The varargs order must match the indexes ConfirmRedeemTask reads: URL, name, email, phone,
     * address, then method code. All text fields are trimmed, and the method comes from the
     * content description that btn_confirm has already checked.
     */
    void onPostRedeemData(){
        if (CheckNetworkStatus.isNetworkAvailable(RedeemPage.this)) {
            new ConfirmRedeemTask().execute(UniversalVariable.api_base_url + "/customer/native_api/v2/merchant/"+ UniversalVariable.company_id +
                    "/winner/"+id+
                    "/redeem" ,
                    editText_name.getText().toString().trim(),
                    editText_email.getText().toString().trim(),
                    editText_phone.getText().toString().trim(),
                    editText_address.getText().toString().trim(),
                    textView_collect_method.getContentDescription().toString());
        }else {
            pfDialog.onSetDialogMsgNTitle(1);
        }
    }

    /**
     * Posts the redeem-prize request for the winner id, then closes the dialog and finishes with
     * RESULT_OK when the reply's status is "1".
     */
    private class RedeemPrizeTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // layout_loading_post belongs to the redeem dialog, which stays open while the request
            // runs.
            layout_loading_post.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mcrypt = new MCrypt();
                String payload = "API_PAYLOAD_PLACEHOLDER";

                // The payload is encrypted by MCrypt, converted to a hex string and then
                // URL-encoded. The request body carries only this field and the device id.
                String data_string = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt(payload)), "UTF-8");
                data_string += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                // The connect and read timeouts are 15 seconds each. A timeout throws, and the
                // exception is turned into the error string below.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // For an HTTP URL, enabling output makes the connection send a POST with the
                // written body.
                connection.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(data_string);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before it is parsed as JSON.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();


                // A literal "null" reply becomes an empty string, so onPostExecute shows the
                // data-empty toast for it.
                if (sb.toString().equals("null"))
                    return "";
                else
                    return sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // Errors come back as a string with an "Exception" prefix rather than null, so
                // onPostExecute always gets a non-null result and can tell failures apart by the
                // prefix.
                return "Exception: " + e.getMessage();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            layout_loading_post.setVisibility(View.GONE);

            Log.i("official_redeem", result);
            // Order matters. The empty check comes first, then the exception prefix, then JSON
            // parsing. A reply body that happens to start with "Exception" also goes to the
            // failure dialog.
            if (result.trim().isEmpty()) {
                Toast.makeText(RedeemPage.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            }else {

                if (result.startsWith("Exception")) {
                    pfDialog.onSetDialogMsgNTitle(0);
                }else {
                    try {
                        JSONObject json = new JSONObject(result);

                        // getString throws JSONException when "status" is missing, and the catch
                        // below shows the same data-exception toast as a non-"1" status.
                        if (json.getString("status").equals("1")) {

                            Toast.makeText(RedeemPage.this, "Redeem status have been updated to redeem successfully", Toast.LENGTH_SHORT).show();

                            // The dialog is dismissed before finish so it does not outlive the
                            // activity window.
                            dialog_redeem.dismiss();

                            Intent intent = new Intent();
                            // Hands RESULT_OK to whatever activity started this one for a result,
                            // with an intent that carries no extras.
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            Toast.makeText(RedeemPage.this,
                                    getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RedeemPage.this,
                                getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    }

    // winner listing form submission
    private class ConfirmRedeemTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The form's own progress bar is used here, not the dialog's loading layout.
            progressBar_loading_post.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mcrypt = new MCrypt();
                String payload = "API_PAYLOAD_PLACEHOLDER";

                String data_string = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt(payload)), "UTF-8");
                data_string += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                // These fields follow the params order set by onPostRedeemData: index 1 name, 2
                // email, 3 phone, 4 address and 5 method code. URL-encoding keeps spaces and
                // symbols in the address intact.
                data_string += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data_string += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
                data_string += "&" + URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
                data_string += "&" + URLEncoder.encode("address", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8");
                data_string += "&" + URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8");

                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(data_string);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();


                // A literal "null" reply becomes an empty string, which onPostExecute treats as no
                // data.
                if (sb.toString().equals("null"))
                    return "";
                else
                    return sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // The "Exception" prefix routes this result to the failure dialog with code 0.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar_loading_post.setVisibility(View.GONE);

            Log.i("shake_string", result);

            // The same three-way check as RedeemPrizeTask: empty reply, then exception prefix,
            // then the JSON status.
            if (result.trim().isEmpty()) {
                Toast.makeText(RedeemPage.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            }else {

                if (result.startsWith("Exception")) {
                    pfDialog.onSetDialogMsgNTitle(0);
                }else {
                    try {
                        JSONObject json = new JSONObject(result);

                        if (json.getString("status").equals("1")) {

                            // On success the toast shows the server's "data" text. If "data" is
                            // missing, getString throws and the catch shows the data-exception
                            // toast instead of finishing.
                            Toast.makeText(RedeemPage.this, json.getString("data"), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            Toast.makeText(RedeemPage.this,
                                    getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RedeemPage.this,
                                getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    }
}
