package com.symefen.vidavooforyoutubevideosplaytube.auth;

import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

/**
 * Credential for the requests made without a signed-in account: it adds nothing to a request.
 */
public class AccountCredential implements HttpRequestInitializer {

    public AccountCredential(Context context) {
    }

    @Override
    public void initialize(HttpRequest request) {
    }
}
