/*
 * Lists the regular files in the app's internal files folder and lets the user sort, open or
 * delete them. The beans list is the adapter's data, so each sort, toggle or removal edits that
 * list in place and then calls notifyDataSetChanged. In edit mode, tapping a row toggles its
 * selection. Otherwise the tap opens the file: PDF and Word files in the document viewer, images
 * in a pager over all listed images, and anything else in an open-fail screen that can answer by
 * asking for the file's deletion.
 */
package com.calretra;

import Utils.DialogUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calretra.bean.CalreTraDataBean;
import com.bridario.ps.R;

import dialog.CalreTraDeleteDialog;
import office.PDFViewActivity;
import pojo.Image;
import sylanex.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 超级文件助手：列出应用文件夹里的文件
 */
public class CalreTraDataListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int DELETE_DATA = 2;         //打不开页面删除文件后的返回码
    private static final int OPEN_FAIL_REQUEST = 1;
    private ArrayList<CalreTraDataBean> calreTraBeens = new ArrayList<>();
    private CalreTraAdapter calreTraAdapter;
    private TextView super_file_list_sort, super_file_list_edit;
    private Button super_file_list_delete_bt;
    private View super_file_share_backgroud;
    private boolean isNameSort = false;     //按名字排序，否则按时间
    private boolean isChoise = false;       //编辑模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.super_file_list_activity);
        ListView listView = findViewById(R.id.super_file_list_lv);
        super_file_list_sort = findViewById(R.id.super_file_list_sort);
        super_file_list_edit = findViewById(R.id.super_file_list_edit);
        super_file_list_delete_bt = findViewById(R.id.super_file_list_delete_bt);
        super_file_share_backgroud = findViewById(R.id.super_file_share_backgroud);
        findViewById(R.id.super_file_list_back).setOnClickListener(this);
        super_file_list_sort.setOnClickListener(this);
        super_file_list_edit.setOnClickListener(this);
        super_file_list_delete_bt.setOnClickListener(this);

        // Only plain files are listed and subfolders are skipped; a null listing leaves the list
        // empty.
        File[] files = getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    calreTraBeens.add(new CalreTraDataBean(file));
                }
            }
        }
        calreTraAdapter = new CalreTraAdapter(this, this, calreTraBeens, listView, findViewById(R.id.super_file_list_toolbar));
        listView.setAdapter(calreTraAdapter);
        listView.setOnItemClickListener(this);
        // Sorting right after the adapter is set makes the first view newest first, since
        // isNameSort starts false.
        sort();
    }

    //按时间（新的在前）或按首字母排序
    private void sort() {
        Collections.sort(calreTraBeens, new Comparator<CalreTraDataBean>() {
            @Override
            public int compare(CalreTraDataBean a, CalreTraDataBean b) {
                if (!isNameSort) {
                    return Long.compare(b.getCalreTra().lastModified(), a.getCalreTra().lastModified());
                }
                int letter = a.getFileFirstLetter().compareTo(b.getFileFirstLetter());
                // Equal first letters fall back to a case-insensitive compare of the full names,
                // so Bob.txt sorts before bobby.pdf.
                return letter != 0 ? letter : a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // The adapter receives the mode both as a number, 1 for name and 0 for time, and as a
        // flag.
        calreTraAdapter.setSortType(isNameSort ? 1 : 0);
        calreTraAdapter.setNameSort(isNameSort);
        calreTraAdapter.notifyDataSetChanged();
        // The button names the mode a tap switches to, not the current one.
        super_file_list_sort.setText(isNameSort ? R.string.super_file_sort_time : R.string.super_file_sort_name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.super_file_list_back) {
            finish();
        } else if (v.getId() == R.id.super_file_list_sort) {
            isNameSort = !isNameSort;
            sort();
        } else if (v.getId() == R.id.super_file_list_edit) {
            isChoise = !isChoise;
            // Selections are cleared both on entering and on leaving edit mode, so old ticks never
            // carry over.
            for (CalreTraDataBean bean : calreTraBeens) {
                bean.setChoise(false);
            }
            calreTraAdapter.setChoise(isChoise);
            calreTraAdapter.notifyDataSetChanged();
            super_file_list_edit.setText(isChoise ? R.string.super_file_edit_done : R.string.super_file_edit);
            super_file_list_delete_bt.setVisibility(isChoise ? View.VISIBLE : View.GONE);
        } else if (v.getId() == R.id.super_file_list_delete_bt) {
            DialogUtils.getInstance().calreTraDeleteDialog(this, new CalreTraDeleteDialog.DeleteConfigCallbackListener() {
                @Override
                public void deleteCallback() {
                    // The loop runs over a copy because deleteItemFile removes from calreTraBeens,
                    // which would break an iterator over that list itself.
                    for (CalreTraDataBean bean : new ArrayList<>(calreTraBeens)) {
                        if (bean.isChoise()) {
                            deleteItemFile(bean.getPath());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as an index into calreTraBeens, the adapter's data
        // list.
        CalreTraDataBean bean = calreTraBeens.get(position);
        if (isChoise) {
            bean.setChoise(!bean.isChoise());
            calreTraAdapter.notifyDataSetChanged();
            return;
        }
        String name = bean.getName();
        Intent intent = new Intent();
        // Endings are matched case-sensitively, so A.PDF is not sent to the document viewer here.
        if (name.endsWith(".pdf") || name.endsWith(".doc") || name.endsWith(".docx")) {
            intent.setClass(this, PDFViewActivity.class);
            intent.putExtra("FILE_PATH", bean.getPath());
            intent.putExtra("FILE_NAME", name);
            startActivity(intent);
        } else if (MediaFileType.isImageFileType(bean.getPath())) {
            ArrayList<Image> images = new ArrayList<>();
            int index = 0;
            // The pager gets every image in list order plus the tapped one's place among them; for
            // example, rows a.jpg, b.txt, c.png with c.png tapped give images [a.jpg, c.png] and
            // index 1.
            for (CalreTraDataBean item : calreTraBeens) {
                if (MediaFileType.isImageFileType(item.getPath())) {
                    if (item == bean) {
                        index = images.size();
                    }
                    images.add(new Image(item.getPath(), null));
                }
            }
            intent.setClass(this, ImagePagerActivity.class);
            intent.putExtra("images", images);
            intent.putExtra("image_index", index);
            startActivity(intent);
        } else {
            intent.setClass(this, CalreTraOpenFailActivity.class);
            intent.putExtra(CalreTraOpenFailActivity.SUPER_FILE_DATA, bean);
            // The screen is started for a result so that it can ask for this file's deletion,
            // which onActivityResult handles.
            startActivityForResult(intent, OPEN_FAIL_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a DELETE_DATA answer to this request deletes anything; back or any other code
        // leaves the list unchanged.
        if (requestCode == OPEN_FAIL_REQUEST && resultCode == DELETE_DATA) {
            deleteItemFile(data.getStringExtra("deleteFilePath"));
        }
    }

    //删除文件以及它所在的行
    public void deleteItemFile(String path) {
        // The file is deleted before the rows go; every row with an equal path is removed, then
        // the list refreshes once.
        new File(path).delete();
        for (Iterator<CalreTraDataBean> it = calreTraBeens.iterator(); it.hasNext(); ) {
            if (it.next().getPath().equals(path)) {
                it.remove();
            }
        }
        calreTraAdapter.notifyDataSetChanged();
    }

    //行菜单后面的半透明背景
    public void backgroudShareVisibility(int visibility) {
        super_file_share_backgroud.setVisibility(visibility);
    }
}
