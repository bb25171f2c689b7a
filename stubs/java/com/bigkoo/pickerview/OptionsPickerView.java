/*
 * Builds an AlertDialog with list columns in place of wheels. A tap in the first column resets the
 * second choice to 0 and rebuilds the second column from options2Items at that index.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android-PickerView library (not served by any registry): a dialog with a title
 * and one or two linked option columns; 确定 reports the chosen positions to the listener. An item
 * shows its getPickerViewText(), or its text when it has none.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private String title;
    private int option1, option2;
    private OnOptionsSelectListener listener;
    private AlertDialog dialog;
    private ListView list1, list2;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, false);
    }

    /**
     * The linkage flag is ignored here; the second column always follows the first.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Ignored in this stub; in the library it makes the wheels wrap around.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setSelectOptions(int option1) {
        this.option1 = option1;
        this.option2 = 0;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    static String textOf(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
        } catch (Exception e) {
            return String.valueOf(item);
        }
    }

    private ListView column(List<T> items, int selected) {
        final ListView list = new ListView(context);
        List<String> texts = new ArrayList<>();
        for (T item : items) texts.add(textOf(item));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A tap on a row (also a performClick on it) picks it, as a touch on the wheel does.
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, texts) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.performItemClick(v, position, position);
                    }
                });
                return row;
            }
        });
        if (selected < items.size()) list.setItemChecked(selected, true);
        list.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return list;
    }

    private void fillSecond(LinearLayout root) {
        if (list2 != null) root.removeView(list2);
        list2 = null;
        if (options2Items == null || option1 >= options2Items.size()) return;
        list2 = column(options2Items.get(option1), option2);
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                option2 = position;
            }
        });
        root.addView(list2);
    }

    public void show() {
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        list1 = column(options1Items, option1);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                option1 = position;
                option2 = 0;
                fillSecond(root);
            }
        });
        root.addView(list1);
        fillSecond(root);
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(root)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null && option1 < options1Items.size()) {
                            // The third option is always reported as 0.
                            listener.onOptionsSelect(option1, option2, 0);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
