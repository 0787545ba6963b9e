/*
 * Extends link movement in text views so that a tapped link with no activity to handle it shows a
 * help dialog instead of failing. Static helpers ask for confirmation before opening a help URL in
 * a browser and parse HTML with the overload suited to the API level. Others wrap text in bold and
 * italic tags, or return tags, taken from string resources.
 */
package tree;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.R;

public class HelpLinkMovementMethod extends LinkMovementMethod {

    public static final String TAG = ClassNames.getSimpleClassName(HelpLinkMovementMethod.class);

    /**
     * Does nothing on a null context or url. The browser opens only after the user confirms in the
     * OK/Cancel dialog, and cancel has no action. If starting the browser throws, the error is
     * logged and the web browser help dialog is shown instead.
     */
    public static void openHelpLink(final Context context, final String url) {
        if (context == null || url == null) {
            return;
        }

        DialogUtils.showOkCancelDialog(context, context.getString(R.string.menu_help),
                fromHtml(context.getString(R.string.h_prompt)), () -> {
                    try {
                        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        context.startActivity(browserIntent);
                    } catch (final Exception ex) {
                        LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "Exception: " + ex.fillInStackTrace());
                        showWebBrowserHelp(context);
                    }
                }, null);
    }

    /**
     * With bold false, the text comes back unchanged. With true, it is wrapped as bold start tag,
     * text, bold end tag, all from resources.
     */
    public static String wrapBold(final Context context, final String text, final boolean bold) {
        return bold ? context.getString(R.string.html_bold_start_tag) + text + context.getString(R.string.html_bold_end_tag) : text;
    }

    public static String getItalicEndTag(final Context context) {
        return context.getString(R.string.html_italic_end_tag);
    }

    public static String getItalicStartTag(final Context context) {
        return context.getString(R.string.html_italic_start_tag);
    }

    public static String getDoubleLineBreakTag(final Context context) {
        return context.getString(R.string.html_br_tag) + context.getString(R.string.html_br_tag);
    }

    public static String getLineBreakTag(final Context context) {
        return context.getString(R.string.html_br_tag);
    }

    /**
     * A tapped link can launch an activity. If none can handle it, the ActivityNotFoundException
     * is logged, the browser help dialog is shown, and the event is reported as handled. Other
     * exceptions still propagate.
     */
    @Override
    public boolean onTouchEvent(final TextView textView, final Spannable spannable, final MotionEvent evt) {
        boolean handled = false;

        try {
            handled = super.onTouchEvent(textView, spannable, evt);
        } catch (final ActivityNotFoundException ex) {
            LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "ActivityNotFoundException: " + ex.fillInStackTrace());
            showWebBrowserHelp(textView.getContext());
            handled = true;
        }

        return handled;
    }

    public static String getBoldItalicStartTag(final Context context) {
        return context.getString(R.string.html_bold_italic_start_tag);
    }

    /**
     * The OK action is an empty lambda, so the dialog only informs the user.
     */
    public static void showWebBrowserHelp(final Context context) {
        DialogUtils.showOkDialog(context, context.getString(R.string.menu_help),
                fromHtml(context.getString(R.string.h_web_browser)), () -> {
                });
    }

    /**
     * From API 24 it calls the overload that takes a mode, with legacy mode; older levels use the
     * one-argument form. TargetApi covers the newer call, which the runtime check guards.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Spanned fromHtml(final String htmlString) {
        if (ApiLevel.isAboveApi23()) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlString);
        }
    }

    /**
     * The data values are inserted before parsing, so any markup inside them is parsed too. For
     * example, ("<b>%s</b>", "x") yields a bold x.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Spanned fromHtmlFormat(final String formatString, final Object... data) {
        if (ApiLevel.isAboveApi23()) {
            return Html.fromHtml(String.format(formatString, data), Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(String.format(formatString, data));
        }
    }

    /**
     * Nests italic inside bold and closes the tags in reverse order, giving bold start, italic
     * start, text, italic end, bold end.
     */
    public static String wrapBoldItalic(final Context context, final String text, final boolean boldItalic) {
        return boldItalic ? context.getString(R.string.html_bold_start_tag) + context.getString(R.string.html_italic_start_tag) + text + context.getString(R.string.html_italic_end_tag) + context.getString(R.string.html_bold_end_tag) : text;
    }

    public static String getBoldItalicEndTag(final Context context) {
        return context.getString(R.string.html_bold_italic_end_tag);
    }
}
