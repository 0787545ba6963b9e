/*
 * Static text helpers for building strings from resource texts, parser positions and values. The
 * builder-based helpers append to the caller's StringBuilder, changing it, and most return its
 * whole contents so far rather than only the new text. Others start a fresh builder seeded with a
 * given line for the caller's next use. There are also helpers that build a spinner adapter with a
 * drop-down layout and that format an error message for LogHelper.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioButton;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {

    /**
     * Returns everything in the builder, not just the added text: a builder holding "A" with a
     * resource reading "B" gives "AB".
     */
    public static String appendString(Activity parent, int resId,
                                      StringBuilder builder) {
        builder.append(parent.getString(resId));
        return builder.toString();
    }

    /**
     * Same as the Activity overload; the overload is chosen by the argument's static type.
     */
    public static String appendString(Context parent, int resId,
                                      StringBuilder builder) {
        builder.append(parent.getString(resId));
        return builder.toString();
    }

    /**
     * Appends the resource text, then part1, then part2: with a resource reading "Phone", an empty
     * builder, ": " and "123", the result is "Phone: 123".
     */
    public static String appendStringWithParts(Context parent, int resId,
                                               StringBuilder builder,
                                               String part1,
                                               String part2) {
        builder.append(parent.getString(resId))
                .append(part1)
                .append(part2);
        return builder.toString();
    }

    /**
     * The object is turned into text by string concatenation, so a null object adds "null".
     */
    public static String concat(String string, Object object) {
        return string + object;
    }

    public static String concatWithSuffix(String string, Object object,
                                          String suffix) {
        return string + object + suffix;
    }

    public static String concat(String string, String suffix) {
        return string + suffix;
    }

    /**
     * Puts the parser's position description ahead of the message, so the message follows the
     * location it refers to.
     */
    public static String appendPositionDescription(XmlPullParser parent,
                                                   StringBuilder builder,
                                                   String message) {
        builder.append(parent.getPositionDescription())
                .append(message);
        return builder.toString();
    }

    /**
     * The full builder contents, including the new resource text, are added to the list. A new
     * builder seeded with line is returned, so the caller's builder is left filled but not handed
     * back.
     */
    public static StringBuilder appendAndCollect(Activity parent, int resId,
                                                 StringBuilder builder,
                                                 List list,
                                                 String line) {
        builder.append(parent.getString(resId));
        list.add(builder.toString());
        return new StringBuilder().append(line);
    }

    /**
     * Sets the button's text and returns a new builder seeded with line; the two steps do not
     * depend on each other.
     */
    public static StringBuilder setButtonTextAndStart(RadioButton button,
                                                      CharSequence text,
                                                      String line) {
        button.setText(text);
        return new StringBuilder().append(line);
    }

    public static StringBuilder newBuilder(String nextLine) {
        return new StringBuilder().append(nextLine);
    }

    public static StringBuilder concatBuilder(String text, String nextLine) {
        return new StringBuilder().append(text)
                .append(nextLine);
    }

    /**
     * Builds the adapter with the item resource and list, then sets a separate layout for the
     * drop-down rows.
     */
    public static WrappingSpinnerAdapter createDropDownAdapter(Context context,
                                                                 int textViewResourceId,
                                                                 List objects,
                                                                 int layoutResId) {
        WrappingSpinnerAdapter result = new WrappingSpinnerAdapter(context,
                textViewResourceId, objects);
        result.setDropDownViewResource(layoutResId);
        return result;
    }

    /**
     * Returns nothing; the caller reads the result from its own builder.
     */
    public static void appendStringAndSuffix(Context parent, int resId,
                                             StringBuilder builder,
                                             String suffix) {
        builder.append(parent.getString(resId));
        builder.append(suffix);
    }

    public static void concatDiscarded(String string, Object object) {
        String var = string + object;
    }

    /**
     * Builds the message from the caller location, the path and the exception's text.
     * fillInStackTrace returns the same exception after recording the current call stack in it.
     * The message is then passed to LogHelper with the prefix.
     */
    public static void appendErrorAndLog(StringBuilder builder,
                                         String path,
                                         Exception exception,
                                         String prefix) {
        builder.append(LogHelper.getCallerLocation());
        builder.append(path);
        builder.append(exception.fillInStackTrace());
        LogHelper.logMessage(prefix, builder.toString());

    }

}
