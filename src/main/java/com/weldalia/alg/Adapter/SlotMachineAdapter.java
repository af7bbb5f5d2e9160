/*
 * Serves strings from the first list both as an ArrayAdapter and as a WheelViewAdapter, routing
 * getItemsCount to getCount and getItem to getView. Each view is a new plain TextView holding the
 * string at that index, and convertView is ignored. The second and third lists are stored but not
 * read by the shown methods.
 */
package com.weldalia.alg.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.weldalia.alg.R;

import java.util.ArrayList;

public class SlotMachineAdapter extends ArrayAdapter<String> implements WheelViewAdapter {
    AQuery aq;
    boolean flag = true;
    private ArrayList<String> list1;
    private ArrayList<String> list2;
    private ArrayList<String> list3;
    private Context mContext;


    public SlotMachineAdapter(Context appContext, ArrayList<String> listhelp1, ArrayList<String> listhelp2, ArrayList<String> listhelp3) {
        super(appContext, R.layout.support_item, listhelp1);
        mContext = appContext;
        this.list1 = listhelp1;
        this.list2 = listhelp2;
        this.list3 = listhelp3;


    }


    /**
     * Counts the first list only.
     */
    public int getCount() {
        return list1.size();
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh TextView on every call, so nothing from the support_item layout applies to it.
        TextView txt = new TextView(mContext);
        txt.setText(list1.get(position));
        return txt;
    }

    @Override
    public int getItemsCount() {
        return getCount();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return getView(index, convertView, parent);
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Returns null, so the wheel receives no view for empty slots.
        return null;
    }
}
