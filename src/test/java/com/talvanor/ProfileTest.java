/*
 * Profile screen tests: open registers a customer and waits for the district list. Tests then fill
 * the form, click save and wait for the screen to finish, which happens after the server's reply.
 * The saved values are then read back from the preferences. The static selectedImagePath carries a
 * chosen photo into the save and is reset after each test.
 */
package com.talvanor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTesting {

    private UpdateProfileActivity screen;

    private void open() throws Exception {
        customer();
        screen = launch(UpdateProfileActivity.class);
        // The district spinner has no entries until this list loads, and the save reads the
        // district from it.
        waitFor(() -> !screen.listCountries.isEmpty());
    }

    @After
    public void forgetThePhoto() {
        // A static path would otherwise carry a photo into the next test's save.
        UpdateProfileActivity.selectedImagePath = "";
    }

    @Test
    public void theUpdateComesBackIntoThePreferences() throws Exception {
        open();
        // A real 20 x 20 PNG file gives the upload actual image bytes.
        File photo = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UpdateProfileActivity.selectedImagePath = photo.getPath();
        screen.editName.setText("سارة علي");
        screen.editemail.setText("sara@example.com");
        screen.editAdress.setText("شارع الملك فهد");
        screen.spinnerGender.setSelection(1);
        screen.spinnerCountry.setSelection(2);
        click(screen, "حفظ");
        waitFor(screen::isFinishing);

        assertEquals("سارة علي", prefs().getString("name", ""));
        assertEquals("sara@example.com", prefs().getString("email", ""));
        assertEquals("شارع الملك فهد", prefs().getString("address", ""));
        assertEquals(1, prefs().getInt("sex", 0));
        // Spinner position 2 is saved as district 3.
        assertEquals(3, prefs().getInt("district", 0));
        // The stored photo value is the server's path under images/uploads/, not the local file
        // path.
        assertTrue(prefs().getString("photo", "").startsWith("images/uploads/"));
        // This test sets no lat, so the value asserted here comes back from the update reply.
        assertEquals(21.4847414, Double.parseDouble(prefs().getString("lat", "")), 1e-9);
    }

    @Test
    public void aBadEmailIsRefused() throws Exception {
        open();
        screen.editemail.setText("sara@");
        click(screen, "حفظ");
        // An invalid email puts an error on the field and keeps the screen open.
        assertEquals("الرجاء إدخال  بريد صحيح", screen.editemail.getError().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withoutTheDistrictListTheSavedDistrictStays() throws Exception {
        prefs().edit().putInt("district", 3).commit();
        open();
        // With no district list, the save keeps the district already in the preferences, 3.
        screen.listCountries = new ArrayList<>();
        click(screen, "حفظ");
        waitFor(screen::isFinishing);
        assertEquals(3, prefs().getInt("district", 0));
    }

    @Test
    public void aRefusedPhotoIsAskedForAgainAndOneWithoutAPathLeavesTheProfileSavable() throws Exception {
        open();
        // When a rationale is due, choosing a photo must still request the storage permission.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        screen.onSourqClick(null);
        assertNotNull(shadowOf(screen).getLastRequestedPermission());

        // A content URI that has no file path must not stop the profile from saving.
        screen.onActivityResult(UpdateProfileActivity.RESULT_LOAD_IMAGE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        click(screen, "حفظ");
        waitFor(screen::isFinishing);
        assertEquals("تم تحديث الحساب", ShadowToast.getTextOfLatestToast());
    }
}
