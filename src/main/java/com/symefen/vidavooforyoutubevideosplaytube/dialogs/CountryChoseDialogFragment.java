/*
 * Shows the countries from DataParser.loadCountries, handing the adapter the id saved in the
 * arguments as the current choice, and narrows the list through the adapter's filter as the user
 * types. When a row is tapped, its id goes to the target fragment and the dialog closes. The
 * target has to be a SettingsFragment set as this dialog's target before it is shown.
 */
package com.symefen.vidavooforyoutubevideosplaytube.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.ChoiceListAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.SettingsFragment;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.ChoiceListener;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;

/**
 * Country list filtered by the typed name; a choice goes to the target SettingsFragment.
 */
public class CountryChoseDialogFragment extends DialogFragment implements ChoiceListener {
    /**
     * Kept as a field so both the text watcher and onItemClick use the same adapter and the same
     * list of rows.
     */
    ChoiceListAdapter adapter;

    /**
     * The id is stored under "selected_id" and read back in onCreateView, so it survives
     * recreation of the fragment.
     */
    public static CountryChoseDialogFragment newInstance(String selectedId) {
        CountryChoseDialogFragment fragment = new CountryChoseDialogFragment();
        Bundle args = new Bundle();
        args.putString("selected_id", selectedId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_country, container, false);
        // The country list is loaded again every time the view is created.
        adapter = new ChoiceListAdapter(getActivity(), DataParser.loadCountries(getActivity()), this,
                getArguments().getString("selected_id"));
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        EditText searchField = rootView.findViewById(R.id.searchEditText);
        // Only afterTextChanged does any work; the other two hooks are empty because the filter
        // needs only the final text.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit passes the whole current text to the filter, not just the changed
                // characters.
                adapter.getFilter().filter(s);
            }
        });
        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        // The position is looked up through adapter.getItems() rather than a local list, so the
        // lookup follows the adapter's current rows.
        String id = adapter.getItems().get(position).getId();
        ((SettingsFragment) getTargetFragment()).onCountrySelected(id);
        // The dialog closes only after the target has received the id.
        dismiss();
    }
}
