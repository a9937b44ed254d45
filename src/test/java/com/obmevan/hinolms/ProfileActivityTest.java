/*
 * Tests the profile screen in two setups. Signed in, it shows the server's profile; with the
 * server stopped, it falls back to the stored token, user and profile. Level names and join dates
 * become the int extras that the rewards buttons pass on, and each boundary is checked. The
 * picture flow goes through a choice dialog: a gallery pick is uploaded, shown and served back as
 * JPEG, bytes that are no image are refused, and a denied camera permission gives a toast.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevan.hinolms.models.user.Dealer;
import com.obmevan.hinolms.models.user.Profile;
import com.obmevan.hinolms.models.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The extra that a rewards button passes to its screen. */
    private static int rewardsExtra(ProfileActivity profile, int button, String extra) {
        profile.findViewById(button).performClick();
        // -1 is the default for a missing extra, and no expected value in these tests uses it.
        return shadowOf(profile).getNextStartedActivity().getIntExtra(extra, -1);
    }

    private static ProfileActivity openSignedIn() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        // This stale user must be replaced, so the name wait proves that the server's data
        // arrived.
        StandIn.preferences().saveUser(new User("Old", "Name", "old@distribuidor.example", false));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        StandIn.idleUntil(() -> text(profile, R.id.profile_info_data_name).equals("Ana García"));
        return profile;
    }

    @Test
    public void showsTheServersProfileAndPassesTheLevel() throws Exception {
        ProfileActivity profile = openSignedIn();

        assertEquals(StandIn.USER, text(profile, R.id.profile_info_data_email));
        // The level shows as the label for level 2, matching the extra checked below.
        assertEquals(profile.getString(R.string.rewards_levels_hs2), text(profile, R.id.profile_info_data_level));
        assertEquals("Camiones del Norte", text(profile, R.id.profile_info_data_dealer));
        assertEquals("2020-06-15", text(profile, R.id.profile_info_data_date));
        assertEquals(2, rewardsExtra(profile, R.id.rewardsLevels, "level"));
    }

    /** Opens the profile with only the stored data (the server is down). */
    private static ProfileActivity openStored(String level, LocalDate joined) {
        // With the server stopped, only what is saved next can fill the screen.
        StandIn.stop();
        StandIn.preferences().saveToken("stored");
        StandIn.preferences().saveUser(new User("Ana", "García", StandIn.USER, false));
        // joined is stored in the yyyy-mm-dd form that LocalDate.toString gives.
        StandIn.preferences().saveProfile(new Profile("Técnica", level, joined.toString(), new Dealer("Norte"), null));
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void levelNamesGiveLevels() {
        String[] names = {"Master", "Diagnostico", "Mantenimiento", "Reparacion", "Aprendiz"};
        // Master through Reparacion map to 1 through 4 in order, and Aprendiz maps to 0.
        int[] levels = {1, 2, 3, 4, 0};
        for (int i = 0; i < names.length; i++) {
            ProfileActivity profile = openStored(names[i], LocalDate.now());
            assertEquals("Ana García", text(profile, R.id.profile_info_data_name));
            assertEquals(names[i], levels[i], rewardsExtra(profile, R.id.rewardsLevels, "level"));
        }
    }

    @Test
    public void yearsPassOnlyPastEachThreshold() {
        LocalDate today = LocalDate.now();
        // Joining exactly five years ago still gives 0; one more day gives 5, and one day past ten
        // or fifteen years gives 10 or 15.
        LocalDate[] joined = {today.minusYears(5), today.minusYears(5).minusDays(1),
                today.minusYears(10).minusDays(1), today.minusYears(15).minusDays(1)};
        int[] years = {0, 5, 10, 15};
        for (int i = 0; i < joined.length; i++) {
            ProfileActivity profile = openStored("Master", joined[i]);
            // The date is the failure message, so a wrong boundary names the date that broke it.
            assertEquals(joined[i].toString(), years[i], rewardsExtra(profile, R.id.rewardsAge, "oldness"));
        }
    }

    /** Taps the picture and picks an option of the dialog: 0 camera, 1 gallery. */
    private static void choose(ProfileActivity profile, int option) {
        profile.findViewById(R.id.profile_info_image).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(option);
    }

    /** Picks data from the gallery as the picked image. */
    private static void pick(ProfileActivity profile, byte[] data) {
        choose(profile, 1);
        // The gallery is started for a result, so it is read from the for-result queue, not the
        // plain one.
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes under the picked URI so the screen reads them when it opens that
        // content URI.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(data));
        // Delivers RESULT_OK with the picked URI as the result's data, as a real gallery pick
        // would.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void aGalleryImageIsUploadedShownAndServedBack() throws Exception {
        ProfileActivity profile = openSignedIn();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Builds a 16x16 PNG at quality 100; its width is checked once the picture is shown.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        pick(profile, png.toByteArray());
        StandIn.idleUntil(() -> ShadowToast.showedToast(profile.getString(R.string.profile_upload)));

        ImageView picture = profile.findViewById(R.id.profile_info_image);
        assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // A refresh refetches the profile, after which the stored picture URL points at the
        // uploaded file.
        profile.onRefresh();
        StandIn.idleUntil(() -> StandIn.preferences().getProfile().getPicture() != null);
        HttpURLConnection served = (HttpURLConnection) new URL(StandIn.preferences().getProfile().getPicture().getUrl()).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("image/jpeg", served.getContentType());
        try (InputStream in = served.getInputStream()) {
            byte[] jpeg = in.readAllBytes();
            // The picture was picked as PNG, yet it comes back as image/jpeg, with a body that
            // starts with the JPEG start-of-image marker bytes.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    @Test
    public void dataThatIsNoImageIsNotUploaded() throws Exception {
        ProfileActivity profile = openSignedIn();

        // Text bytes cannot be decoded as an image, so the upload-fail toast must be the latest
        // one.
        pick(profile, "not an image".getBytes(StandardCharsets.UTF_8));

        assertEquals(profile.getString(R.string.profile_upload_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCameraWithThePermissionDeniedShowsTheToast() throws Exception {
        ProfileActivity profile = openSignedIn();

        choose(profile, 0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the recorded request code with a denial, as the system would after the user
        // refused.
        profile.onRequestPermissionsResult(shadowOf(profile).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(profile.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());
    }
}
