/*
 * Feeds barcode records to a list or drop-down, shows each row's name, and narrows the rows to
 * those whose name contains the typed text. getView draws rows from the list given to the
 * constructor. The filter always searches a copy taken once at construction, then replaces the
 * shown rows through clear() and add(). Because the copy is taken only once, barcodes added to the
 * caller's list later are never matched.
 */
package com.example.smartshop.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.example.smartshop.R;

import java.util.ArrayList;
import java.util.List;

public class BarcodeAdapter extends ArrayAdapter<Barcodes.Barcode> {
    Context context;
    int resource, textViewResourceId;
    List<Barcodes.Barcode> items, tempItems, suggestions;

    public BarcodeAdapter(Context context, int resource, int textViewResourceId, List<Barcodes.Barcode> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = objects;
        // Snapshot of the full set, taken before any filtering, so that later clear() calls on the
        // shown rows do not shrink what can be searched.
        tempItems = new ArrayList<Barcodes.Barcode>(items);
        suggestions = new ArrayList<Barcodes.Barcode>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed in and inflates activity_row only when none is,
        // then writes the barcode's name into lbl_name.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_row, parent, false);
        }
        Barcodes.Barcode barcode = items.get(position);
        if (barcode != null) {
            TextView lblName = (TextView) view.findViewById(R.id.lbl_name);
            if (lblName != null)
                lblName.setText(barcode.getBarcodeName());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((Barcodes.Barcode) resultValue).getBarcodeName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring match against every barcode in the snapshot; for example,
            // typing "MIL" keeps both "Milk 1L" and "Family Pack".
            if (constraint != null) {
                List<Barcodes.Barcode> suggestions = new ArrayList<Barcodes.Barcode>();
                for (Barcodes.Barcode barcodeItem : tempItems) {
                    if (barcodeItem.getBarcodeName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(barcodeItem);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }
            else {
                // A null constraint yields empty results with count 0, which publishResults treats
                // as nothing to apply.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Barcodes.Barcode> filterList = (ArrayList<Barcodes.Barcode>) results.values;
            // When nothing matches, the shown rows are left as they were, so the last non-empty
            // suggestions stay visible.
            if (results != null && results.count > 0) {
                clear();
                for (Barcodes.Barcode barcodeItem : filterList) {
                    add(barcodeItem);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
