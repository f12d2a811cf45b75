/*
 * Parses a promotional ad from JSON. All four keys (ad_app_link, ad_image, id, ad_promo_image) are
 * required, and a missing or wrongly typed one throws JSONException from the constructor.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoAd {
    public String getAdAppLink() {
        return adAppLink;
    }

    public String getAdImage() {
        return adImage;
    }

    public int getId() {
        return id;
    }

    String adAppLink;
    String adImage;
    int id;
    String adPromoImage;

    public PromoAd(JSONObject jo) throws JSONException {
        this.adAppLink = jo.getString("ad_app_link");
        this.adImage = jo.getString("ad_image");
        this.id = jo.getInt("id");
        this.adPromoImage = jo.getString("ad_promo_image");
    }
}
