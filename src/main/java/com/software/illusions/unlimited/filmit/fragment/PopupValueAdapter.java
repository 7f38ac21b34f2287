/*
 * Lists the string values of a PopupMenuFragment, one text row per value. Each row gets a click
 * listener that carries this adapter, the row position and action code 1.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;

import java.util.ArrayList;

import unnamed.LayoutUtils;
import unnamed.PopupValueViewHolder;
import unnamed.PositionClickListener;

public final class PopupValueAdapter extends RecyclerView.Adapter {

    public final PopupMenuFragment fragment;
    public final ArrayList values;

    public PopupValueAdapter(PopupMenuFragment fragment, ArrayList values) {
        this.fragment = fragment;
        this.values = values;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutUtils.inflate(parent, R.layout.vh_popup_value, parent, false);
        // The text view is looked up once here and cached on the holder, so binding only has to
        // set the text.
        PopupValueViewHolder valueHolder = new PopupValueViewHolder(itemView);
        valueHolder.valueText = itemView.findViewById(R.id.pv_value);
        return valueHolder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PopupValueViewHolder valueHolder = (PopupValueViewHolder) holder;
        String value = (String) values.get(position);
        valueHolder.valueText.setText(value);
        // A new listener is attached on every bind because the position is captured at bind time,
        // so a recycled row always reports its current position.
        valueHolder.itemView.setOnClickListener(new PositionClickListener(this, position,1));
    }

    @Override
    public final int getItemCount() {
        return values.size();
    }
}
