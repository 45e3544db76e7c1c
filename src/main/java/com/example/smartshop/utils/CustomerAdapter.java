/*
 * Supplies customer records to a list or drop-down, showing each customer's name and narrowing the
 * rows as text is typed. getView reads rows from the list given to the constructor, which is also
 * the list the base class edits. The filter searches a copy taken at construction and swaps its
 * matches into the shown rows with clear() and add(). Picking a suggestion puts the customer's
 * name into the input field through convertResultToString.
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

public class CustomerAdapter extends ArrayAdapter<Customers.Customer> {
    Context context;
    int resource, textViewResourceId;
    List<Customers.Customer> items, tempItems, suggestions;

    public CustomerAdapter(Context context, int resource, int textViewResourceId, List<Customers.Customer> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = objects;
        // Full set kept apart from the shown rows, so that a wider search after a narrow one can
        // bring customers back.
        tempItems = new ArrayList<Customers.Customer>(items);
        suggestions = new ArrayList<Customers.Customer>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; otherwise activity_row is inflated, and only
        // its lbl_name text is set.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_row, parent, false);
        }
        Customers.Customer customer = items.get(position);
        if (customer != null) {
            TextView lblName = (TextView) view.findViewById(R.id.lbl_name);
            if (lblName != null)
                lblName.setText(customer.getCustomerName());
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
            return ((Customers.Customer) resultValue).getCustomerName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching ignores case, and the typed text can fall anywhere in the name; for
            // example, "sh" keeps both "Cash Sale" and "Shop Counter".
            if (constraint != null) {
                List<Customers.Customer> suggestions = new ArrayList<Customers.Customer>();
                for (Customers.Customer customer : tempItems) {
                    if (customer.getCustomerName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(customer);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }
            else {
                // With no constraint the count is 0, so publishResults changes nothing.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Customers.Customer> filterList = (ArrayList<Customers.Customer>) results.values;
            // Only a non-empty result replaces the rows; a search with no match keeps the previous
            // list on screen.
            if (results != null && results.count > 0) {
                clear();
                for (Customers.Customer customer : filterList) {
                    add(customer);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
