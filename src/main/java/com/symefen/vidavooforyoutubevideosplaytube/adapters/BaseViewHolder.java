/*
 * Shared supertype that lets the section factory return any home-section holder.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemVIew) {
        super(itemVIew);
    }

}
