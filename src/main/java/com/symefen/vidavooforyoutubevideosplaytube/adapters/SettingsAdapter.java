/*
 * Binds a list of Setting rows to a RecyclerView, split into two view types by Setting type. Each
 * created holder applies the font once. Each bind sets the title and reports taps to the fragment
 * by position. For rows whose layout has a subtitle view, it also fills the subtitle and the
 * switch. Switch changes go straight back to the Setting, not through the fragment.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.SettingsFragment;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.Setting;

import java.util.ArrayList;

/**
 * Settings rows by Setting type: headers and the copyright line show their title only; music-only
 * and loop carry a switch; the country row shows the saved country id. Taps go to the fragment.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: title rows use settings_header_item, all other rows use settings_item.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    Context context;
    ArrayList<Setting> items;
    SettingsFragment fragment;
    Typeface typeface;

    /**
     * Keeps the caller's list by reference and loads the font once for every holder.
     */
    public SettingsAdapter(Context context, ArrayList<Setting> items, SettingsFragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    /**
     * Swaps the list reference only; the caller must notify the adapter before the rows change.
     */
    public void setMenuItems(ArrayList<Setting> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        switch (items.get(position).getType()) {
            case SETTINGS_HEADER:
            case SETTINGS_COPYRIGHT:
                return TYPE_TITLE;
            default:
                return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_TITLE ? R.layout.settings_header_item : R.layout.settings_item;
        return new SettingViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SettingViewHolder holder = (SettingViewHolder) viewHolder;
        final Setting item = items.get(position);

        // The copyright title already holds copyright_settings formatted with the versionName.
        holder.titleView.setText(item.getTitle());
        // The position is captured at bind time, so a row moved without a rebind reports its old
        // index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onItemClick(position);
            }
        });
        // Rows whose layout has no subtitle view stop here, so their switch field is never used.
        if (holder.subtitleView == null) {
            return;
        }

        // The country row shows its description and every other row its subtitle. A null or empty
        // result hides the view, so a loop row with no subtitle shows its title alone.
        String subtitle = item.getType() == Setting.SettingType.SETTINGS_COUNTRY ? item.getDescription() : item.getSubtitle();
        holder.subtitleView.setText(subtitle);
        holder.subtitleView.setVisibility(AppUtils.isNullOrEmpty(subtitle) ? View.GONE : View.VISIBLE);

        // Only music-only and loop have a preference key, so only they get a switch.
        boolean hasSwitch = item.getType() == Setting.SettingType.SETTINGS_MUSIC_ONLY
                || item.getType() == Setting.SettingType.SETTINGS_LOOP;
        holder.switchView.setVisibility(hasSwitch ? View.VISIBLE : View.GONE);
        // The old listener is removed first so a recycled row does not write its previous setting.
        holder.switchView.setOnCheckedChangeListener(null);
        // Set while no listener is attached, so restoring a row's saved state writes nothing back.
        holder.switchView.setChecked(item.isEnabled());
        if (hasSwitch) {
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Hands the new state to this row's Setting, captured at bind time, together
                    // with the application context.
                    item.setEnabled(isChecked, context.getApplicationContext());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A layout may lack the subtitle or the switch; the font is applied once here, with a null
     * check only on the subtitle.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        SwitchCompat switchView;

        SettingViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleTextView);
            subtitleView = itemView.findViewById(R.id.subtitleTextView);
            switchView = itemView.findViewById(R.id.settingSwitch);
            titleView.setTypeface(typeface);
            if (subtitleView != null) {
                subtitleView.setTypeface(typeface);
            }
        }
    }
}
