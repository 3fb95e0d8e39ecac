/*
 * Lets the user edit the profile kept in the "me" shared preferences and send it to the server as
 * a multipart POST. onCreate fills the form from those preferences, starts DownloadJSON to load
 * the district list, and hands the map to onMapReady, whose camera listener keeps ltLng at the
 * camera center. Picking a photo may first go through a storage permission request, then opens the
 * gallery; onActivityResult stores the chosen file's path in the static selectedImagePath and
 * previews it. On validate, UpdateProfileJSON runs postProfileUpdate off the UI thread and passes
 * the parsed reply to handlePost. handlePost either shows the server's error messages, or writes
 * the returned fields back to the preferences and closes the screen.
 */
package com.talvanor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvanor.model.District;
import com.talvanor.utils.CircleTransform;
import com.talvanor.utils.ConfigParams;
import com.talvanor.utils.Configs;
import com.talvanor.utils.WorkaroundMapFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can deliver the map to onMapReady.
 */
@SuppressLint("NewApi")
public class UpdateProfileActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private ActionBar actionBar;

    /**
     * Scrolling container around the form; the map fragment's touch listener stops it from taking
     * over drags meant for the map.
     */
    ScrollView hsv;

    ImageView imgProfile;
    TextView txtName;
    /**
     * Filled by DownloadJSON. Spinner positions index into this list when the district id is sent,
     * so its order must match the adapter that DownloadJSON builds from it.
     */
    ArrayList<District> listCountries = new ArrayList<District>();

    EditText editTel, editFax, editAdress, editName, editPhone, editemail;
    Button btnValidate;
    @SuppressLint("NewApi")
    RequestQueue queue;
    String token;
    Spinner spinnerCountry, spinnerGender;

    /**
     * Static, so it outlives this activity instance. decodeFile sets it and onActivityResult may
     * rotate it.
     */
    public static Bitmap bitmap;
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    public static int RESULT_LOAD_IMAGE = 1;
    /**
     * Path of the picked image, sent as the photo part when not empty. It is static and is
     * assigned only in onActivityResult, so nothing in this class clears it between visits to this
     * screen.
     */
    public static String selectedImagePath = "";
    /**
     * Location sent as lat and lon. It follows the camera center once the map's camera listener
     * fires.
     */
    LatLng ltLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setUpViews and the fragment lookup below, because both
        // read views from it.
        setContentView(R.layout.activity_hisabi_change);
        // If the form is sent before any camera change reaches the listener, the request carries
        // 0.0 and 0.0.
        ltLng = new LatLng(0, 0);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setUpViews();
        // The cast requires the fragment with id map in this layout to be a WorkaroundMapFragment.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Tells the ScrollView not to intercept the current gesture, so a drag pans the
                // map instead of scrolling the form.
                hsv.requestDisallowInterceptTouchEvent(true);

            }
        });
        mapFragment.getMapAsync(this);
        // Runs after setUpViews because its onPostExecute replaces spinnerCountry's adapter and
        // selection.
        new DownloadJSON().execute();
    }

    private void setUpViews() {
        txtName = (TextView) findViewById(R.id.txtName);
        queue = Volley.newRequestQueue(this);

        editTel = (EditText) findViewById(R.id.editTel);
        editFax = (EditText) findViewById(R.id.editFax);
        editAdress = (EditText) findViewById(R.id.editAdress);

        editName = (EditText) findViewById(R.id.editName);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editemail = (EditText) findViewById(R.id.editemail);
        btnValidate = (Button) findViewById(R.id.btnValidate);

        hsv = (ScrollView) findViewById(R.id.hsv);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/cocon_light.OTF");

        editPhone.setTypeface(tf);
        editemail.setTypeface(tf);
        editTel.setTypeface(tf);
        editFax.setTypeface(tf);
        editAdress.setTypeface(tf);
        btnValidate.setTypeface(tf);
        editName.setTypeface(tf);

        spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);

        // Entries from the tasnif resource array fill the spinner until DownloadJSON swaps in the
        // district names.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this, R.array.tasnif,
                        R.layout.spinner_txt2);
        spinnerCountry.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter
                .createFromResource(this, R.array.sex, R.layout.spinner_txt2);
        spinnerGender.setAdapter(adapter3);

        spinnerGender
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    // Each selection restyles the spinner's displayed view (child 0) with black
                    // text and an arrow drawable on the left.
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        ((TextView) parent.getChildAt(0))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                        ((TextView) parent.getChildAt(0))
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.arrow_inscp, 0, 0, 0);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

        spinnerCountry
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The districts may replace the adapter, and its views, before this runs
                        if (parent.getChildAt(0) == null) return;

                        ((TextView) parent.getChildAt(0))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                        ((TextView) parent.getChildAt(0))
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.arrow_inscp, 0, 0, 0);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

        // Runs last, after both spinners have adapters, because it sets the gender selection.
        displayInfos();

    }

    /**
     * Copies the saved profile from the me preferences into the form. The district is applied
     * later, in DownloadJSON, and the map position in onMapReady.
     */
    private void displayInfos() {
        String name=getSharedPreferences("me", MODE_PRIVATE).getString("name","");
        String mobile=getSharedPreferences("me", MODE_PRIVATE).getString("mobile","");
        int sex=getSharedPreferences("me", MODE_PRIVATE).getInt("sex",0);
        String phone=getSharedPreferences("me", MODE_PRIVATE).getString("phone", "");
        String fax=getSharedPreferences("me", MODE_PRIVATE).getString("fax", "");
        String email=getSharedPreferences("me", MODE_PRIVATE).getString("email", "");
        String address=getSharedPreferences("me", MODE_PRIVATE).getString("address", "");
        String photo=getSharedPreferences("me", MODE_PRIVATE).getString("photo", "");
        // Removes every lowercase "null" substring, so a stored text null shows as an empty field.
        // Those four letters are also removed from inside a longer value.
        editName.setText(name.replace("null",""));
        editPhone.setText(mobile.replace("null", ""));
        editemail.setText(email.replace("null", ""));
        editTel.setText(phone.replace("null", ""));
        editFax.setText(fax.replace("null", ""));
        editAdress.setText(address.replace("null", ""));
        // The saved photo path is relative to Configs.BaseUrlServer. Glide shows it cropped to a
        // circle at 250 by 250, with the frame drawable while it loads or if it fails.
        if(photo.length()>0){
            Glide.with(this).load(Configs.BaseUrlServer+photo).transform(new CircleTransform(this))
                    .placeholder(R.drawable.cadre_photo)
                    .override(250, 250).error(R.drawable.cadre_photo)
                    .into(imgProfile);}
        // The saved sex int is used directly as a spinner position, and the upload sends the
        // selected position back, so the two must keep the same meaning.
        spinnerGender.setSelection(sex);
    }

    public void onBackClick(View v) {
        finish();
    }

    /**
     * An empty email is accepted. Any other text must pass ConfigParams.isValidEmail, or the field
     * shows an error and no request starts.
     */
    public void onValidateClick(View v) {
        if(ConfigParams.isValidEmail(editemail.getText().toString())||editemail.getText().toString().equals("")){new UpdateProfileJSON().execute();}else{
            editemail.setError("الرجاء إدخال  بريد صحيح");
        }
    }

    public void onFinsi(View v) {
        finish();
    }

    /**
     * Handles the reply from postProfileUpdate on the UI thread. A null result, returned when the
     * request or the JSON parse failed, throws on toString; the outer catch turns that into the
     * retry-later toast.
     */
    void handlePost(JSONObject result) {
        String Allmessages = "";
        try {

            // The test searches the whole serialized reply, so the word errors anywhere in it
            // selects this branch. Each entry adds its message on its own line; for example, two
            // entries with messages a and b give "a\nb\n".
            if (result.toString().contains("errors")) {
                try {
                    final JSONArray on_errors = result.getJSONArray("errors");
                    for (int j = 0; j < on_errors.length(); j++) {
                        String Strmessage = on_errors.getJSONObject(j)
                                .getString("message");
                        Allmessages = Allmessages + Strmessage + "\n";

                    }

                } catch (JSONException e) {
                    // If the array or an entry is malformed, the toast below still shows the
                    // messages collected before the failure.
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }

                Toast.makeText(UpdateProfileActivity.this, Allmessages,
                        Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(UpdateProfileActivity.this, "تم تحديث الحساب",
                        Toast.LENGTH_LONG).show();
                try {
                    // Each key is committed separately. If a field is missing, getString or getInt
                    // throws: keys written before it keep their new values, later ones keep their
                    // old values, and the screen still closes. Note that district_id is stored
                    // under the key district, which DownloadJSON reads.
                    getSharedPreferences("me", MODE_PRIVATE).edit().putString("name",result.getString("name")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putString("mobile",result.getString("mobile")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putInt("sex",result.getInt("sex")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putString("phone",result.getString("phone")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putString("fax",result.getString("fax")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putString("email",result.getString("email")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putInt("district",result.getInt("district_id")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putString("address",result.getString("address")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putString("photo",result.getString("photo")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putString("lat",result.getString("lat")).commit();
                    getSharedPreferences("me", MODE_PRIVATE).edit().putString("lon",result.getString("lon")).commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a reply without errors closes the screen; on errors the user stays on the
                // form.
                finish();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "الرجاء الاعادة لاحقا", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Handles the gallery result by first reading the file path through a cursor of its own, then
     * again through getPath. From that path it decodes a downsampled bitmap, applies the EXIF
     * rotation, and shows a circular preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMAGE
                && resultCode == Activity.RESULT_OK && null != data) {

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // A provider may give no cursor, or no file path column; the path then stays null.
            String picturePath = null;
            if (cursor != null) {
                try {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } catch (Exception e) {
                    Log.e("Bitmap", e.toString());
                } finally {
                    cursor.close();
                }
            }
            Uri selectedImageUri = null;
            String filePath = null;
            // getPath, the media store lookup, is tried first, and the Uri's own path is the
            // fallback.
            selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                try {
                    // OI FILE Manager
                    String filemanagerstring = selectedImageUri.getPath();

                    // MEDIA GALLERY
                    selectedImagePath = getPath(selectedImageUri);

                    // Because getPath assigns the static field directly, a null from it also
                    // clears any path picked before.
                    if (selectedImagePath != null) {
                        filePath = selectedImagePath;
                    } else if (filemanagerstring != null) {
                        filePath = filemanagerstring;
                    } else {
                        Toast.makeText(getApplicationContext(), "Unknown path",
                                Toast.LENGTH_LONG).show();
                        Log.e("Bitmap", "Unknown path");
                    }

                    if (filePath != null) {
                        // decodeFile puts the downsampled image into the static bitmap field. With
                        // no path, the field is set to null.
                        decodeFile(filePath);
                    } else {
                        bitmap = null;
                    }
                    ExifInterface exif = null;
                    try {
                        // EXIF is read from selectedImagePath, not from filePath. Only the 90 and
                        // 180 degree tags rotate the bitmap; any other value leaves it as decoded.
                        exif = new ExifInterface(selectedImagePath);
                        int orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = rotateImage(bitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = rotateImage(bitmap, 180);
                                break;
                        }

                        Bitmap imagebitmatrixResizeImage = BitmapFactory.decodeFile(picturePath);

                        Bitmap pp = ConfigParams.getResizedBitmap(imagebitmatrixResizeImage, 350, 350);

                        Bitmap circleBitmap = ConfigParams.getCircleBitmap(pp);

                        // The preview is loaded from the file itself at 240 by 240, not from the
                        // rotated bitmap. postProfileUpdate likewise sends that file, not the
                        // bitmap.
                        Glide.with(this).load(new File(selectedImagePath))
                                .transform(new CircleTransform(this))
                                .override(240, 240).into(imgProfile);
                    } catch (IOException e) {
                        // If reading EXIF fails, the preview is skipped, but selectedImagePath is
                        // already set, so the photo is still uploaded.
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    // Any other failure in this block is caught here, including a failing getPath
                    // lookup.
                    Toast.makeText(getApplicationContext(), "Internal error",
                            Toast.LENGTH_LONG).show();
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
            }

        }
    }

    /**
     * From Android M, runtime permissions decide, so checkPermission either requests them or opens
     * the picker. Older versions go straight to the gallery.
     */
    public void onSourqClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            checkPermission();
        } else {

            Intent i = new Intent(Intent.ACTION_PICK,
                    Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMAGE);

        }
    }

    /**
     * Looks up the media store's file path column for the Uri. managedQuery ties the cursor to
     * this activity's lifecycle. A missing column or an empty cursor throws, which the caller's
     * outer catch handles.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Decodes the image with a power-of-two inSampleSize so that both sides end up below 1024. For
     * example, 3000x2000 halves to 1500x1000, then to 750x500, so the scale is 4.
     */
    public void decodeFile(String filePath) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass reads only the dimensions, into outWidth and outHeight, without
        // allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);

        // The new size we want to scale to
        final int REQUIRED_SIZE = 1024;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // The loop keeps halving until both sides are below the limit. If the first pass fails,
        // the dimensions are -1, the loop breaks at once, and the scale stays 1.
        while (true) {
            if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        bitmap = BitmapFactory.decodeFile(filePath, o2);

    }

    void post() {
        String url = Configs.BaseUrl + "customers";

        StringRequest postRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", response);
                        try {
                            handlePost(new JSONObject(response));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", "Sample Name");
                params.put("mobile", "0000000000");

                return params;
            }
        };
        queue.add(postRequest);

    }

    /**
     * Runs on a background thread. It builds a multipart POST from the form values, the saved
     * preferences and ltLng, then returns the parsed JSON reply, or null if the request or the
     * parse fails.
     */
    JSONObject postProfileUpdate(String name, String email, String phone, String fax,
                         int gender, String adress) {

        HttpParams params = new BasicHttpParams();
        // Allows 30000 ms, that is 30 seconds, to set up the connection.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");

        HttpClient httpClient = new DefaultHttpClient(params);
        HttpPost httppost = new HttpPost(Configs.BaseUrl + "customers/update");

        MultipartEntity entity = new MultipartEntity();
        // The mobile header is taken from the saved preferences, not from a form field.
        String mobile = getSharedPreferences("me", MODE_PRIVATE).getString("mobile", "");
        httppost.setHeader(new BasicHeader("APP-TOKEN", Configs.Token));
        httppost.setHeader(new BasicHeader("mobile", mobile));

        InputStream is = null;
        try {
            Log.e("ee", "4");
            // Only name and address get an explicit UTF-8 charset; the other text parts use
            // StringBody's default.
            entity.addPart("name", new StringBody(name + "", Charset.forName("utf-8")));
            entity.addPart("email", new StringBody(email + ""));
            entity.addPart("phone", new StringBody(phone + ""));
            entity.addPart("fax", new StringBody(fax + ""));
            entity.addPart("sex", new StringBody(gender + ""));
            int inAc;
            // Writing isActivated=true also sets the status part: 1 when commit reports success, 0
            // otherwise.
            if (getSharedPreferences("me", MODE_PRIVATE).edit().putBoolean("isActivated", true).commit()) {
                inAc = 1;

            } else {
                inAc = 0;
            }
            entity.addPart("status", new StringBody(inAc + ""));
            // Without the district list the customer's saved district is sent back unchanged.
            int id = getSharedPreferences("me", MODE_PRIVATE).getInt("district", 1);
            try {
                // A selection of -1, when nothing is selected, or an empty list makes get throw,
                // which also keeps the saved id.
                id = listCountries.get(spinnerCountry.getSelectedItemPosition()).getId();
            } catch (Exception e) {
            }
            entity.addPart("district_id", new StringBody(id + ""));
            entity.addPart("address", new StringBody(adress + "", Charset.forName("utf-8")));
            entity.addPart("lat", new StringBody(ltLng.latitude + ""));
            entity.addPart("lon", new StringBody(ltLng.longitude + ""));
            Log.e("latlat", ltLng.latitude + " " + ltLng.longitude);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("ee", "5");
        }


        // The photo part is added only when a picked path exists; otherwise no photo field is
        // sent.
        if (selectedImagePath != null && !selectedImagePath.equals("")) {
            File myFile = new File(selectedImagePath);

            FileBody fileBody = new FileBody(myFile);
            entity.addPart("photo", fileBody);

            Log.e("selectedImagePath", selectedImagePath);
        }

        httppost.setEntity(entity);
        String result = "";

        try {
            // A ClientProtocolException or IOException here leaves result empty.
            HttpResponse response = httpClient.execute(httppost);
            HttpEntity httpentity = response.getEntity();
            is = httpentity.getContent();

            try {
                // Wraps the response in a reader with an 8-character buffer. Lines are joined with
                // "\n", so the text can contain newlines that JSON parsing accepts.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                is.close();

                result = sb.toString();

            } catch (Exception e) {
                Log.e("log_tag", ("Error converting result " + e.toString()));

            }
            Log.e("ee", "7");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Log.e("ee", "8");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ee", "9");
        } finally {
            // Closes the connection and its stream, also when reading stopped halfway.
            httpClient.getConnectionManager().shutdown();
        }

        JSONObject myJsonobject = null;

        try {
            // With an empty result, for example after a network failure, the parse throws and null
            // is returned; handlePost then shows the retry toast.
            myJsonobject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return myJsonobject;
    }

    /**
     * Returns a new, filtered bitmap rotated by angle degrees. For 90, the width and height swap,
     * so 400x300 becomes 300x400. A null source throws.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals 0 only when both
        // permissions are granted. One denial gives -1, and the request path is taken.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Refused once: asked again, so the photo can still be chosen.
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        ListProductsActivity.PERMISSIONS_MULTIPLE_REQUEST);
            } else {
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        ListProductsActivity.PERMISSIONS_MULTIPLE_REQUEST);
            }
        } else {
            // With both permissions already held, the gallery opens directly with the same request
            // code as the other paths.
            Intent i = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
        }
    }

    /**
     * For this request code, the picker opens without reading grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ListProductsActivity.PERMISSIONS_MULTIPLE_REQUEST) {
            Intent i = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
        }

    }

    /**
     * Centers on the saved lat and lon strings, or on fixed default coordinates when none are
     * stored, then zooms to 10.5 over 2000 ms.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        MarkerOptions markerOptions = new MarkerOptions();
        String lat=getSharedPreferences("me", MODE_PRIVATE).getString("lat","21.4847414");
        String lon=getSharedPreferences("me", MODE_PRIVATE).getString("lon","39.9374102");
        // Double.parseDouble throws NumberFormatException if a saved value is not numeric text.
        LatLng latLng = new LatLng(Double.parseDouble(lat),
                Double.parseDouble(lon));
        markerOptions.position(latLng);
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(10.5f), 2000, null);

        mMap.setOnMapLongClickListener(new OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng point) {

            }
        });

        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning false keeps the map's default marker-click behavior.
                return false;
            }
        });

        mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker m) {

            }
        });

        // The selected location follows the camera center
        mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                // This replaces ltLng with a new value on each camera change, so the location sent
                // is the last camera center.
                ltLng = new LatLng(position.target.latitude,
                        position.target.longitude);
            }
        });

        mMap.setOnMarkerDragListener(new OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {
                // While a marker is dragged it turns green, and on release it turns blue.
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

            }
        });

    }

    /**
     * Sends the form in the background and hands the reply to handlePost on the UI thread. The
     * myJsonobject field carries the result between the two threads.
     */
    private class UpdateProfileJSON extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog1;
        JSONObject myJsonobject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a progress dialog that blocks the screen while the request runs.
            this.progressDialog1 = new ProgressDialog(UpdateProfileActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the trimmed form texts. The gender sent is the spinner position, and the phone
            // part takes editTel.
            myJsonobject = postProfileUpdate(editName.getText().toString().trim(),
                    editemail.getText().toString().trim(), editTel.getText()
                            .toString().trim(), editFax.getText().toString()
                            .trim(), spinnerGender.getSelectedItemPosition(),
                    editAdress.getText().toString().trim());

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // The dialog is dismissed before handlePost, which may finish the activity.
            progressDialog1.dismiss();

            handlePost(myJsonobject);
        }
    }

    /**
     * Loads the district list off the UI thread, then fills spinnerCountry with it and selects the
     * saved district.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog1 = new ProgressDialog(UpdateProfileActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // If loading throws, listCountries keeps its previous contents, so it stays empty
                // on a first load.
                listCountries = District.getAllDistricts();
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            progressDialog1.dismiss();
            if (!listCountries.isEmpty()) {
                String[] cities = new String[listCountries.size()];
                for (int i = 0; i < listCountries.size(); i++) {
                    // Each label is the city and the name joined by two spaces, in list order, so
                    // position i stands for listCountries.get(i).
                    cities[i] = listCountries.get(i).getCity() + "  "
                            + listCountries.get(i).getname();
                }

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                        UpdateProfileActivity.this, R.layout.spinner_txt2, cities);
                spinnerArrayAdapter
                        .setDropDownViewResource(R.layout.spinner_txt2);

                // Replacing the adapter discards the resource entries. From here on, spinner
                // positions match listCountries indexes.
                spinnerCountry.setAdapter(spinnerArrayAdapter);
            } else {
                Toast.makeText(
                        UpdateProfileActivity.this,
                        getResources().getString(R.string.noresult),
                        Toast.LENGTH_LONG).show();
            }
            int district=getSharedPreferences("me", MODE_PRIVATE).getInt("district",0);
            Log.e("district",district+"  ff");
            // Maps the saved district id to a position by subtracting one; for example, district 3
            // selects the third entry. The default of 0 leaves the selection unchanged. With an
            // empty list, this applies to the resource entries.
            if(district>0){spinnerCountry
                    .setSelection(district-1);}
        }
    }
    public void onFaqClick(View v) {

        // Starts the target screen and finishes this one, so Back does not return to the form.
        Intent i = new Intent(UpdateProfileActivity.this,
                FqaActivity.class);
        startActivity(i);
        finish();
    }
    public void onStepperClick(View v) {

        // Like onFaqClick, this replaces this screen with the stepper screen instead of stacking
        // on top of it.
        Intent i = new Intent(UpdateProfileActivity.this,
                ViewPagerStyle1Activity.class);
        startActivity(i);
        finish();
    }

}
