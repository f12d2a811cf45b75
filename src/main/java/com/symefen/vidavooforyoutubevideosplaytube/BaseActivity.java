/*
 * Gives activities a public LibraryStore field, which is left unassigned here for subclasses to
 * set.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import androidx.appcompat.app.AppCompatActivity;

import com.symefen.vidavooforyoutubevideosplaytube.data.LibraryStore;

public class BaseActivity extends AppCompatActivity {

    public LibraryStore database;
}
