/*
 * Fills a ListView with one TextView row per string in the caller's list, which it holds without
 * copying. A tap reports the row's position through onItemStringClick, and taps are ignored while
 * no listener is set.
 */
package com.sydalor.rfidregistration.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalor.rfidregistration.R;

import java.util.ArrayList;

/**
 * The list of found VINs: a row shows one VIN, and a tap on it reports its position.
 */
public class AdapterItemString extends BaseAdapter {

    public interface OnCallbackListener {
        void onItemStringClick(int position);
    }

    private final LayoutInflater inflater;
    private final ArrayList<String> items;
    private OnCallbackListener callbackListener;

    public AdapterItemString(Context context, ArrayList<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setCallbackListener(OnCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast requires the root of item_string to be a TextView. A recycled view passed in
        // must also come from this adapter, or the cast throws ClassCastException.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_string, parent, false));
        view.setText(items.get(position));
        // The listener is replaced on every bind, so a recycled row reports its current position
        // and not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onItemStringClick(position);
                }
            }
        });
        return view;
    }
}
