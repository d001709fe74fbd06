// Stand-in for Android-PickerView's options picker: a bottom dialog with one list per level (the second level
// follows the first), 取消 and 确定; 确定 hands the chosen indexes to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final ListView list1;
    private final ListView list2;
    private List<T> options1Items = new ArrayList<>();
    private List<List<T>> options2Items;
    private int option1;
    private int option2;

    public OptionsPickerView(Context context, final OnOptionsSelectListener listener, int cancelColor, int submitColor) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        final Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTextColor(cancelColor);
        final Button submit = new Button(context);
        submit.setText("确定");
        submit.setTextColor(submitColor);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        int height = (int) (220 * context.getResources().getDisplayMetrics().density);
        list1 = new ListView(context);
        list2 = new ListView(context);
        list1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        wheels.addView(list1, new LinearLayout.LayoutParams(0, height, 1));
        wheels.addView(list2, new LinearLayout.LayoutParams(0, height, 1));
        root.addView(wheels);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        list1.setOnItemClickListener((parent, view, position, id) -> setSelectOptions(position, 0));
        list2.setOnItemClickListener((parent, view, position, id) -> setSelectOptions(option1, position));
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onOptionsSelect(option1, option2, 0, submit);
            }
        });
    }

    /**
     * The third level is ignored in this stub, unlike the library, which shows a third wheel for
     * it; the listener always gets 0 as the third index.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        list1.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_single_choice, texts(options1Items)));
        setSelectOptions(0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        if (list2.getAdapter() == null || option1 != this.option1) {
            List<T> level2 = options2Items == null || option1 >= options2Items.size() ? new ArrayList<T>() : options2Items.get(option1);
            list2.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_single_choice, texts(level2)));
        }
        this.option1 = option1;
        this.option2 = option2;
        list1.setItemChecked(option1, true);
        list2.setItemChecked(option2, true);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private List<String> texts(List<T> items) {
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        return texts;
    }
}
