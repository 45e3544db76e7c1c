/*
 * Shows unit records in a list or drop-down and narrows them by name as the user types. The full
 * list is copied into tempItems once, in the constructor. The filter searches that copy, and
 * publishResults replaces the shown rows that getView reads by position. Apart from the record
 * type, it differs from the barcode and customer adapters only in a constructor without a text
 * view id.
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

public class UnitAdapter extends ArrayAdapter<Units.Unit> {
    Context context;
    int resource, textViewResourceId;
    List<Units.Unit> items, tempItems, suggestions;

    /**
     * Calls the three-argument base constructor, so textViewResourceId keeps its default of 0.
     */
    public UnitAdapter(Context context, int resource, List<Units.Unit> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;
        // Copy of the starting units that every search runs against, unaffected by what clear()
        // later removes from the shown rows.
        tempItems = new ArrayList<Units.Unit>(items);
        suggestions = new ArrayList<Units.Unit>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates activity_row only when no recycled view is passed in, then sets lbl_name from
        // getUnitName, which gives the same text as Unit.toString.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_row, parent, false);
        }
        Units.Unit unit = items.get(position);
        if (unit != null) {
            TextView lblName = (TextView) view.findViewById(R.id.lbl_name);
            if (lblName != null)
                lblName.setText(unit.getUnitName());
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
            return ((Units.Unit) resultValue).getUnitName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matches are case-insensitive substrings; for example, "g" keeps both "Kg" and
            // "Gram".
            if (constraint != null) {
                List<Units.Unit> suggestions = new ArrayList<Units.Unit>();
                for (Units.Unit unit : tempItems) {
                    if (unit.getUnitName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(unit);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }
            else {
                // A null constraint gives a count of 0, so publishResults leaves the rows alone.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Units.Unit> filterList = (ArrayList<Units.Unit>) results.values;
            // A search with no match keeps the previous rows instead of showing an empty list.
            if (results != null && results.count > 0) {
                clear();
                for (Units.Unit unit : filterList) {
                    add(unit);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
