package com.britetro.skytv.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.britetro.skytv.data.local.ChannelRepository;
import com.britetro.skytv.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Group names, a hidden group marked so. The filter leaves the hidden groups out of the list it
 * was given, in place, so that list and the rows shown keep the same order. Each new adapter starts
 * from every loaded group.
 */
public class GroupAdapter extends NameListAdapter<Category> implements Filterable {

    private boolean filtered;

    public GroupAdapter(Context context, List<Category> categories) {
        super(context, categories);
        ChannelRepository.restoreCategories();
    }

    public void updateCategories(List<Category> categories) {
        items = categories;
        if (filtered) {
            getFilter().filter("filter");
        }
    }

    @Override
    String label(Category category) {
        return ChannelRepository.isCategoryHidden(category) ? category.getName() + " (hidden)" : category.getName();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Category> shown = new ArrayList<>();
                for (Category category : new ArrayList<>(items)) {
                    if (!ChannelRepository.isCategoryHidden(category)) {
                        shown.add(category);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = shown;
                results.count = shown.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtered = true;
                items.clear();
                items.addAll((List<Category>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
