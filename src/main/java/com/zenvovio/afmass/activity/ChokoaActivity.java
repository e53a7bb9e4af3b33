/*
 * Runs the screen where a signed-in user sees their own code as text and as a QR image, and can
 * scan or type other codes. Every scanned or typed code goes through scan(). A WIFI: text joins a
 * Wi-Fi network on the device. An alphanumeric code is posted, with the event id and user id, to
 * one endpoint, and the reply is handled according to the code's first character. Person,
 * exhibitor and product replies lead to options dialogs and are pushed to the user's history in
 * the Firebase database; the history fragment opens the same dialogs. When a permission is
 * missing, the method asks for it and returns, and onRequestPermissionsResult resumes the work,
 * replaying scan() with the code saved in chokoaCode.
 */
package com.zenvovio.afmass.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvovio.afmass.R;
import com.zenvovio.afmass.common.Chokoa;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.data.model.History;
import com.zenvovio.afmass.data.model.Person;
import com.zenvovio.afmass.data.model.Product;
import com.zenvovio.afmass.data.model.User;
import com.zenvovio.afmass.data.model.WiFi;
import com.zenvovio.afmass.dialog.CheckInDialog;
import com.zenvovio.afmass.dialog.ChokoaDialog;
import com.zenvovio.afmass.dialog.ChokoaTutorialDialog;
import com.zenvovio.afmass.fragment.ChokoaHistoryFragment;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiResultParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.glxn.qrgen.android.QRCode;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are bound in setUI and services in setData, both called from onCreate. Each request method
 * shows the progress overlay with startLoading, and one of its response paths hides it again with
 * stopLoading.
 */
public class ChokoaActivity extends AppCompatActivity {

    private Toolbar tbChokoa;
    private CoordinatorLayout clChokoa;
    private TextView tvName, tvChokoaCode;
    private Button btnViewProfile, btnScanCode, btnTypeCode, btnMyHistory;
    private ImageView ivChokoaCode;
    /**
     * Progress overlay, made visible by startLoading and hidden by stopLoading.
     */
    private FrameLayout flProgress;

    /**
     * Supplies the event name for the calendar and share texts and the base URL for goToWeb. The
     * request parameter builders get their own instance instead of reading this field.
     */
    private FirebaseRemoteConfig config;
    private DataManager manager;
    /**
     * Firebase Realtime Database, used only to push history entries after a successful person,
     * exhibitor or product lookup.
     */
    private FirebaseDatabase database;
    private FirebaseAuth auth;
    /**
     * Bundle from the launching intent. It is never read here; it is only passed on unchanged to
     * the profile, reader and log-in screens.
     */
    private Bundle data;
    /**
     * Read once in setData. Its name and code fill the header, and its id is sent as
     * registrationid with every scan request.
     */
    private User currentUser;
    /**
     * Last code passed to scan(). It is kept so that onRequestPermissionsResult can call scan()
     * again with the same code after a Wi-Fi permission is granted.
     */
    private String chokoaCode;
    // One queue for the screen's requests, stopped when the screen is destroyed.
    private RequestQueue queue;

    /**
     * Request codes for requestPermissions. onRequestPermissionsResult has cases for the camera
     * code and the two Wi-Fi codes.
     */
    private static final int REQUEST_PERMISSIONS_CAMERA = 1;
    private static final int REQUEST_PERMISSIONS_ACCESS_WIFI_STATE = 2;
    private static final int REQUEST_PERMISSIONS_CHANGE_WIFI_STATE = 3;
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 4;

    /**
     * Comes back through onActivityResult, which is a different callback from the permission
     * results, so this value only needs to differ from other activity request codes.
     */
    private static final int REQUEST_SCAN_QR_CODE = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chokoa);
        queue = Volley.newRequestQueue(this);
        // setData must run before setUI, because setUI reads currentUser. The queue is created
        // first so that it exists before any click can reach a scan method.
        setData();
        setUI();
        setFunctionality();
    }

    @Override
    protected void onDestroy(){
        // Stops the queue's dispatchers before the activity is torn down.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_chokoa, menu);
        // Returning true makes the inflated menu with help and log-out visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // android.R.id.home is the up arrow enabled in setUI. Returning false for other ids leaves
        // them to the framework.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.act_help:
                help();
                return true;
            case R.id.act_log_out:
                logOut();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan that returns RESULT_OK is used; a cancelled reader does nothing. The code is
        // read from the bundle under EXTRA_BUNDLE and goes through scan(), the same entry point as
        // typed codes.
        switch (requestCode){
            case REQUEST_SCAN_QR_CODE:
                if(resultCode == RESULT_OK){
                    Bundle extras = data.getBundleExtra(Keys.EXTRA_BUNDLE);
                    String qrCode = extras.getString(Keys.BUNDLE_CODE);
                    scan(qrCode);
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults){
        // Each case acts only when the first grant result is granted. An empty result array leaves
        // the step undone. Both Wi-Fi cases call scan(chokoaCode), which checks both permissions
        // again. So once ACCESS_WIFI_STATE is granted, the CHANGE_WIFI_STATE request follows if
        // that permission is still missing.
        switch (requestCode){
            case REQUEST_PERMISSIONS_CAMERA:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    scanQRCode();
                break;
            case REQUEST_PERMISSIONS_ACCESS_WIFI_STATE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    scan(chokoaCode);
                break;
            case REQUEST_PERMISSIONS_CHANGE_WIFI_STATE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    scan(chokoaCode);
                break;
        }
    }

    private void setData(){
        // getBundleExtra gives null when the intent carries no such extra; the value is only
        // forwarded.
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);
        manager = new DataManager(this);
        // The manager must exist before the user is read, because the user comes from it.
        currentUser = manager.getCurrentUser();
        auth = FirebaseAuth.getInstance();
        config = FirebaseRemoteConfig.getInstance();
        database = FirebaseDatabase.getInstance();
    }

    private void setUI(){
        clChokoa = findViewById(R.id.cl_chokoa);
        tbChokoa = findViewById(R.id.tb_chokoa);
        tvName = findViewById(R.id.tv_name);
        btnViewProfile = findViewById(R.id.btn_view_profile);
        tvChokoaCode = findViewById(R.id.tv_chokoa_code);
        ivChokoaCode = findViewById(R.id.iv_chokoa_code);
        btnScanCode = findViewById(R.id.btn_scan_code);
        btnTypeCode = findViewById(R.id.btn_type_code);
        btnMyHistory = findViewById(R.id.btn_my_history);
        flProgress = findViewById(R.id.fl_progress);

        setSupportActionBar(tbChokoa);
        // The up arrow sends its clicks to onOptionsItemSelected as android.R.id.home; the toolbar
        // title is hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tvName.setText(currentUser.getName());

        tvChokoaCode.setText(currentUser.getChokoaCode());

        // The same code that is shown as text is encoded into a QR bitmap at the library's default
        // size.
        Bitmap myBitmap = QRCode.from(currentUser.getChokoaCode()).bitmap();
        ivChokoaCode.setImageBitmap(myBitmap);
    }

    private void setFunctionality(){
        btnViewProfile.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The profile screen gets the same bundle this screen received.
                Intent intent = new Intent(ChokoaActivity.this, ProfileActivity.class);
                intent.putExtra(Keys.EXTRA_BUNDLE, data);
                startActivity(intent);
            }
        });

        btnScanCode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // From API 23 on, the camera permission is requested at run time. The click then
                // returns, and onRequestPermissionsResult opens the reader once the permission is
                // granted. Below 23 the reader opens at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                REQUEST_PERMISSIONS_CAMERA);
                        return;
                    }
                }
                scanQRCode();
            }
        });

        btnTypeCode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Typed codes take exactly the path of scanned codes. The dialog is dismissed
                // after scan() returns, and by then scan() may only have started a request or a
                // permission prompt.
                ChokoaDialog dlg = new ChokoaDialog(ChokoaActivity.this);
                dlg.setOnScanListener(new ChokoaDialog.OnScanListener(){
                    @Override
                    public void onScan(ChokoaDialog dialog, String qrCode){
                        scan(qrCode);
                        dialog.dismiss();
                    }
                });
                dlg.show();
            }
        });

        btnMyHistory.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Each selection dismisses the history fragment first and then opens the options
                // dialog for the chosen item, so the options appear over this screen.
                ChokoaHistoryFragment fragment = new ChokoaHistoryFragment();
                fragment.setOnHistorySelected(new ChokoaHistoryFragment.OnHistorySelected(){
                    @Override
                    public void onPersonSelected(ChokoaHistoryFragment fm, Person person){
                        fm.dismiss();
                        personOptions(person);
                    }

                    @Override
                    public void onExhibitorSelected(ChokoaHistoryFragment fm, Exhibitor exhibitor){
                        fm.dismiss();
                        exhibitorOptions(exhibitor);
                    }

                    @Override
                    public void onProductSelected(ChokoaHistoryFragment fm, Product product){
                        fm.dismiss();
                        productOptions(product);
                    }
                });
                fragment.show(getSupportFragmentManager(), getString(R.string.tv_history));
            }
        });
    }

    private void scanQRCode(){
        // The reader's result comes back to onActivityResult under REQUEST_SCAN_QR_CODE.
        Intent intent = new Intent(ChokoaActivity.this, QRCodeReaderActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivityForResult(intent, REQUEST_SCAN_QR_CODE);
    }

    /**
     * Sends a Wi-Fi QR text ("WIFI:S:<ssid>;T:<type>;P:<password>;;") to the Wi-Fi join, and any
     * other code to a handler chosen by its first character. Null codes, and other codes that are
     * not alphanumeric, are ignored without any message. The alphanumeric check also rejects an
     * empty string, so charAt(0) below always has a character.
     */
    private void scan(String qrCode){
        // Saved before any check, so that a permission callback can replay this same code even if
        // it is later dropped.
        chokoaCode = qrCode;

        if(qrCode != null){
            // Example: "P123" passes, while "P-123" fails the alphanumeric test and is dropped
            // silently; "WIFI:S:Hall;;" passes through the startsWith test.
            if(StringUtils.isAlphanumeric(qrCode) || qrCode.startsWith("WIFI:")){

                // Wi-Fi QR texts are handled before the network check because joining a network
                // does not need a working connection. Only alphanumeric codes reach the else branch.
                if(qrCode.startsWith("WIFI:")){

                    // Each missing Wi-Fi permission is requested on its own. After a grant, scan()
                    // runs again and reaches the next check, so at most two prompts can come
                    // before scanWiFi.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if(checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED){
                            requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE},
                                    REQUEST_PERMISSIONS_ACCESS_WIFI_STATE);
                            return; // return this method and wait for onRequestPermissionsResult() to call it
                        }

                        if(checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED){
                            requestPermissions(new String[]{Manifest.permission.CHANGE_WIFI_STATE},
                                    REQUEST_PERMISSIONS_CHANGE_WIFI_STATE);
                            return;
                        }
                    }
                    scanWiFi(qrCode);
                } else{

                    // All non-Wi-Fi codes need the server or a browser. Without a network, an
                    // indefinite snackbar with a shortcut to system settings is shown, nothing is
                    // sent, and the overlay is never shown.
                    if(!Internet.isNetworkAvailable(ChokoaActivity.this)){
                        Snackbar snackbar = Snackbar.make(btnTypeCode, R.string.msg_no_internet,
                                Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(R.string.act_settings, new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        });
                        snackbar.show();
                        return;
                    }

                    // AUTOPRINT is matched first and ignores case, so "autoprint" also matches and
                    // takes priority over any prefix test. The first character is then compared
                    // exactly with the single-character codes in Chokoa, in the order shown.
                    // Example: a code whose first character matches none of them, such as "X12",
                    // is appended to the configured URL in goToWeb.
                    if(qrCode.equalsIgnoreCase("AUTOPRINT")){
                        scanAutoPrint(qrCode);
                    } else if(String.valueOf(qrCode.charAt(0)).equals(Chokoa.CODE_PERSON)){
                        scanPerson(qrCode);
                    } else if(String.valueOf(qrCode.charAt(0)).equals(Chokoa.CODE_EXHIBITOR)){
                        scanExhibitor(qrCode);
                    } else if(String.valueOf(qrCode.charAt(0)).equals(Chokoa.CODE_PRODUCT)){
                        scanProduct(qrCode);
                    } else if(String.valueOf(qrCode.charAt(0)).equals(Chokoa.CODE_CHECK_IN)){
                        scanCheckIn(qrCode);
                    } else{
                        goToWeb(qrCode);
                    }
                }
            }
        }
    }

    /**
     * Relies on the Wi-Fi parser's text holding the SSID, type and password on its first three
     * lines, in that order. A text the parser rejects, such as one without an SSID, shows the
     * Wi-Fi error before any network change.
     */
    private void scanWiFi(String qrCode){
        // The Wi-Fi parser takes a zxing Result, so the raw text is wrapped in one together with
        // its bytes in the platform charset and no result points.
        Result result = new Result(qrCode, qrCode.getBytes(), null, BarcodeFormat.QR_CODE);
        ParsedResult parsedResult = new WifiResultParser().parse(result);
        if(parsedResult == null){
            Toast.makeText(ChokoaActivity.this, R.string.msg_unable_to_connect_wifi,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String text = parsedResult.toString();
        // The fields are taken by position after splitting on newlines, so the WiFi object follows
        // the parser's display order.
        String[] details = text.split("\n");
        WiFi wifi = new WiFi();
        wifi.setSsid(details[0]);
        wifi.setType(details[1]);
        wifi.setPassword(details[2]);
        // The WiFi object is used only for this one connection attempt and is not stored.
        connectToWifi(wifi);
    }

    private void scanAutoPrint(String qrCode){
        // On success, autoPrint hides the overlay; on error, the error listener below hides it.
        startLoading();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_CHOKOA,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){
                        autoPrint(response);
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        Toast.makeText(ChokoaActivity.this, R.string.msg_an_error_occurred,
                                Toast.LENGTH_SHORT).show();
                        stopLoading();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
                params.put("eventid", config.getString("config_event_id"));
                params.put("qrcode", qrCode);
                params.put("registrationid", currentUser.getId());
                return params;
            }
        };

        // One attempt with a 10 s timeout: a retry would send the same POST again.
        int maxTimeOut = 10 * 1000; // 10 seconds * 1000 milliseconds
        int maxRetries = 0;
        float retryBackoff = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
        request.setRetryPolicy(new DefaultRetryPolicy(maxTimeOut, maxRetries, retryBackoff));

        // Adding the request to the queue starts it asynchronously. The method returns while the
        // overlay is still shown.
        queue.add(request);
    }

    private void scanPerson(String qrCode){
        startLoading();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_CHOKOA,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){

                        try{
                            // A person reply is a JSON array, and only its first element is used.
                            // An empty array, a body that is not JSON, or any exception during
                            // mapping ends in the catch. There, a non-empty body is shown as a
                            // toast with its enclosing double quotes stripped; example: a reply of
                            // "Code not found" in quotes shows as Code not found.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject object = jsonArray.getJSONObject(0);
                            final Person person = manager.getPerson(object);

                            // This dialog only confirms the scan. The person's options open when
                            // OK is pressed.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChokoaActivity.this);
                            builder.setTitle(R.string.dlg_title_chokoa);
                            builder.setMessage(R.string.dlg_message_chokoa);
                            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    dialog.dismiss();
                                    personOptions(person);
                                }
                            });
                            builder.show();

                            // The entry holds the title, the code and the raw response. push()
                            // creates a fresh key under chokoa/<user id>/history, so scanning the
                            // same code twice adds two entries.
                            History h = new History();
                            h.setTitle(person.getName());
                            h.setChokoaCode(qrCode);
                            h.setHistory(response);
                            database.getReference("chokoa").child(manager.getCurrentUser().getId()).
                                    child("history").push().setValue(h);

                        } catch(Exception e){
                            e.printStackTrace();
                            if(response != null && response.length() > 0){
                                Toast.makeText(ChokoaActivity.this, StringUtils.strip(response, "\""),
                                        Toast.LENGTH_SHORT).show();
                            } else{
                                Toast.makeText(ChokoaActivity.this, R.string.msg_an_error_occurred,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } finally{
                            // The finally hides the overlay after the dialog is shown and also
                            // after either toast in the catch.
                            stopLoading();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // A transport or server error, including the 10 s timeout, shows the
                        // generic message. The reply body is not shown.
                        stopLoading();
                        Toast.makeText(ChokoaActivity.this, R.string.msg_an_error_occurred,
                                Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
                params.put("eventid", config.getString("config_event_id"));
                params.put("qrcode", qrCode);
                params.put("registrationid", currentUser.getId());
                return params;
            }
        };

        int maxTimeOut = 10 * 1000; // 10 seconds * 1000 milliseconds
        int maxRetries = 0;
        float retryBackoff = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
        request.setRetryPolicy(new DefaultRetryPolicy(maxTimeOut, maxRetries, retryBackoff));

        queue.add(request);
    }

    private void scanExhibitor(String qrCode){
        startLoading();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_CHOKOA,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){
                        try{
                            // An exhibitor reply is a single JSON object, unlike the array
                            // returned for a person.
                            JSONObject object = new JSONObject(response);
                            final Exhibitor exhibitor = manager.getExhibitor(object);

                            // The reply's _qrcode must equal the sent code, ignoring case;
                            // example: sending "e7" with _qrcode "E7" passes. A mismatch throws
                            // into the catch, so no dialog or history entry is produced. Mapping
                            // runs before this check, so a mapping failure also ends in the catch.
                            if(!object.getString("_qrcode").equalsIgnoreCase(qrCode))
                                throw new Exception();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ChokoaActivity.this);
                            builder.setTitle(R.string.dlg_title_chokoa);
                            builder.setMessage(R.string.dlg_message_chokoa);
                            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    dialog.dismiss();
                                    exhibitorOptions(exhibitor);
                                }
                            });
                            builder.show();

                            History h = new History();
                            h.setTitle(exhibitor.getName());
                            h.setChokoaCode(qrCode);
                            h.setHistory(response);
                            // The history entry has the same shape as the one for a person, titled
                            // with the exhibitor's name.
                            database.getReference("chokoa").child(manager.getCurrentUser().getId()).
                                    child("history").push().setValue(h);

                        } catch(Exception e){
                            if(response != null && response.length() > 0){
                                Toast.makeText(ChokoaActivity.this, StringUtils.strip(response, "\""),
                                        Toast.LENGTH_SHORT).show();
                            } else{
                                Toast.makeText(ChokoaActivity.this, R.string.msg_an_error_occurred,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } finally{
                            // The overlay is hidden here on every path through the response
                            // listener.
                            stopLoading();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        stopLoading();
                        Toast.makeText(ChokoaActivity.this, R.string.msg_an_error_occurred,
                                Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
                params.put("eventid", config.getString("config_event_id"));
                params.put("qrcode", qrCode);
                params.put("registrationid", currentUser.getId());
                return params;
            }
        };

        int maxTimeOut = 10 * 1000; // 10 seconds * 1000 milliseconds
        int maxRetries = 0;
        float retryBackoff = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
        request.setRetryPolicy(new DefaultRetryPolicy(maxTimeOut, maxRetries, retryBackoff));

        queue.add(request);
    }

    private void scanProduct(String qrCode){
        startLoading();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_CHOKOA,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){

                        try{
                            // The product reply follows the exhibitor flow: one object, the
                            // _qrcode match ignoring case, a confirmation dialog, then a history
                            // push.
                            JSONObject object = new JSONObject(response);
                            final Product product = manager.getProduct(object);

                            // A missing _qrcode key also throws from getString, which gives the
                            // same catch path as a mismatch.
                            if(!object.getString("_qrcode").equalsIgnoreCase(qrCode))
                                throw new Exception();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ChokoaActivity.this);
                            builder.setTitle(R.string.dlg_title_chokoa);
                            builder.setMessage(R.string.dlg_message_chokoa);
                            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    dialog.dismiss();
                                    productOptions(product);
                                }
                            });
                            builder.show();

                            History h = new History();
                            h.setTitle(product.getName());
                            h.setChokoaCode(qrCode);
                            h.setHistory(response);
                            database.getReference("chokoa").child(manager.getCurrentUser().getId()).
                                    child("history").push().setValue(h);

                        } catch(Exception e){
                            if(response != null && response.length() > 0){
                                Toast.makeText(ChokoaActivity.this, StringUtils.strip(response, "\""),
                                        Toast.LENGTH_SHORT).show();
                            } else{
                                Toast.makeText(ChokoaActivity.this, R.string.msg_an_error_occurred,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } finally{
                            stopLoading();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        stopLoading();
                        Toast.makeText(ChokoaActivity.this, R.string.msg_an_error_occurred,
                                Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
                params.put("eventid", config.getString("config_event_id"));
                params.put("qrcode", qrCode);
                params.put("registrationid", currentUser.getId());
                return params;
            }
        };

        int maxTimeOut = 10 * 1000; // 10 seconds * 1000 milliseconds
        int maxRetries = 0;
        float retryBackoff = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
        request.setRetryPolicy(new DefaultRetryPolicy(maxTimeOut, maxRetries, retryBackoff));

        queue.add(request);
    }

    private void scanCheckIn(String qrCode){
        startLoading();
        // The reply goes to checkIn, which hides the overlay itself. Check-ins are not written to
        // history.
        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_CHOKOA,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){
                        checkIn(response);
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // On a network error the overlay is hidden here, because checkIn is never
                        // reached.
                        Toast.makeText(ChokoaActivity.this, R.string.msg_an_error_occurred,
                                Toast.LENGTH_SHORT).show();
                        stopLoading();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
                params.put("eventid", config.getString("config_event_id"));
                params.put("qrcode", qrCode);
                params.put("registrationid", currentUser.getId());
                return params;
            }
        };

        int maxTimeOut = 10 * 1000; // 10 seconds * 1000 milliseconds
        int maxRetries = 0;
        float retryBackoff = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
        request.setRetryPolicy(new DefaultRetryPolicy(maxTimeOut, maxRetries, retryBackoff));

        queue.add(request);
    }

    private void connectToWifi(WiFi wiFi){
        // The finally below hides the overlay again whatever happens.
        startLoading();

        // Wi-Fi is switched on first when it is off, so that the configuration below can be added
        // and enabled.
        if(!Internet.isWiFiEnabled(ChokoaActivity.this)){
            WifiManager manager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            manager.setWifiEnabled(true);
        }

        try{
            WifiConfiguration wifiConfig = new WifiConfiguration();
            // WifiConfiguration expects the SSID in double quotes; example: Hall 2 becomes "Hall
            // 2" with the quote marks included.
            wifiConfig.SSID = String.format("\"%s\"", wiFi.getSsid());

            // The type match ignores case. A type other than WEP, WPA or OPEN leaves the key
            // management unset.
            if(wiFi.getType().equalsIgnoreCase("WEP")){
                // The WEP key is quoted and stored in slot 0, the slot that wepTxKeyIndex selects
                // for sending.
                wifiConfig.wepKeys[0] = "\"" + wiFi.getPassword() + "\"";
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            } else if(wiFi.getType().equalsIgnoreCase("WPA")){
                // The WPA passphrase is quoted in the same way as the SSID.
                wifiConfig.preSharedKey = "\"" + wiFi.getPassword() + "\"";
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else if(wiFi.getType().equalsIgnoreCase("OPEN")){
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // The network id that addNetwork returns is not kept; the loop below finds the entry
            // again by its quoted SSID.
            wifiManager.addNetwork(wifiConfig);
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

            // connect to the first configured network with the scanned SSID
            for(WifiConfiguration i : list){
                // Compares with the same quoted form built above. disconnect, then enableNetwork
                // with disableOthers set to true, then reconnect, moves the device onto this
                // network.
                if(i.SSID != null && i.SSID.equals("\"" + wiFi.getSsid() + "\"")){
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(i.networkId, true);
                    wifiManager.reconnect();

                    // The toast appears once these calls return, not once a connection is
                    // confirmed. If no configured entry matches, no toast is shown.
                    Toast.makeText(ChokoaActivity.this, R.string.msg_connected_to_wifi,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        } catch(Exception e){
            // Any exception while building or applying the configuration shows the failure toast,
            // posted to the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Toast.makeText(ChokoaActivity.this, R.string.msg_unable_to_connect_wifi,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } finally{
            stopLoading();
        }
    }

    /**
     * The raw response text is shown without parsing.
     */
    private void autoPrint(String response){
        AlertDialog.Builder builder = new AlertDialog.Builder(ChokoaActivity.this);
        builder.setMessage(response);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        builder.show();
        // Hides the overlay started in scanAutoPrint after the dialog is shown.
        stopLoading();
    }

    private void checkIn(String response){
        try{
            // only validates that the response is a JSON object
            new JSONObject(response);
            CheckInDialog dialog;
            // The boolean from manager.checkIn() picks the dialog: true shows the checked-in image
            // and message, false shows the checked-out ones.
            if(manager.checkIn())
                dialog = new CheckInDialog(ChokoaActivity.this, R.drawable.img_checked_in,
                        R.string.msg_checked_in);
            else
                dialog = new CheckInDialog(ChokoaActivity.this, R.drawable.img_checked_out,
                        R.string.msg_checked_out);
            dialog.show();
        } catch(Exception e){
            Toast.makeText(ChokoaActivity.this, R.string.msg_an_error_occurred,
                    Toast.LENGTH_SHORT).show();
        } finally{
            // Runs whether the reply parsed or not, so the overlay from scanCheckIn is always
            // hidden.
            stopLoading();
        }
    }

    private void personOptions(final Person person){
        AlertDialog.Builder builder = new AlertDialog.Builder(ChokoaActivity.this);
        builder.setTitle(R.string.dlg_title_options);

        final String[] items = getResources().getStringArray(R.array.arr_person_options);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ChokoaActivity.this,
                android.R.layout.simple_list_item_1, items);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Positions follow arr_person_options: 0 adds a contact and 1 adds a calendar
                // event. Any other position only closes the dialog.
                switch(which){
                    case 0:
                        addToContact(person);
                        break;
                    case 1:
                        addToCalendar(person);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void addToContact(Person person){
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        // Each field is added only when it differs, ignoring case, from the matching "no value"
        // string resource, so those texts never reach the contact form.
        if(!person.getName().equalsIgnoreCase(getString(R.string.msg_no_name)))
            intent.putExtra(ContactsContract.Intents.Insert.NAME, person.getName());

        if(!person.getEmail().equalsIgnoreCase(getString(R.string.msg_no_email))){
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, person.getEmail());
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        if(!person.getMobile().equalsIgnoreCase(getString(R.string.msg_no_mobile))){
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, person.getMobile());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }

        if(!person.getBio().equalsIgnoreCase(null))
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, person.getBio());

        // The contacts app opens with the prefilled insert form. Nothing is saved unless the user
        // confirms there.
        startActivity(intent);
    }

    private void addToCalendar(Person person){
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);

        if(!person.getName().equalsIgnoreCase(getString(R.string.msg_no_name))){
            // Example: a person named N at an event named E gives the title "Meet N" and the
            // description "Meet N from E". With the no-name placeholder, both are left out.
            intent.putExtra(CalendarContract.Events.TITLE, "Meet " + person.getName());
            intent.putExtra(CalendarContract.Events.DESCRIPTION, "Meet " + person.getName() +
                    " from " + config.getString("config_event_name"));
        }

        // The event is marked busy. No start or end time is supplied.
        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        if(!person.getEmail().equalsIgnoreCase(getString(R.string.msg_no_email)))
            intent.putExtra(Intent.EXTRA_EMAIL, person.getEmail());

        startActivity(intent);
    }

    private void exhibitorOptions(final Exhibitor exhibitor){
        AlertDialog.Builder builder = new AlertDialog.Builder(ChokoaActivity.this);
        builder.setTitle(R.string.dlg_title_options);

        final String[] items = getResources().getStringArray(R.array.arr_exhibitor_options);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ChokoaActivity.this,
                android.R.layout.simple_list_item_1, items);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Positions follow arr_exhibitor_options: 0 adds a contact, 1 adds a calendar
                // event and 2 shares.
                switch(which){
                    case 0:
                        addToContact(exhibitor);
                        break;
                    case 1:
                        addToCalendar(exhibitor);
                        break;
                    case 2:
                        share(exhibitor);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void addToContact(Exhibitor exhibitor){
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        if(!exhibitor.getName().equalsIgnoreCase(getString(R.string.msg_no_name)))
            intent.putExtra(ContactsContract.Intents.Insert.NAME, exhibitor.getName());

        if(!exhibitor.getEmail().equalsIgnoreCase(getString(R.string.msg_no_email))){
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, exhibitor.getEmail());
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        if(!exhibitor.getMobile().equalsIgnoreCase(getString(R.string.msg_no_mobile))){
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, exhibitor.getMobile());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }

        // For an exhibitor the profile text goes into the contact notes, under the same
        // placeholder rule as the other fields.
        if(!exhibitor.getProfile().equalsIgnoreCase(getString(R.string.msg_no_profile)))
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, exhibitor.getProfile());

        startActivity(intent);
    }

    private void addToCalendar(Exhibitor exhibitor){
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);

        if(!exhibitor.getName().equalsIgnoreCase(getString(R.string.msg_no_name))){
            // Same pattern as the person event, with "Visit" in place of "Meet".
            intent.putExtra(CalendarContract.Events.TITLE, "Visit " + exhibitor.getName());
            intent.putExtra(CalendarContract.Events.DESCRIPTION, "Visit " + exhibitor.getName() +
                    " from " + config.getString("config_event_name"));
        }

        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        if(!exhibitor.getEmail().equalsIgnoreCase(getString(R.string.msg_no_email)))
            intent.putExtra(Intent.EXTRA_EMAIL, exhibitor.getEmail());

        startActivity(intent);
    }

    private void share(Exhibitor exhibitor){
        // From API 23 on, without storage write permission, the method only requests it and
        // returns. The share itself runs when the option is chosen again after the permission is
        // granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                return;
            }
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, exhibitor.getName());

        // Example: an exhibitor N at event E with only a phone P gives "Exhibitor N exhibiting at
        // E", a blank line, then "Phone: P". The profile and the phone each follow a blank line;
        // email, website, Facebook and Twitter each start on a single new line.
        StringBuilder builder = new StringBuilder();
        builder.append("Exhibitor " + exhibitor.getName() + " exhibiting at " +
                config.getString("config_event_name"));

        if(!exhibitor.getProfile().equalsIgnoreCase(getString(R.string.msg_no_profile)))
            builder.append("\n\n" + exhibitor.getProfile());

        if(!exhibitor.getMobile().equalsIgnoreCase(getString(R.string.msg_no_mobile)))
            builder.append("\n\nPhone: " + exhibitor.getMobile());

        if(!exhibitor.getEmail().equalsIgnoreCase(getString(R.string.msg_no_email)))
            builder.append("\nEmail: " + exhibitor.getEmail());

        if(!exhibitor.getWebsite().equalsIgnoreCase(getString(R.string.msg_no_website)))
            builder.append("\nWebsite: " + exhibitor.getWebsite());

        if(!exhibitor.getFacebook().equalsIgnoreCase(getString(R.string.msg_no_facebook)))
            builder.append("\nFacebook: " + exhibitor.getFacebook());

        if(!exhibitor.getTwitter().equalsIgnoreCase(getString(R.string.msg_no_twitter)))
            builder.append("\nTwitter: " + exhibitor.getTwitter());

        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());

        // The plain-text type lets any app that accepts ACTION_SEND text handle the share. No
        // chooser is forced.
        intent.setType("text/plain");
        startActivity(intent);
    }

    private void productOptions(final Product product){
        AlertDialog.Builder builder = new AlertDialog.Builder(ChokoaActivity.this);
        builder.setTitle(R.string.dlg_title_options);

        final String[] items = getResources().getStringArray(R.array.arr_product_options);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ChokoaActivity.this,
                android.R.layout.simple_list_item_1, items);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Only position 0 of arr_product_options does anything: it shares the product.
                // Other positions just close the dialog.
                if(which == 0){
                    share(product);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void share(Product product){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                return;
            }
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, product.getName());

        // Example: product N at event E with price 10 and no description or special price gives
        // "Product N on exhibition at E", a blank line, then "Price: 10".
        StringBuilder builder = new StringBuilder();
        builder.append("Product " + product.getName() + " on exhibition at " +
                config.getString("config_event_name"));

        if(!product.getDescription().equalsIgnoreCase(getString(R.string.msg_no_description)))
            builder.append("\n\n" + product.getDescription());

        if(!product.getPrice().equalsIgnoreCase(getString(R.string.msg_no_price)))
            builder.append("\n\nPrice: " + product.getPrice());

        if(!product.getSpecialPrice().equalsIgnoreCase(getString(R.string.msg_no_special_price)))
            builder.append("\nSpecial price: " + product.getSpecialPrice());

        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());

        intent.setType("text/plain");
        startActivity(intent);
    }

    private void goToWeb(String qrCode){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The code is appended directly to the configured base, with no separator added; example:
        // base B and code X9 give the address BX9.
        intent.setData(Uri.parse(config.getString("config_chokoa_url") + qrCode));
        startActivity(intent);
    }

    private void help(){
        ChokoaTutorialDialog dialog = new ChokoaTutorialDialog(ChokoaActivity.this, getFragmentManager());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog){
                // Cancelling the tutorial recreates the activity, which rebuilds the views and
                // reads the user again.
                recreate();
            }
        });
        dialog.show();
    }

    private void logOut(){
        // The local session is cleared first. The log-in screen then gets the same bundle and this
        // screen finishes. Firebase sign-out runs only when Firebase reports a signed-in user.
        manager.logOut();
        Intent intent = new Intent(ChokoaActivity.this, ChokoaLogInActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
        finish();

        if(auth.getCurrentUser() != null){
            auth.signOut();
        }
    }

    private void startLoading(){
        // Only the coordinator layout's direct children are disabled; setEnabled does not cascade
        // to views nested inside them.
        flProgress.setVisibility(View.VISIBLE);
        for(int i = 0; i < clChokoa.getChildCount(); i++)
            clChokoa.getChildAt(i).setEnabled(false);
    }

    private void stopLoading(){
        // Enables every direct child again, whatever its state was before startLoading.
        for(int i = 0; i < clChokoa.getChildCount(); i++)
            clChokoa.getChildAt(i).setEnabled(true);
        flProgress.setVisibility(View.GONE);
    }
}
