/*
 * Static helpers that build and show dialogs, popup menus and a popup window, and turn the user's
 * choice into a listener call. The confirm and input dialogs report through ConfirmListener. Its
 * methods have empty defaults, so a caller overrides only the callback that dialog can fire. The
 * entry menu reports the chosen position through MenuSelectListener. Each helper returns as soon
 * as the window is shown or built, and the answer arrives later on the listener.
 */
package com.symefen.vidavooforyoutubevideosplaytube.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.models.TypedEntry;

import java.util.List;

public class DialogHelper {

    /**
     * yes calls onConfirm(), no calls onCancel with the no text.
     */
    public static void showConfirmDialog(Activity activity, String message, String yes, final String no, final ConfirmListener listener) {
        // The builder is shown at once. Neither button's answer is known when this method returns.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button's own label is passed back, so one listener can tell
                        // which text the user declined with.
                        listener.onCancel(no);
                    }
                })
                .show();
    }

    /**
     * The field starts with text; ok calls onInput with what it holds, cancel only closes.
     */
    public static void showInputDialog(Activity activity, String title, String text, String hint, String ok, String cancel, Typeface typeface, final ConfirmListener listener) {
        // The field is made anew on each call and captured by the ok handler. Its text is read
        // only when ok is pressed, so every edit up to that moment counts.
        final EditText input = new EditText(activity);
        input.setText(text);
        input.setHint(hint);
        input.setTypeface(typeface);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An untouched field hands back the starting text unchanged.
                        listener.onInput(input.getText().toString());
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }

    /**
     * Lists each entry's text with its count as icon; the chosen index goes to onSelect.
     */
    public static void showMenu(View anchor, Context context, List<TypedEntry> entries, final MenuSelectListener listener) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        for (int i = 0; i < entries.size(); i++) {
            // Item id and order both equal the list position, so the id given to onSelect indexes
            // straight back into entries. For example, the third entry gets id 2 and sorts third.
            popupMenu.getMenu().add(Menu.NONE, i, i, entries.get(i).text).setIcon(entries.get(i).iconId);
        }
        ((MenuBuilder) popupMenu.getMenu()).setOptionalIconsVisible(true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onSelect(item.getItemId());
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        popupMenu.show();
    }

    public static void showPopupMenu(View anchor, Activity activity, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        // The entries come from a fixed menu resource, so the listener must switch on that
        // resource's item ids.
        popupMenu.inflate(R.menu.history_menu);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }

    /**
     * A focusable popup holding content; a touch outside closes it.
     */
    public static PopupWindow createPopupWindow(ImageButton anchor, Activity activity, View content) {
        // The final true makes the window focusable, so it takes key input while shown.
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        // The window is returned unshown, and the caller decides where to show it.
        return popupWindow;
    }

    /**
     * Each method is an empty default, so a callback the caller does not override is simply
     * ignored.
     */
    public interface ConfirmListener {
        default void onConfirm() {
        }

        default void onCancel(String text) {
        }

        default void onInput(String text) {
        }
    }

    /**
     * Receives the position of the chosen entry, which equals its index in the list given to
     * showMenu.
     */
    public interface MenuSelectListener {
        void onSelect(int index);
    }
}
