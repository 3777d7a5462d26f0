/*
 * Gives a GridView one round color swatch for each value in the list it was handed, which it keeps
 * without copying. getCount and getItem read that list. getView makes a square view, or reuses a
 * recycled one, and sets a newly built oval drawable on it each time.
 */
package com.jalsavex.morse.flashlight.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.jalsavex.morse.flashlight.R;

import java.util.ArrayList;

/**
 * Shows each color of the list as a filled circle, in the list's order. The circles have a grey
 * border, so the white one shows against the dialog's background.
 */
public class GridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> colors;

    public GridAdapter(Context context, ArrayList<Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the list order and a swatch has no id of
        // its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View circle = convertView;
        if (circle == null) {
            // 48 density-independent pixels turned into pixels: at density 3.0 a circle is 144 px
            // square. Only new views get layout params, and recycled ones keep theirs.
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            circle = new View(context);
            circle.setLayoutParams(new GridView.LayoutParams(size, size));
        }
        // A new drawable is built on every call, so a recycled view never shows the color of the
        // position it held before.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(colors.get(position));
        // The border width of 2 is in raw pixels and does not scale with density.
        shape.setStroke(2, context.getResources().getColor(R.color.grey));
        circle.setBackground(shape);
        return circle;
    }
}
