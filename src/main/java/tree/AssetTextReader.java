/*
 * Loads a text file from the app's assets and returns its content as one string. readAssetText
 * picks a language-specific name when isLocalized is set, checks that name against the root asset
 * listing through assetExists, and falls back to an "_en" variant when it is not listed. It then
 * reads the file line by line, joins the lines with AppState.lineBreak and trims the result.
 */
package tree;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class AssetTextReader {
    public static final String TAG = ClassNames.getSimpleClassName(AssetTextReader.class);

    /**
     * Lists only the root of the assets (the "" path), so a name inside a subfolder is never
     * found. A listing failure is logged and reported as false.
     */
    public static boolean assetExists(final Context context, final String assetName) {
        final AssetManager assetManager = context.getResources().getAssets();

        List<String> assetList = null;
        try {
            assetList = Arrays.asList(assetManager.list(""));
        } catch (final IOException e) {
            LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "IOException: " + e.fillInStackTrace());
        }
        return assetList != null && assetList.contains(assetName);
    }

    public static String readAssetText(final Context context, final String assetName, final boolean isLocalized) {
        final StringBuilder sb = new StringBuilder();
        InputStream is = null;
        String result = null;

        String assetFilename;

        if (isLocalized) {
            // Only the language part of the default locale is used. For a locale "de_AT" and
            // assetName "help", the name becomes "help_de.txt".
            assetFilename = assetName + "_" + LocaleUtil.getDefaultLocale().toString().split("_")[0] + ".txt";
        } else {
            assetFilename = assetName + ".txt";
        }

        if (!assetExists(context, assetFilename)) {
            // The fallback is the "_en" file even when isLocalized was false, so a missing
            // "help.txt" becomes "help_en.txt". The fallback is not checked again: if it is
            // missing too, open throws an IOException below, which is logged, and null is
            // returned.
            assetFilename = assetName + "_" + "en" + ".txt";
        }

        try {
            is = context.getResources().getAssets().open(assetFilename);

            final BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(AppState.lineBreak);
            }

            // Returns null for an empty file or a read failure. Otherwise each line ends with
            // AppState.lineBreak and the whole text is trimmed.
            if (sb.length() > 0) {
                result = sb.toString().trim();
            }
        } catch (final IOException e) {
            LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "IOException: " + e.fillInStackTrace());
        } finally {
            // The stream is closed in finally whether or not reading succeeded. A close failure is
            // only logged and does not change the result.
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "IOException: " + e.fillInStackTrace());
                }
            }
        }

        return result;
    }
}
