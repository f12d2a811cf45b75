/*
 * Shows language options as radio buttons and narrows them by a typed prefix. The constructor
 * keeps the given list as the shown items and copies it into a full list. The Filter searches that
 * full list on its worker thread, then swaps the shown list on the UI thread and refreshes every
 * row. A button is checked when its option's id matches the selected id, ignoring case, and a
 * click reports the row position to the ChoiceListener.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.ChoiceListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.LanguageOption;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    protected LayoutInflater inflater;
    protected Context context;
    protected ArrayList<LanguageOption> items = new ArrayList<>();
    ChoiceListener listener;
    /**
     * Id of the option that starts checked; onBindViewHolder compares it with each option's id,
     * ignoring case.
     */
    String selectedId;
    Typeface typeface;

    public ChoiceListAdapter(Context context, ArrayList<LanguageOption> items,
                             ChoiceListener listener, String selectedId){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        // allItems is declared further down, but field initializers run before the constructor
        // body, so the list already exists here. Copying into it keeps the full set after
        // filtering replaces items.
        allItems.addAll(items);
        this.listener = listener;
        this.selectedId = selectedId;
        // The font is loaded from assets once per adapter and reused for every bound row instead
        // of being reloaded on each bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    public ArrayList<LanguageOption> getItems() {
        return items;
    }

    protected List<LanguageOption> shownItems = new ArrayList<LanguageOption>();

    private List<LanguageOption> allItems = new ArrayList<LanguageOption>();

    /**
     * Expects the query already lower-cased, as performFiltering passes it. A name matches when
     * its lower-cased form begins with the query: "en" keeps "English" and drops "French".
     */
    protected List<LanguageOption> filterItems(String query){
        List<LanguageOption> filtered = new ArrayList<LanguageOption>();
        for(LanguageOption item : allItems){
            // String lower case starts with
            if(item.getLanguage().toLowerCase().startsWith(query)){
                filtered.add(item);
            }
        }
        return filtered;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<LanguageOption> resultData;
                // An empty constraint restores the full list instead of running a prefix match.
                if(constraint.length() == 0)
                {
                    resultData = allItems;
                } else {
                    resultData = filterItems(constraint.toString().toLowerCase());
                }

                FilterResults results = new FilterResults();
                results.values = resultData;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because both branches of performFiltering produce an ArrayList:
                // allItems itself or the list built by filterItems.
                items =  (ArrayList<LanguageOption>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an option's id changes when filtering moves it to another row.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChoiceViewHolder choiceViewHolder = (ChoiceViewHolder) holder;

        LanguageOption item = items.get(position);

        choiceViewHolder.radioButton.setTypeface(typeface);
        choiceViewHolder.radioButton.setText(item.getLanguage());
        choiceViewHolder.radioButton.setChecked(item.getId().equalsIgnoreCase(selectedId) ? true : false);
        choiceViewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position in the currently shown list, not the full list, so after
                // filtering the listener must look the option up through getItems.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.fav_dialog_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ChoiceViewHolder(context, view);
    }

    /**
     * Keeps the radio button found once in the inflated row, so binding only updates its text,
     * font and checked state.
     */
    class ChoiceViewHolder extends RecyclerView.ViewHolder {
        Context context;
        public AppCompatRadioButton radioButton;
        public ChoiceViewHolder(Context context, View view) {
            super(view);

            this.context = context;

            radioButton = view.findViewById(R.id.defaultRadioButton);

        }
    }
}
