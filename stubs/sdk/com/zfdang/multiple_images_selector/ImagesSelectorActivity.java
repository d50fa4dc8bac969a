// Stand-in for ImagesSelectorActivity (com.zfdang.multiple_images_selector), from an image picker
// library that is not served here. A small picker built in code: it lists the image files the
// MediaStore knows (or, when it has none, the image files found under external storage) that are
// at least "selector_min_image_size" bytes, starts with the paths in
// "selector_initial_selected_list" ticked, lets the person tick up to "selector_max_image_number"
// of them, and on 完成 returns RESULT_OK with the ticked paths in "selector_results". Back returns
// RESULT_CANCELED. "selector_show_camera" is not offered (every caller passes false).
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImagesSelectorActivity extends Activity {
    private static final String EXTRA_MAX_NUMBER = "selector_max_image_number";
    private static final String EXTRA_MIN_SIZE = "selector_min_image_size";
    private static final String EXTRA_INITIAL_SELECTED = "selector_initial_selected_list";
    private static final String EXTRA_RESULTS = "selector_results";
    private static final int DEFAULT_MAX_NUMBER = 9;
    private static final int SCAN_DEPTH = 6;
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private int maxNumber;
    private long minSize;
    private final ArrayList<String> images = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private ListView listView;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxNumber = intent.getIntExtra(EXTRA_MAX_NUMBER, DEFAULT_MAX_NUMBER);
        minSize = intent.getIntExtra(EXTRA_MIN_SIZE, 0);
        ArrayList<String> initial = intent.getStringArrayListExtra(EXTRA_INITIAL_SELECTED);
        if (initial != null) {
            for (String path : initial) {
                if (path != null && !selected.contains(path) && selected.size() < maxNumber) {
                    selected.add(path);
                }
            }
        }

        loadImages();
        // Ticked paths that the lists above did not find stay visible so they can be unticked.
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (!images.contains(selected.get(i))) {
                images.add(0, selected.get(i));
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        countView = new TextView(this);
        bar.addView(countView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULTS, new ArrayList<String>(selected));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bar.addView(done);
        root.addView(bar);

        TextView empty = new TextView(this);
        empty.setText("没有图片");
        root.addView(empty);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each row shows the file's absolute path as plain text, while the library's own picker
        // shows the pictures themselves, so a person picks here by path, not by look.
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, images));
        listView.setEmptyView(empty);
        for (int i = 0; i < images.size(); i++) {
            listView.setItemChecked(i, selected.contains(images.get(i)));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    /** The list has already flipped the row's check mark; this keeps selected in step with it. */
    private void toggle(int position) {
        String path = images.get(position);
        if (listView.isItemChecked(position)) {
            if (selected.size() >= maxNumber) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!selected.contains(path)) {
                selected.add(path);
            }
        } else {
            selected.remove(path);
        }
        showCount();
    }

    private void showCount() {
        countView.setText("已选 " + selected.size() + "/" + maxNumber);
    }

    private void loadImages() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    addIfImage(new File(path));
                }
            }
        } catch (SecurityException e) {
            // No permission to read the MediaStore: the files are looked for directly below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (images.isEmpty()) {
            List<File> found = new ArrayList<File>();
            scan(Environment.getExternalStorageDirectory(), SCAN_DEPTH, found);
            // Newest first, as the MediaStore query orders them.
            Collections.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : found) {
                addIfImage(file);
            }
        }
    }

    private void scan(File dir, int depth, List<File> found) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (depth > 0) {
                    scan(file, depth - 1, found);
                }
            } else if (isImageName(file.getName())) {
                found.add(file);
            }
        }
    }

    private void addIfImage(File file) {
        String path = file.getAbsolutePath();
        if (file.isFile() && isImageName(file.getName()) && file.length() >= minSize
                && !images.contains(path)) {
            images.add(path);
        }
    }

    private static boolean isImageName(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
