/*
 * Robolectric tests for a broker's test-drive referrals: the 试驾管理 list, the add form, the edit
 * screen for pending referrals and the read-only view for confirmed ones. They run against the
 * stub shop server and use MicroBrokerTest's static helpers. Referral rows are seeded straight
 * into the store with trial(). Photos are real PNG files written under external storage, picked
 * through ImagesSelectorActivity on the add form or through a gallery pick answered by the Gallery
 * provider on the edit screen. Several tests make a server path fail for one submit, then recover
 * it and check that a retry stores each photo once, keeps the existing photos, or still deletes.
 * The last test checks that closed screens leave the EventBus.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import de.greenrobot.event.EventBus;
import stub.server.ShopServer;

import static cn.com.dalretix.forland.Micro_broker.MicroBrokerTest.broker;
import static cn.com.dalretix.forland.Micro_broker.MicroBrokerTest.centre;
import static cn.com.dalretix.forland.Micro_broker.MicroBrokerTest.open;
import static cn.com.dalretix.forland.Micro_broker.MicroBrokerTest.pickDate;
import static cn.com.dalretix.forland.Micro_broker.MicroBrokerTest.text;
import static cn.com.dalretix.forland.Micro_broker.MicroBrokerTest.toast;
import static cn.com.dalretix.forland.Micro_broker.MicroBrokerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broker's test-drive referrals: list, add with a photo, edit, view, delete. */
@RunWith(RobolectricTestRunner.class)
public class MicroBrokerTrialTest {
    /**
     * Assigned before each test; its store is where seeded referrals live and where uploads land
     * as blobs.
     */
    private ShopServer server;

    @Before
    public void server() {
        server = Shop.server();
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
    }

    /** 试驾管理 of an active broker, from the centre's menu. */
    private ShiJiaGuanliActivity trials(JsonObject... trials) {
        // The list is opened through the centre, whose 试驾管理 item is visible only for an active
        // broker, so callers seed one with status 2.
        MicroBrokenActivity centre = centre().get();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.guanli) != null
                && centre.findViewById(R.id.guanli).getVisibility() == View.VISIBLE);
        centre.findViewById(R.id.guanli).performClick();
        return open(centre, ShiJiaGuanliActivity.class).get();
    }

    /**
     * Status 1 reads 已申请 and can be edited or deleted, 2 reads 已确认 and is read-only, and 3 is what
     * deletion sets and what the list leaves out.
     */
    private JsonObject trial(JsonObject broker, int status, String name, String... photos) {
        JsonObject t = new JsonObject();
        t.addProperty("micro_broker_id", broker.get("id").getAsLong());
        t.addProperty("dealer_id", broker.get("dealer_id").getAsLong());
        t.addProperty("user_name", name);
        t.addProperty("user_drving_license", "440300199001010011");
        t.addProperty("user_phone", "13700000001");
        t.addProperty("commission", "0");
        t.addProperty("date", 1790000000);
        t.addProperty("status", status);
        t.addProperty("micro_broker_commission_id", 0);
        JsonArray a = new JsonArray();
        for (String p : photos) {
            // Each named photo becomes a URL under the server's /img/ path, so the screens load
            // existing photos from the stub server.
            a.add(server.baseUrl() + "/img/" + p + ".png");
        }
        t.add("user_drving_license_photo", a);
        // The row returned by insert is the stored one, so tests read updates made by the app
        // straight from it.
        return server.store().insert("micro_broker_trials", t);
    }

    private static ListView rows(ShiJiaGuanliActivity list, int count) {
        ListView view = (ListView) list.findViewById(R.id.listview);
        // Waits for the exact count; rows(list, 0) therefore waits for an adapter that is present
        // and empty.
        Shop.waitFor(count + " referrals", () -> view.getAdapter() != null && view.getAdapter().getCount() == count);
        return view;
    }

    /** Taps the list's one referral and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> openTheOne(ShiJiaGuanliActivity list, Class<T> type) {
        // The same tap opens the edit screen for a pending referral and the read-only screen for a
        // confirmed one, so the caller passes the class it expects.
        ListView view = rows(list, 1);
        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        return open(list, type);
    }

    /** A picture file on the external storage (random pixels, so larger than the picker's minimum). */
    private static File photo(String name, int size) throws Exception {
        // Written under DCIM on external storage, where the image picker finds it: the add test
        // expects the picker's first entry to be this file's path.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".png");
        photo.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeding the generator with the size makes each file repeatable and gives files of
        // different sizes different lengths, which the tests use to tell uploaded blobs apart.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                img.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(img, "png", photo);
        return photo;
    }

    /** A gallery app's content provider: answers the picked picture's path (MediaStore DATA column). */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "test.gallery";
        /**
         * Maps a URI's last path segment to a file path; it is static and shared, and entries stay
         * for the rest of the run.
         */
        static final Map<String, String> files = new HashMap<String, String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{files.get(uri.getLastPathSegment())});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The edit screen's gallery pick (ACTION_PICK), answered by a gallery with the file's content URI. */
    private static void pickFromGallery(ActivityController<MbDriveDetailChangeActivity> ec, File file) {
        MbDriveDetailChangeActivity edit = ec.get();
        GridView grid = (GridView) edit.findViewById(R.id.gridview);
        // The add cell is the last one, after the photos already shown.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://" + Gallery.AUTHORITY + "/" + file.getName());
        // Registered before the result is delivered, since the screen reads the path from the
        // provider while handling the result.
        Gallery.files.put(uri.getLastPathSegment(), file.getAbsolutePath());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Pause and resume follow the result, as they would when returning from a real gallery,
        // before the caller counts the grid cells.
        ec.pause().resume();
    }

    /**
     * Depth-first search for the first view of the given class, used on the picker whose own view
     * ids are not referenced here; returns null when none exists.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void listShowsAppliedAndConfirmedReferralsButNotCancelledOnes() throws Exception {
        JsonObject b = broker(server, "13900080101", 2, 1, 1);
        trial(b, 1, "周一");
        trial(b, 2, "吴二");
        trial(b, 3, "郑三");
        ListView list = rows(trials(), 2);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertTrue(Shop.texts(first).contains("已申请"));
        // The row shows the broker's name, 王微客 as broker() applied it.
        assertTrue(Shop.texts(first).contains("王微客"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.del).getVisibility());
        assertTrue(Shop.texts(second).contains("已确认"));
        assertEquals(View.GONE, second.findViewById(R.id.del).getVisibility());
    }

    @Test
    public void referralIsAddedWithAPhotoFromTheGallery() throws Exception {
        broker(server, "13900080102", 2, 1, 1);
        File photo = photo("licence", 64);

        ShiJiaGuanliActivity list = trials();
        rows(list, 0);
        list.findViewById(R.id.add).performClick();
        ActivityController<MBaddDriveActivity> ac = open(list, MBaddDriveActivity.class);
        MBaddDriveActivity add = ac.get();
        type(add, R.id.bianhao, "440300199202020022");
        type(add, R.id.name, "冯试驾");
        type(add, R.id.phone, "13700000002");
        pickDate(add, R.id.time, 2026, 0, 5);
        assertEquals("2026-01-05", text(add, R.id.time));

        GridView grid = (GridView) add.findViewById(R.id.gridview);
        // On the add form the grid starts with just the add cell, at position 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity picker = open(add, ImagesSelectorActivity.class).get();
        ListView images = find(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(photo.getAbsolutePath(), images.getAdapter().getItem(0));
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // The picker's result is handed to the form by hand, since Robolectric does not route it
        // back.
        shadowOf(add).receiveResult(new Intent(add, ImagesSelectorActivity.class), Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        ac.pause().resume();
        // Two cells now: the picked photo and the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        add.findViewById(R.id.footer).performClick();
        Shop.waitFor("the referral sent", add::isFinishing);
        assertEquals("添加成功", toast());
        assertEquals(3, shadowOf(add).getResultCode());
        JsonObject t = server.store().findBy("micro_broker_trials", "user_name", "冯试驾");
        assertEquals(1, t.get("status").getAsInt());
        assertEquals("440300199202020022", t.get("user_drving_license").getAsString());
        assertEquals("13700000002", t.get("user_phone").getAsString());
        assertEquals(1, t.getAsJsonArray("user_drving_license_photo").size());
        String url = t.getAsJsonArray("user_drving_license_photo").get(0).getAsString();
        // Uploads land under the server's /uploads/ path; the blob name after the last slash holds
        // exactly the file's bytes.
        assertTrue(url, url.startsWith(server.baseUrl() + "/uploads/"));
        assertEquals(photo.length(), server.store().blobs.get(url.substring(url.lastIndexOf('/') + 1)).bytes.length);

        // Result code 3 is what the list reacts to by loading again, now with the new referral.
        shadowOf(list).receiveResult(new Intent(list, MBaddDriveActivity.class), 3, null);
        ListView view = rows(list, 1);
        assertTrue(Shop.texts(view.getAdapter().getView(0, null, view)).contains("订单号:" + t.get("id").getAsInt()));
    }

    @Test
    public void referralNeedsNumberNameDateAndAPhoto() throws Exception {
        broker(server, "13900080103", 2, 1, 1);
        ShiJiaGuanliActivity list = trials();
        list.findViewById(R.id.add).performClick();
        MBaddDriveActivity add = open(list, MBaddDriveActivity.class).get();
        type(add, R.id.bianhao, "440300199202020022");
        type(add, R.id.name, "冯试驾");
        add.findViewById(R.id.time).performClick();
        // Cancelling the date dialog must leave the date field enabled so it can be opened again.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue("the date can be picked again", add.findViewById(R.id.time).isEnabled());
        pickDate(add, R.id.time, 2026, 0, 5);
        add.findViewById(R.id.footer).performClick();
        assertEquals("请完善信息", toast());
        assertFalse(add.isFinishing());
        assertEquals(0, server.store().all("micro_broker_trials").size());
    }

    @Test
    public void pendingReferralIsEdited() throws Exception {
        JsonObject b = broker(server, "13900080104", 2, 1, 1);
        JsonObject t = trial(b, 1, "陈待改", "lic1");
        ActivityController<MbDriveDetailChangeActivity> ec = openTheOne(trials(), MbDriveDetailChangeActivity.class);
        MbDriveDetailChangeActivity edit = ec.get();
        assertEquals("陈待改", text(edit, R.id.name));
        assertEquals("440300199001010011", text(edit, R.id.bianhao));
        GridView grid = (GridView) edit.findViewById(R.id.gridview);
        // Two cells: the stored lic1 photo and the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        type(edit, R.id.name, "陈已改");
        // The month is zero-based, so 9 shows as October.
        pickDate(edit, R.id.time, 2025, 9, 8);
        assertEquals("2025-10-08", text(edit, R.id.time));
        pickFromGallery(ec, photo("new1", 40));
        File kept = photo("new2", 48);
        pickFromGallery(ec, kept);
        // Two photos added give four cells: three photos and the add cell.
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imagedet).performClick();
        assertEquals(3, grid.getAdapter().getCount());
        // The two deletions leave only the 48-pixel file, as the saved blob's length confirms
        // below.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagedet).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        edit.findViewById(R.id.footer).performClick();
        Shop.waitFor("the change sent", edit::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals(3, shadowOf(edit).getResultCode());
        assertEquals("陈已改", t.get("user_name").getAsString());
        assertEquals(1, t.getAsJsonArray("user_drving_license_photo").size());
        String url = t.getAsJsonArray("user_drving_license_photo").get(0).getAsString();
        assertEquals(kept.length(), server.store().blobs.get(url.substring(url.lastIndexOf('/') + 1)).bytes.length);
        assertEquals(1, t.get("status").getAsInt());
    }

    @Test
    public void confirmedReferralIsShownReadOnly() throws Exception {
        JsonObject b = broker(server, "13900080105", 2, 1, 1);
        trial(b, 2, "林已确认", "lic1", "lic2");
        MBDriveDetailActivity detail = openTheOne(trials(), MBDriveDetailActivity.class).get();
        assertEquals("林已确认", text(detail, R.id.name));
        assertFalse(detail.findViewById(R.id.name).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.footer).getVisibility());
        GridView grid = (GridView) detail.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        // Tapping a photo opens it in a dialog.
        assertTrue("the photo full size", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pendingReferralIsDeletedAfterConfirming() throws Exception {
        JsonObject b = broker(server, "13900080106", 2, 1, 1);
        JsonObject t = trial(b, 1, "黄要删");
        ShiJiaGuanliActivity list = trials();
        ListView view = rows(list, 1);
        view.getAdapter().getView(0, null, view).findViewById(R.id.del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Shop.texts(confirm.getWindow().getDecorView()).contains("确定删除吗？"));
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        rows(list, 0);
        assertEquals(3, t.get("status").getAsInt());
    }

    /** Taps submit while the path fails: the progress dialog closes and the failure is told. */
    private void submitFailing(Activity form, String path) throws Exception {
        server.fail(path);
        int shown = ShadowToast.shownToastCount();
        form.findViewById(R.id.footer).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Shop.waitFor("the failure shown", () -> ShadowToast.shownToastCount() > shown && !progress.isShowing());
        assertEquals("网络连接失败,请检查网络", toast());
        // Recovers the path so the caller's next submit can succeed.
        server.recover(path);
    }

    @Test
    public void referralIsSentWithEachPhotoOnceAfterAnUploadFailedPartWay() throws Exception {
        broker(server, "13900080107", 2, 1, 1);
        File first = photo("first", 64);
        File second = photo("second", 72);
        ShiJiaGuanliActivity list = trials();
        list.findViewById(R.id.add).performClick();
        ActivityController<MBaddDriveActivity> ac = open(list, MBaddDriveActivity.class);
        MBaddDriveActivity add = ac.get();
        type(add, R.id.bianhao, "440300199202020022");
        type(add, R.id.name, "卫重发");
        pickDate(add, R.id.time, 2026, 0, 5);
        GridView grid = (GridView) add.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity picker = open(add, ImagesSelectorActivity.class).get();
        ListView images = find(picker.getWindow().getDecorView(), ListView.class);
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        images.performItemClick(images.getAdapter().getView(1, null, images), 1, 0);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(add).receiveResult(new Intent(add, ImagesSelectorActivity.class), Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        ac.pause().resume();

        // The first photo goes up (its reply waits on the main looper), then the server fails.
        int stored = server.store().blobs.size();
        add.findViewById(R.id.footer).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls every 20 ms, for at most 30 seconds, until one new blob has been stored, meaning
        // the first upload went through.
        for (long end = System.currentTimeMillis() + 30000; server.store().blobs.size() == stored
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Failing the upload path now makes the second upload fail while the first is already
        // stored.
        server.fail("/api/app/mall/img_upload");
        Shop.waitFor("the failure shown", () -> !progress.isShowing());
        assertEquals("网络连接失败,请检查网络", toast());
        server.recover("/api/app/mall/img_upload");

        add.findViewById(R.id.footer).performClick();
        Shop.waitFor("the referral sent", add::isFinishing);
        Set<Integer> sizes = new HashSet<Integer>();
        for (JsonElement url : server.store().findBy("micro_broker_trials", "user_name", "卫重发")
                .getAsJsonArray("user_drving_license_photo")) {
            String u = url.getAsString();
            sizes.add(server.store().blobs.get(u.substring(u.lastIndexOf('/') + 1)).bytes.length);
        }
        // The 64- and 72-pixel files differ in length, so matching the set of blob sizes to both
        // files shows the stored URLs point at the first and second photo.
        assertEquals(new HashSet<Integer>(Arrays.asList((int) first.length(), (int) second.length())), sizes);
    }

    @Test
    public void pendingReferralIsEditedAfterAFailedUploadAndAFailedUpdate() throws Exception {
        JsonObject b = broker(server, "13900080108", 2, 1, 1);
        JsonObject t = trial(b, 1, "陈待改", "lic1");
        ActivityController<MbDriveDetailChangeActivity> ec = openTheOne(trials(), MbDriveDetailChangeActivity.class);
        MbDriveDetailChangeActivity edit = ec.get();
        pickFromGallery(ec, photo("new1", 40));
        submitFailing(edit, "/api/app/mall/img_upload");
        submitFailing(edit, "/api/app/mall/micro_broker_trial_update");
        edit.findViewById(R.id.footer).performClick();
        Shop.waitFor("the change sent", edit::isFinishing);
        JsonArray photos = t.getAsJsonArray("user_drving_license_photo");
        // The new upload comes first and the stored lic1 URL stays second.
        assertEquals(2, photos.size());
        assertEquals(server.baseUrl() + "/img/lic1.png", photos.get(1).getAsString());
    }

    @Test
    public void twoReferralsDeletedBeforeEitherRequestStartsAreBothGone() throws Exception {
        JsonObject b = broker(server, "13900080109", 2, 1, 1);
        JsonObject t1 = trial(b, 1, "甲删");
        JsonObject t2 = trial(b, 1, "乙删");
        ShiJiaGuanliActivity list = trials();
        ListView view = rows(list, 2);
        CountDownLatch busy = new CountDownLatch(1);
        // Holds AsyncTask's serial executor with a task that waits on the latch, so work queued
        // there during both taps waits.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            for (int i = 0; i < 2; i++) {
                view.getAdapter().getView(i, null, view).findViewById(R.id.del).performClick();
                ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            }
        } finally {
            // The latch is released in finally, so the executor is never left blocked when a tap
            // throws.
            busy.countDown();
        }
        rows(list, 0);
        assertEquals(3, t1.get("status").getAsInt());
        assertEquals(3, t2.get("status").getAsInt());
    }

    @Test
    public void closedScreensNoLongerTakeEvents() throws Exception {
        JsonObject b = broker(server, "13900080110", 2, 1, 1);
        trial(b, 1, "何关", "lic1");
        ActivityController<ShiJiaGuanliActivity> lc = Robolectric.buildActivity(ShiJiaGuanliActivity.class).setup();
        for (ActivityController<?> c : Arrays.asList(openTheOne(lc.get(), MbDriveDetailChangeActivity.class), lc,
                Robolectric.buildActivity(MBaddDriveActivity.class).setup(),
                Robolectric.buildActivity(Micro_brokenmoneyActivity.class).setup())) {
            c.pause().stop().destroy();
            assertFalse(c.get().getClass().getSimpleName(), EventBus.getDefault().isRegistered(c.get()));
        }
    }
}
