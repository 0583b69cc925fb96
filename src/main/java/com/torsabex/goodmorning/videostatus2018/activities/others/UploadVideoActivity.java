/*
 * Lets the user fill in a name, an email and a title, choose a language and a category, and pick
 * an .mp4 from the device's media store. It then uploads the video, a PNG thumbnail made from it
 * and the form values as one multipart request. onCreate calls setupViews, which loads the stored
 * token and the resource arrays, wires the views and builds the spinner adapters and the progress
 * sheet. A picked video comes back through onActivityResult, which checks its extension and size
 * and records the file, its name and a cached thumbnail. The Send button checks the form and calls
 * startUpload, whose progress feeds both the bottom sheet and a single notification until the
 * Retrofit callback ends it.
 */
package com.torsabex.goodmorning.videostatus2018.activities.others;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.customview.ProgressRequestBody;
import com.torsabex.goodmorning.videostatus2018.f.VideoUploadResponse;
import com.torsabex.goodmorning.videostatus2018.models.spinner.SpinnerItem;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UploadVideoActivity extends Activity implements ProgressRequestBody.ProgressListener {
    
    /**
     * These fields are static and are overwritten by whichever instance last ran setupViews;
     * saveThumbnail is static and reaches the cache directory through appContext, so setupViews
     * must have run before it is called.
     */
    public static String TAG = UploadVideoActivity.class.getSimpleName();
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static File thumbnailFile;
    public static EditText nameField;
    public static EditText emailField;
    public static EditText titleField;
    /**
     * Read from the "MyPref" preferences in setupViews, falling back to AppUtils.shareKeyPart when
     * no token is stored, and sent as the auth_token form part.
     */
    public static String authToken = null;
    public static String deviceId;
    public static Context appContext;
    VideoService uploadApi;
    private Spinner languageSpinner;
    private Spinner categorySpinner;
    Button linkButton;
    /**
     * Set by onActivityResult once a picked video passes its checks; videoFileName is what the
     * Send handler tests to decide whether a video has been chosen.
     */
    String videoPath, videoUriPath, videoFileName, videoName, thumbnailBaseName, thumbnailName;
    String userName, userEmail, videoTitle, categoryId, languageCode;
    String languageName, categoryName;
    /**
     * Parallel arrays from resources: spinner entry i is built from index i, so a spinner position
     * indexes straight back into languageCodes and categoryIds. languageCodes serves both as the
     * shown label and as the value sent.
     */
    String[] languageCodes, languageImages, categoryNames, categoryImages,categoryIds;
    ArrayList<SpinnerItem> categoryItems, languageItems;
    File videoFile, uploadThumbnail;
    private NotificationManager notificationManager;
    /**
     * One notification ID is reused for the start, every progress step and completion, so they
     * replace each other; onFailure cancels it by the same ID.
     */
    int notificationId = 1;
    private NotificationCompat.Builder notificationBuilder;
    TextView userNameText, sizeText, progressText;
    BottomSheetDialog progressDialog;
    /**
     * Whole megabytes from AppUtils.bytesToMb, compared against the limit of 12 and shown in the
     * progress sheet.
     */
    long videoSizeMb;
    
    View.OnClickListener pickVideoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent uploadVideo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // Request code 2 is the only case onActivityResult handles.
            startActivityForResult(uploadVideo, 2);
        }
    };
    
    /**
     * setContentView must run first, since every view here is looked up by ID. Each selection
     * listener reads its spinner while it is being constructed, so each spinner field is assigned
     * before its listener is created.
     */
    private void setupViews() {
        appContext = this;
        prefs = appContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authToken = prefs.getString("auth_token", null);
        // A stored token takes precedence; the fallback is used only when the key is absent.
        if (authToken == null) authToken = AppUtils.shareKeyPart;
        languageCodes = getResources().getStringArray(R.array.selectLanguage);
        languageImages = getResources().getStringArray(R.array.selectLanguageImage);
        categoryNames = getResources().getStringArray(R.array.selectCategories);
        categoryImages = getResources().getStringArray(R.array.selectCategoriesImage);
        categoryItems = new ArrayList<>();
        languageItems = new ArrayList<>();
        categoryIds = getResources().getStringArray(R.array.selectCategoriesID);
        deviceId = AppUtils.buildUrlWithDeviceId(appContext);
        nameField = (EditText) findViewById(R.id.txtName);
        emailField = (EditText) findViewById(R.id.txtEmail);
        titleField = (EditText) findViewById(R.id.txtVdsTitle);
        languageSpinner = (Spinner) findViewById(R.id.lanSpinner);
        languageSpinner.setOnItemSelectedListener(new LanguageSelectionListener());
        categorySpinner = (Spinner) findViewById(R.id.catSpinner);
        categorySpinner.setOnItemSelectedListener(new CategorySelectionListener());
        linkButton = (Button) findViewById(R.id.txtVdsLink);
        linkButton.setOnClickListener(pickVideoListener);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        // getIdentifier returns 0 when no drawable has that name. categoryImages needs at least as
        // many entries as categoryNames, or indexing past its end throws.
        for (int i = 0; i < categoryNames.length; i++) {
            int resId = appContext.getResources().getIdentifier(categoryImages[i], "drawable", appContext.getPackageName());
            categoryItems.add(new SpinnerItem(categoryNames[i], resId));
        }
        SpinnerItemAdapter categoryAdapter = new SpinnerItemAdapter(this, R.layout.spinner_item, R.id.catItem, categoryItems);
        categorySpinner.setAdapter(categoryAdapter);
        for (int i = 0; i < languageCodes.length; i++) {
            int resId = appContext.getResources().getIdentifier(languageImages[i], "drawable", appContext.getPackageName());
            languageItems.add(new SpinnerItem(languageCodes[i], resId));
        }
        SpinnerItemAdapter languageAdapter = new SpinnerItemAdapter(this, R.layout.spinner_item, R.id.catItem, languageItems);
        languageSpinner.setAdapter(languageAdapter);
        // The sheet is built here so that its size and progress views exist before a video can be
        // picked or an upload started.
        createProgressDialog();
    }
    
    /**
     * Writes the bitmap as a PNG named baseName + ".png" into the cache directory. It replaces any
     * earlier file of that name and records it in thumbnailFile, which startUpload later sends. A
     * write error is only logged.
     */
    public static void saveThumbnail(Bitmap bmp, String baseName) {
        File cacheDir = appContext.getCacheDir();
        thumbnailFile = new File(cacheDir, baseName + ".png");
        try (OutputStream out = new FileOutputStream(thumbnailFile)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.e("Error ", "Error writing bitmap", e);
        }
    }
    
    /**
     * Back presses and outside touches cannot close the sheet, so only the upload callback
     * dismisses it.
     */
    private void createProgressDialog() {
        View popup = getLayoutInflater().inflate(R.layout.vds_download, null);
        progressDialog = new BottomSheetDialog(this, R.style.Transparent);
        progressDialog.setContentView(popup);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // sizeText is filled by onActivityResult and progressText by onUploadProgress; both rely
        // on these lookups having run.
        userNameText = (TextView) popup.findViewById(R.id.txtUName);
        sizeText = (TextView) popup.findViewById(R.id.txtMB);
        progressText = (TextView) popup.findViewById(R.id.txtDwnload);
        userNameText.setText("Uploading...");
    }
    
    /**
     * Requires a successful pick, which sets videoFile, thumbnailFile, videoFileName and
     * thumbnailBaseName, and the Send handler, which sets userName, userEmail, videoTitle,
     * languageCode and categoryId. It sends nine text parts and two file parts in one asynchronous
     * call.
     */
    private void startUpload() {
        progressDialog.show();
        notificationBuilder.setContentTitle(videoFileName)
                .setContentText(getResources().getString(R.string.upload_progress))
                .setSmallIcon(R.drawable.icons);
        notificationBuilder.setProgress(100, 0, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
        uploadApi = ApiClient.getRetrofit().create(VideoService.class);
        videoName = videoFileName;
        // The thumbnail name sent matches the file saveThumbnail wrote, for example "clip" gives
        // "clip.png".
        thumbnailName = thumbnailBaseName + ".png";
        uploadThumbnail = thumbnailFile;
        RequestBody device_id = RequestBody.create(MediaType.parse("multipart/form-data"), deviceId);
        RequestBody auth_token = RequestBody.create(MediaType.parse("multipart/form-data"), authToken);
        RequestBody user_name = RequestBody.create(MediaType.parse("multipart/form-data"), userName);
        RequestBody user_email = RequestBody.create(MediaType.parse("multipart/form-data"), userEmail);
        RequestBody video_title = RequestBody.create(MediaType.parse("multipart/form-data"), videoTitle);
        RequestBody video_language = RequestBody.create(MediaType.parse("multipart/form-data"), languageCode);
        RequestBody video_category = RequestBody.create(MediaType.parse("multipart/form-data"), categoryId);
        RequestBody thumb_name = RequestBody.create(MediaType.parse("multipart/form-data"), thumbnailName);
        RequestBody video_name = RequestBody.create(MediaType.parse("multipart/form-data"), videoName);
        RequestBody uploadImageFile = RequestBody.create(MediaType.parse("image/*"), uploadThumbnail);
        RequestBody uploadVideoFile = RequestBody.create(MediaType.parse("video/*"), videoFile);
        // Only the video goes through ProgressRequestBody, which reports to this activity's
        // onUploadProgress as the bytes are written; the thumbnail part carries no progress.
        ProgressRequestBody upload = new ProgressRequestBody(videoFile, this);
        MultipartBody.Part fileToUploadImage = MultipartBody.Part.createFormData("uploaded_image", uploadThumbnail.getName(), uploadImageFile);
        MultipartBody.Part fileToUploadVideo = MultipartBody.Part.createFormData("uploaded_video", videoFile.getName(), upload);
        // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
        // main thread, which lets them touch the views and the dialog.
        uploadApi.uploadVideo(fileToUploadVideo, fileToUploadImage, device_id, auth_token, user_name, user_email, video_title, video_language, video_category, thumb_name, video_name).enqueue(new Callback<VideoUploadResponse>() {
            @Override
            public void onResponse(Call<VideoUploadResponse> call, Response<VideoUploadResponse> response) {
                // An error status has no body and ends like a network failure.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                progressDialog.dismiss();
                notificationBuilder.setContentText("Upload completed");
                // A maximum and progress of zero remove the bar, leaving only the completion text.
                notificationBuilder.setProgress(0, 0, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
                // Only the first result is read, and its status code is compared as a string,
                // ignoring case. Codes "99" and "35" both show the server's message and close the
                // screen; for example a code of "35" with a message gives that toast and then
                // finish(). Any other code shows the generic server-problem text and leaves the
                // form open.
                if (response.body().getResults().get(0).getStatusCode().equalsIgnoreCase("99")) {
                    AppUtils.showCustomToast(appContext, response.body().getResults().get(0).getMessage());
                    finish();
                } else if (response.body().getResults().get(0).getStatusCode().equalsIgnoreCase("35")) {
                    AppUtils.showCustomToast(appContext, response.body().getResults().get(0).getMessage());
                    finish();
                } else AppUtils.showCustomToast(appContext, getResources().getString(R.string.server_side_problem));
            }
            
            @Override
            public void onFailure(Call<VideoUploadResponse> call, Throwable t) {
                // On a network failure the screen stays open with its form intact, so Send can be
                // pressed again, and the in-progress notification is removed.
                AppUtils.showCustomToast(appContext, getResources().getString(R.string.upload_fails));
                progressDialog.dismiss();
                notificationManager.cancel(notificationId);
            }
        });
    }
    
    /**
     * Resolves a content URI to a file-system path by reading the _data column of the first row;
     * MediaStore.Images.Media.DATA names that same column for videos. The finally block closes the
     * cursor even when the column lookup throws.
     */
    public String getVideoPath(Context context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    
    @Override
    public void onUploadProgress(int progress) {
        // Progress runs on the same 0 to 100 scale as the notification's maximum, so 42 shows as
        // "42 %" and fills 42 of 100 on the bar.
        progressText.setText(progress + " " + "%");
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 2:
                    Uri videoUri = data.getData();
                    if (videoUri != null) {
                        videoUriPath = videoUri.getPath();
                        videoPath = getVideoPath(appContext, videoUri);
                        if (videoPath.endsWith(".mp4")) {
                            File pickedFile = new File(videoPath);
                            videoSizeMb = AppUtils.bytesToMb(pickedFile.length());
                            if (videoSizeMb < 12) {
                                videoFile = pickedFile;
                                linkButton.setText(videoPath);
                                sizeText.setText(String.valueOf(videoSizeMb) + " MB");
                                Bitmap video_thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                                // For "/storage/emulated/0/Movies/clip.mp4", videoFileName becomes
                                // "clip.mp4" and thumbnailBaseName becomes "clip", so the
                                // thumbnail is saved as clip.png in the cache.
                                videoFileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                                thumbnailBaseName = videoFileName.replace(".mp4", "");
                                saveThumbnail(video_thumb, thumbnailBaseName);
                            } else {
                                linkButton.setText(getResources().getString(R.string.select_max_video));
                                AppUtils.showCustomToast(appContext, getResources().getString(R.string.select_max_video));
                            }
                        } else {
                            linkButton.setText(getResources().getString(R.string.select_format_video));
                            AppUtils.showCustomToast(appContext, getResources().getString(R.string.select_format_video));
                        }
                    }
            }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        setupViews();
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow shares the hardware back path.
                onBackPressed();
            }
        });
        findViewById(R.id.btnRequest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string, so a field holding only spaces
                // passes this check.
                if (nameField.getText().toString().matches("") || emailField.getText().toString().matches("") || titleField.getText().toString().matches("")) {
                    AppUtils.showCustomToast(appContext, getResources().getString(R.string.all_field_mendetary));
                } else {
                    // ArrayAdapter uses the position as the item ID, so the ID checks require
                    // neither spinner to be on its first entry.
                    if (!(languageSpinner.getSelectedItem().equals("Select Language") || categorySpinner.getSelectedItem().equals("Select Category")) && categorySpinner.getSelectedItemId() != 0 && languageSpinner.getSelectedItemId() != 0) {
                        if (AppUtils.isValidEmail(emailField.getText().toString())) {
                            // The checks run in a fixed order: fields, spinners, email, picked
                            // video, network. Only the first one that fails shows its toast, and
                            // nothing is sent.
                            if (videoFileName != null && !videoFileName.isEmpty() && !videoFileName.equals("null")) {
                                if (AppUtils.isNetworkConnected(appContext)) {
                                    userName = nameField.getText().toString();
                                    userEmail = emailField.getText().toString();
                                    videoTitle = titleField.getText().toString();
                                    languageName = languageSpinner.getSelectedItem().toString();
                                    categoryName = categorySpinner.getSelectedItem().toString();
                                    // Position maps into the parallel arrays: if language position
                                    // 3 and category position 5 are selected, languageCodes[3] and
                                    // categoryIds[5] are sent.
                                    languageCode = languageCodes[languageSpinner.getSelectedItemPosition()];
                                    categoryId = categoryIds[categorySpinner.getSelectedItemPosition()];
                                    startUpload();
                                } else
                                    AppUtils.showCustomToast(appContext, getResources().getString(R.string.check_internet));
                            } else
                                AppUtils.showCustomToast(appContext, getResources().getString(R.string.select_video));
                        } else
                            AppUtils.showCustomToast(appContext, getResources().getString(R.string.email_not_valid));
                    } else
                        AppUtils.showCustomToast(appContext, getResources().getString(R.string.select_lan_cat));
                }
            }
        });
    }
    
    /**
     * Shows each SpinnerItem as an image and a name. getView and getDropDownView both inflate
     * layoutResID themselves, so the closed spinner and its open list use the same row.
     */
    public class SpinnerItemAdapter extends ArrayAdapter<SpinnerItem> {
        
        ArrayList<SpinnerItem> items;
        LayoutInflater inflater;
        int layoutResID;
        
        public SpinnerItemAdapter(Activity context, int layoutResourceId, int textViewResourceId, ArrayList<SpinnerItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            layoutResID = layoutResourceId;
        }
        
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View row = inflater.inflate(layoutResID, parent, false);
            ((ImageView) row.findViewById(R.id.catImage)).setImageResource(items.get(position).getImageId());
            ((TextView) row.findViewById(R.id.catItem)).setText(items.get(position).getName());
            return row;
        }
        
    }
    
    /**
     * Captures the category spinner's selection when constructed, which is why setupViews assigns
     * categorySpinner before creating this listener.
     */
    public class CategorySelectionListener implements AdapterView.OnItemSelectedListener {
        String selectedCategory = String.valueOf(categorySpinner.getSelectedItem());
        
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
            if (selectedCategory.equals(String.valueOf(categorySpinner.getSelectedItem()))) {
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
    
    public class LanguageSelectionListener implements AdapterView.OnItemSelectedListener {
        /**
         * Reads languageSpinner during construction, so that field must already be set when
         * setupViews creates this listener.
         */
        String selectedLanguage = String.valueOf(languageSpinner.getSelectedItem());
        
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
            if (selectedLanguage.equals(String.valueOf(languageSpinner.getSelectedItem()))) {
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        
        }
    }
    
}
