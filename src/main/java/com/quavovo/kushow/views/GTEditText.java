/*
 * Edit text that finds web-address-like runs in its own content and can turn them into clickable
 * links. Both constructors register a GTEditTextWatcher once and compile two patterns: a broad
 * address pattern that yields candidates, and a digits-and-dots pattern that vetoes candidates
 * such as version numbers. containsUrl and setLink walk the same candidates with the same veto, so
 * a run counts as an address only if it passes the veto and contains a dot. Links are YURLSpan
 * objects, which add an http scheme when it is missing and open the address through an ACTION_VIEW
 * intent on tap.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GTEditText extends EditText {
    /**
     * Broad candidate pattern; its matches still go through the digit veto and the dot test before
     * they count as addresses.
     */
    private final String urlRegex =
            "[(http://)|(https://)]*" +
                    "(" +
                    "((([a-zA-Z0-9_])+[.]){1,}([a-zA-Z0-9]+)(((\\/[\\~]*|\\[\\~]*)([a-zA-Z0-9_])+)|[.]([a-zA-Z0-9_])+)*" +
                    "(((([?]([a-zA-Z0-9_])+){1}[=]*))*(([a-zA-Z0-9_])+){1}([\\&]*([a-zA-Z0-9_])*[\\=]*([a-zA-Z0-9_])*[\\%]*([a-zA-Z0-9_])*)*)*)" +
                    ")" +
                    "|" +
                    "(www){1}([[a-zA-Z0-9_]\\.\\-/:]+)([a-zA-Z0-9]+)";
    /**
     * Vetoes candidates of at least three characters whose inner characters are all digits or
     * dots; the first and last may be anything, so 1.2.3 and 3.14 match and are skipped, while
     * abc.de does not match.
     */
    private final String excludeDigitsRegex = "^(.|[0-9])([0-9.]+)(.|[0-9])$";

    private Pattern urlPattern;
    private Pattern urlExcludeDigitsPattern;
    /**
     * Guards the watcher registration so the listener is added at most once per instance.
     */
    private boolean textWatcherAdded = false;

    public GTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPatterns();
    }

    public GTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPatterns();
    }

    private void addTextWatcher() {
        textWatcherAdded = true;
        addTextChangedListener(new GTEditTextWatcher(this));
    }

    /**
     * Compiles lazily if initPatterns has not run; both scanning methods go through these getters
     * rather than reading the fields.
     */
    protected Pattern getUrlPattern() {
        if (urlPattern == null) {
            urlPattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
        }
        return urlPattern;
    }

    protected Pattern getUrlExcludeDigitsPattern() {
        if (urlExcludeDigitsPattern == null) {
            urlExcludeDigitsPattern = Pattern.compile(excludeDigitsRegex, Pattern.CASE_INSENSITIVE);
        }
        return urlExcludeDigitsPattern;
    }

    /**
     * Runs from each constructor; the null and flag checks make repeated calls harmless.
     */
    private void initPatterns() {
        if (!textWatcherAdded) {
            addTextWatcher();
        }
        if (urlPattern == null) {
            urlPattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
        }
        if (urlExcludeDigitsPattern == null) {
            urlExcludeDigitsPattern = Pattern.compile(excludeDigitsRegex, Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * Returns true at the first candidate that survives the veto and contains a dot; empty text
     * gives false. Example: a candidate 1.2.3 is vetoed and scanning goes on, while a candidate
     * abc.de ends the scan with true.
     */
    public boolean containsUrl() {
        boolean containsUrl = false;
        Editable s = getText();
        if (!TextUtils.isEmpty(s)) {
            Matcher matcher = getUrlPattern().matcher(s);
            while (matcher.find()) {
                final String url = matcher.group();
                // Skips empty and vetoed runs without stopping the scan.
                if (TextUtils.isEmpty(url) ||
                        getUrlExcludeDigitsPattern().matcher(url).find()) {
                    continue;
                }

                if (url.contains(".")) {
                    containsUrl = true;
                    break;
                }
            }
        }
        return containsUrl;
    }

    /**
     * Copies the text, existing spans included, into a span builder and writes it back with
     * setText, which also notifies the registered text watcher. With linkify false or no
     * qualifying candidate, the text is written back without link spans; empty text is left
     * untouched.
     */
    private void setLink(boolean linkify) {
        Editable s = getText();
        if (!TextUtils.isEmpty(s)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(s);
            if (linkify && containsUrl()) {
                Matcher matcher = getUrlPattern().matcher(s);
                while (matcher.find()) {
                    final String url = matcher.group();
                    // Same veto and dot test as containsUrl, so spans land on exactly the runs
                    // that method accepts; an empty run has no dot, so it needs no separate check
                    // here.
                    if (getUrlExcludeDigitsPattern().matcher(url).find()) {
                        continue;
                    }
                    if (url.contains(".")) {
                        ssb.setSpan(
                                new YURLSpan(url),
                                matcher.start(),
                                matcher.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Link spans react to taps only with LinkMovementMethod installed, and this point
                // is reached only after containsUrl has confirmed at least one qualifying run.
                setMovementMethod(LinkMovementMethod.getInstance());
            }
            setText(ssb);
        }
    }

    /**
     * Link span that draws blue without an underline and opens its address in a viewer activity
     * when tapped.
     */
    protected static class YURLSpan extends URLSpan {

        public YURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.BLUE);
        }

        @Override
        public String getURL() {
            String url = super.getURL();
            if (url != null && !url.startsWith("http://")
                    && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            return url;
        }

        @Override
        public void onClick(View widget) {
            // Parses the scheme-prefixed address from getURL, not the raw span text.
            Uri uri = Uri.parse(getURL());
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(intent);
        }

    }
}
