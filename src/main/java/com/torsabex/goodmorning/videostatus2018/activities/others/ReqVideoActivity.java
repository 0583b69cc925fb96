/*
 * Collects a name, an email and a request text, validates them, and posts them to the video
 * service through Retrofit. initViews fills static fields (context, inputs, device URL, token)
 * that the static sendVideoRequest and its asynchronous callback read later, so it must run in
 * onCreate before any request is sent. The button handler checks for empty fields, then the email
 * format, then the network, and sends only when all three pass. A "99" reply clears the inputs and
 * closes the screen; any other code only shows the server's message.
 */
package com.torsabex.goodmorning.videostatus2018.activities.others;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.f.VideoRequestResponse;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReqVideoActivity extends Activity {

    public static String logTag = ReqVideoActivity.class.getSimpleName();
    public static Context context;
    /**
     * These are static so the static sendVideoRequest callback can reach them; they refer to
     * whichever instance ran initViews last.
     */
    public static EditText nameInput, emailInput, requestInput;
    public static String urlWithDeviceId, authToken;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static VideoService videoService;

    private void initViews() {
        context = this;
        nameInput = (EditText) findViewById(R.id.txtName);
        emailInput = (EditText) findViewById(R.id.txtEmail);
        requestInput = (EditText) findViewById(R.id.txtRequest);
        urlWithDeviceId = AppUtils.buildUrlWithDeviceId(context);
        // The "MyPref" private preferences file is the same one SearchVdsActivity reads its token
        // from.
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authToken = prefs.getString("auth_token", null);
        // With no stored "auth_token" preference, the token kept in AppUtils is used instead.
        if (authToken == null) {
            authToken = AppUtils.shareKeyPart;
        }
    }

    /**
     * Builds a new service from ApiClient's Retrofit on every call and enqueues the request, so
     * this returns at once and the reply is handled later in the callback.
     */
    public static void sendVideoRequest(String name, String email, String request) {
        videoService = ApiClient.getRetrofit().create(VideoService.class);
        final Call<VideoRequestResponse> responseCall = videoService.requestVideo(urlWithDeviceId,
                authToken, name, email, request);
        responseCall.enqueue(new Callback<VideoRequestResponse>() {
            @Override
            public void onResponse(Call<VideoRequestResponse> call, Response<VideoRequestResponse> response) {
                // Only the first entry of the returned list is read; a reply with a null body
                // shows nothing at all.
                if (response != null && response.body() != null) {
                    // An empty list makes get(0) throw here, because this callback has no catch.
                    String requestCode = response.body().getVideoRequests().get(0).getErrorCode();
                    // "99" marks a successful request
                    if (requestCode.equalsIgnoreCase("99")) {
                        // Prefixing with "" turns a null message into the text "null" instead of
                        // throwing.
                        AppUtils.showCustomToast(context, "" + response.body().getVideoRequests().get(0).getErrorMessage());
                        nameInput.setText(null);
                        emailInput.setText(null);
                        requestInput.setText(null);
                        ((Activity) context).finish();
                    }else {
                        AppUtils.showCustomToast(context, "" + response.body().getVideoRequests().get(0).getErrorMessage());
                    }

                }
            }

            @Override
            public void onFailure(Call<VideoRequestResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_video);
        initViews();
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnRequest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string, so a field holding only spaces
                // passes this check.
                if (nameInput.getText().toString().matches("") || emailInput.getText().toString().matches("")
                        || requestInput.getText().toString().matches("")) {
                    AppUtils.showCustomToast(context, getResources().getString(R.string.all_field_mendetary));
                } else if (AppUtils.isValidEmail(emailInput.getText().toString())) {
                    if (AppUtils.isNetworkConnected(context)) {
                        sendVideoRequest(nameInput.getText().toString(), emailInput.getText().toString(),
                                requestInput.getText().toString());
                    } else {
                        AppUtils.showCustomToast(context, getResources().getString(R.string.check_internet));
                    }
                } else {
                    AppUtils.showCustomToast(context, getResources().getString(R.string.email_not_valid));
                }
            }
        });
    }
}
