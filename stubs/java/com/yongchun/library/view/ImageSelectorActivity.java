/*
 * Builds its own screen: a done button over a multiple-choice list of image file names found down
 * to four folder levels below external storage. A tick beyond maxSelectNum is undone with a toast.
 */
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the ImageSelector library (not served by any registry): lists the image files on
 * the device's storage by name, lets the user tick up to the given number and returns their paths as
 * "outputList" for request code 66.
 */
public class ImageSelectorActivity extends Activity {
    public static final int REQUEST_IMAGE = 66;
    public static final String EXTRA_RESULT = "outputList";
    public static final String EXTRA_MAX_SELECT_NUM = "MaxSelectNum";

    ListView listView;
    final ArrayList<String> images = new ArrayList<>();
    int maxSelectNum;

    /**
     * mode, isShow, enablePreview and enableCrop are ignored here, although the library acts on
     * them.
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow, boolean enablePreview, boolean enableCrop) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    static void collect(File dir, ArrayList<String> out, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || depth > 4) return;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) collect(f, out, depth + 1);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) out.add(f.getAbsolutePath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxSelectNum = getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        collect(Environment.getExternalStorageDirectory(), images, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    if (listView.isItemChecked(i)) chosen.add(images.get(i));
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, chosen));
                finish();
            }
        });
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> names = new ArrayList<>();
        for (String path : images) names.add(new File(path).getName());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > maxSelectNum) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(ImageSelectorActivity.this, "最多选择" + maxSelectNum + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(done);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
