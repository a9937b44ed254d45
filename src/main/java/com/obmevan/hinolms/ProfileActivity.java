/*
 * Shows the signed-in user's profile from values stored by PreferencesHelper, refreshes those
 * stored values from the server, and lets the user replace the profile picture. At startup and on
 * each pull-to-refresh, getProfile runs. Its callback stores the returned user and profile and
 * then calls setData, so the views are filled from the stored copies rather than directly from the
 * response. setData also works out the level and oldness fields that the two rewards buttons pass
 * to their screens. A new picture goes through a dialog, an optional camera permission request and
 * onActivityResult, which uploads it as JPEG. A 401 reply clears stored data and restarts at the
 * login screen.
 */
package com.obmevan.hinolms;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.obmevan.hinolms.models.Login;
import com.obmevan.hinolms.models.user.Picture;
import com.obmevan.hinolms.models.user.Profile;
import com.obmevan.hinolms.models.user.User;
import com.obmevan.hinolms.utilities.PreferencesHelper;
import com.obmevan.hinolms.utilities.ServerHelper;
import com.obmevan.hinolms.utilities.ServerInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.time.LocalDate;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The three request codes only need to differ from each other so the result callbacks can tell
     * which request a result answers.
     */
    private static final int TAKE_PHOTO_CODE = 979;
    private static final int CHOOSE_PHOTO_CODE = 377;
    private static final int CAMERA_PERMISSION_REQUEST = 8;
    private SwipeRefreshLayout refreshLayout;
    private CircleImageView imageView;
    private TextView nameView, emailView, levelView, dealerView, dateView;
    /**
     * Rewards level sent to RewardsLevelsActivity. It stays 0 until setData sees one of the four
     * known level strings, and it keeps its last value when a later profile has no matching level.
     */
    private int level = 0;
    /**
     * Service tier of 0, 5, 10 or 15 sent to RewardsAgeActivity; only setData changes it, and only
     * on Android O or later.
     */
    private int oldness = 0;
    private PreferencesHelper preferencesHelper;
    private ServerHelper serverHelper;
    private ServerInterface serverInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ConstraintLayout headerLayout = findViewById(R.id.profile_header);
        refreshLayout = findViewById(R.id.profile_body);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        imageView = findViewById(R.id.profile_info_image);
        nameView = findViewById(R.id.profile_info_data_name);
        emailView = findViewById(R.id.profile_info_data_email);
        levelView = findViewById(R.id.profile_info_data_level);
        dealerView = findViewById(R.id.profile_info_data_dealer);
        dateView = findViewById(R.id.profile_info_data_date);
        Button levelsButton = findViewById(R.id.rewardsLevels);
        Button antiquityButton = findViewById(R.id.rewardsAge);

        // The extra is read when the button is tapped, so it carries whatever level setData last
        // computed, or 0 if no profile has loaded yet.
        levelsButton.setOnClickListener((view) -> {
            Intent intent = new Intent(getApplicationContext(), RewardsLevelsActivity.class);
            intent.putExtra("level", level);
            startActivity(intent);
        });

        antiquityButton.setOnClickListener((view) -> {
            Intent intent = new Intent(getApplicationContext(), RewardsAgeActivity.class);
            intent.putExtra("oldness", oldness);
            startActivity(intent);
        });

        preferencesHelper = new PreferencesHelper(this);
        serverHelper = new ServerHelper(this);
        // Both helpers must exist before setData and getProfile below, which use them.
        serverInterface = serverHelper.getServerInterface();

        // Shows the stored data at once; getProfile then replaces it when the server replies.
        setData();
        getProfile();

        imageView.setOnClickListener((view) -> changeImage());

        // Header elevation starts after 500 ms and the body's after 700 ms, so the header lifts
        // first and both finish within 1.2 s.
        ObjectAnimator headerAnimation = ObjectAnimator.ofFloat(headerLayout, "translationZ",16f);
        headerAnimation.setDuration(500);
        headerAnimation.setStartDelay(500);
        headerAnimation.start();

        ObjectAnimator bodyAnimation = ObjectAnimator.ofFloat(refreshLayout, "translationZ",12f);
        bodyAnimation.setDuration(500);
        bodyAnimation.setStartDelay(700);
        bodyAnimation.start();
    }

    /**
     * Fetches the profile with the stored authorization value. Every server reply, including
     * errors, ends in setData, which also stops the refresh spinner. A network failure skips
     * setData, so it stops the spinner itself and the old values stay on screen.
     */
    private void getProfile() {
        String authorization = serverHelper.getAuthorization();
        Call<Login> call = serverInterface.getProfile(authorization);
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(@NonNull Call<Login> call, @NonNull Response<Login> response) {
                if (response.isSuccessful()) {
                    Login login = response.body();
                    // A successful status with an empty body leaves the stored data unchanged and
                    // only shows the response error.
                    if (login != null) {
                        preferencesHelper.saveUser(login.getUser());
                        preferencesHelper.saveProfile(login.getProfile());
                    } else {
                        makeToast(serverHelper.getResponseError());
                    }
                } else {
                    // A 401 means the stored credentials are no longer accepted, so they are wiped
                    // and the login screen replaces this task. Other codes are shown as code and
                    // message, for example "500: Internal Server Error".
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        removeCredentials();
                    } else {
                        makeToast(response.code() + ": " + response.message());
                    }
                }
                setData();
            }

            @Override
            public void onFailure(@NonNull Call<Login> call, @NonNull Throwable t) {
                makeToast(serverHelper.getConnectionError());
                t.printStackTrace();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reads only the stored preferences. Each block is skipped while its object is null, so views
     * keep their layout text until data exists.
     */
    @SuppressLint("SetTextI18n")
    private void setData() {
        User user = preferencesHelper.getUser();
        Profile profile = preferencesHelper.getProfile();
        if (user != null) {
            nameView.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
            emailView.setText(user.getEmail());
        }
        if (profile != null) {
            dateView.setText(profile.getAntiquity());
            if (profile.getDealer() != null) {
                dealerView.setText(profile.getDealer().getName());
            }
            Picture picture = profile.getPicture();
            if (picture != null) {
                Glide.with(this).load(picture.getUrl()).fitCenter().into(imageView);
            }
            // java.time.LocalDate needs API 26, so on older devices oldness keeps its previous
            // value, 0 at first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // parse accepts only ISO year-month-day text and throws DateTimeParseException for
                // anything else.
                LocalDate dateJoined = LocalDate.parse(profile.getAntiquity());
                LocalDate dateNow = LocalDate.now();
                // isAfter is strict, and the checks run from lowest to highest so the largest
                // threshold passed wins. Someone who joined 12 years ago gets 5 and then 10, but
                // not 15. Exactly five years to the day sets none of them.
                Boolean five = dateNow.isAfter(dateJoined.plusYears(5));
                Boolean ten = dateNow.isAfter(dateJoined.plusYears(10));
                Boolean fifteen = dateNow.isAfter(dateJoined.plusYears(15));
                if (five) oldness = 5;
                if (ten) oldness = 10;
                if (fifteen) oldness = 15;
            }
            if (profile.getLevel() != null) {
                // Any other string leaves both level and the level text as they were.
                switch (profile.getLevel()) {
                    case "Master":
                        level = 1;
                        levelView.setText(R.string.rewards_levels_hs1);
                        break;
                    case "Diagnostico":
                        level = 2;
                        levelView.setText(R.string.rewards_levels_hs2);
                        break;
                    case "Mantenimiento":
                        level = 3;
                        levelView.setText(R.string.rewards_levels_hs3);
                        break;
                    case "Reparacion":
                        level = 4;
                        levelView.setText(R.string.rewards_levels_hs4);
                        break;
                }
            }
        }
        // This is where the pull-to-refresh animation stops for every server reply handled by
        // getProfile.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Offers camera or gallery. The chosen item is matched by comparing its text to the two option
     * strings, so those strings must differ.
     */
    private void changeImage() {
        String title = getString(R.string.photo_title);
        String take = getString(R.string.photo_take);
        String select = getString(R.string.photo_select);
        final CharSequence[] options = {take, select};
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
        builder.setTitle(title);
        builder.setItems(options, (dialog, which) -> {
            if (options[which].equals(take)) {
                // Without camera permission, the photo is taken only after
                // onRequestPermissionsResult reports a grant.
                if (ContextCompat.checkSelfPermission(ProfileActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ProfileActivity.this,
                            new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                } else {
                    takePhoto();
                }
            } else if (options[which].equals(select)) {
                // The gallery result comes back under CHOOSE_PHOTO_CODE with a content URI in the
                // result intent.
                Intent gallery = new Intent(Intent.ACTION_PICK);
                gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(gallery, CHOOSE_PHOTO_CODE);
            }
        }).setNegativeButton(R.string.dialog_cancel, (dialog, which) ->
                dialog.dismiss());
        builder.show();
    }

    /**
     * If no app can handle the capture intent, nothing happens and no message is shown.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, TAKE_PHOTO_CODE);
        }
    }

    @Override
    public void onRefresh() {
        getProfile();
    }

    /**
     * Cancelled results are ignored. Both sources yield a Bitmap or null. Null comes from a
     * missing camera extra, a missing URI or a stream that fails to decode, and it shows
     * profile_upload_fail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bitmap image = null;
            if (requestCode == TAKE_PHOTO_CODE) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // Without an output URI the camera app returns only a small thumbnail Bitmap
                    // under the "data" extra, and that thumbnail is what gets uploaded.
                    image = (Bitmap) extras.get("data");
                }
            } else if (requestCode == CHOOSE_PHOTO_CODE) {
                Uri uri = data.getData();
                if (uri != null) {
                    // try-with-resources closes the stream. Any exception, including a failed
                    // open, is only logged and leaves image null.
                    try (InputStream stream = getContentResolver().openInputStream(uri)) {
                        image = BitmapFactory.decodeStream(stream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (image != null) {
                // A separate local is needed because the anonymous callback below can only capture
                // effectively final variables.
                Bitmap finalImage = image;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 100 encodes at the highest JPEG setting, and the whole encoded file is
                // held in memory as imageBytes.
                image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] imageBytes = byteArrayOutputStream.toByteArray();
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), imageBytes);
                String authorization = serverHelper.getAuthorization();
                Call<Void> call = serverInterface.uploadPicture(authorization, requestFile);
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // Only 204 counts as success, so a 200 reply falls to the else branch and
                        // is shown as code and message. On success the local bitmap is shown
                        // without fetching the profile again.
                        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                            imageView.setImageBitmap(finalImage);
                            makeToast(serverHelper.getUploadSuccess());
                        } else {
                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                removeCredentials();
                            } else {
                                makeToast(response.code() + ": " + response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        makeToast(serverHelper.getUploadFailure());
                    }
                });
            } else {
                makeToast(getString(R.string.profile_upload_fail));
            }
        }
    }

    /**
     * grantResults can be empty when the request is interrupted, and that case is treated as a
     * denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                takePhoto();
            else
                makeToast(serverHelper.getCameraDenied());
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears all stored data through a fresh PreferencesHelper and closes every activity in this
     * task with finishAffinity. It then opens LoginActivity in a new, cleared task so Back cannot
     * return to screens that need the old credentials.
     */
    private void removeCredentials() {
        PreferencesHelper preferencesHelper = new PreferencesHelper(this);
        preferencesHelper.clearPreferences();

        finishAffinity();
        makeToast(serverHelper.getRevokeCredentials());
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
