package com.ralvenia.kidspolice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for the behaviour and cancellation lists: one list_item row a string, in
 * SecondScreen.kidsFont once that is set.
 */
public class CustomAdapter extends ArrayAdapter<String> {

    public CustomAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        if (SecondScreen.kidsFont != null) {
            row.setTypeface(SecondScreen.kidsFont);
        }
        return row;
    }
}
