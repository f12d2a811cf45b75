/*
 * A TextView that wraps every web address in its text in a clickable span, which reports the
 * clicked view and that address to a listener. setTextWithLinks scans the text with the platform's
 * WEB_URL pattern and replaces the shown text. Because the listener field is read only when a link
 * is clicked, it can be set before or after the text.
 */
package com.symefen.vidavooforyoutubevideosplaytube.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * A TextView whose web addresses are clickable and reported to its listener.
 */
public class LinkEnabledTextView extends TextView {
    /**
     * Read on each link click, not when the spans are built.
     */
    OnTextLinkClickListener listener;

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextLinkClickListener(OnTextLinkClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each URL in text becomes a span calling the listener set at click time.
     */
    public void setTextWithLinks(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            // Captured per match, so each span reports its own address. Two URLs give two spans
            // with different strings.
            final String url = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onTextLinkClick(widget, url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
    }

    public interface OnTextLinkClickListener {
        void onTextLinkClick(View view, String url);
    }
}
