/*
 * Static helpers used across the app: percent-encoding and decoding of URI components, bitmap
 * decoding from resources, a process restart, parsing indices out of parameter keys, a firmware
 * support check, JSON getters that return a marker instead of throwing, and access to the tab
 * views of a TabLayout. The methods share no state apart from the ALLOWED_CHARS constant. getHex
 * serves econetEncodeURIComponent, and getTabViewGroup serves the two tab helpers.
 */
package com.renterio.pl.econet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools
{
    /**
     * Characters the encoder leaves unchanged: ASCII letters, digits and - _ . ! ~ * ' ( ). This
     * is the same unreserved set that JavaScript encodeURIComponent keeps.
     */
    public static final String ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*\'()";

    public static String econetEncodeURIComponent(String text)
    {
        // Empty input is returned at once. A null argument throws NullPointerException here.
        if (text.equals(""))
            return text;

        int clen = text.length();
        StringBuilder retval = new StringBuilder(clen *3);
        int i =0 ;
        try
        {
            while (i < clen)
            {
                // Walks the text one UTF-16 char at a time. Because i advances inside the
                // substring call, the continue below cannot loop forever.
                String chr = text.substring(i, ++i);
                // Square brackets are dropped from the output entirely rather than encoded, so
                // a[0] becomes a0.
                if (chr.equals("[") || chr.equals("]"))
                    continue;

                // Any other character is written as its UTF-8 bytes in percent form, so a space
                // becomes %20 and é becomes %C3%A9.
                if (ALLOWED_CHARS.indexOf(chr) == -1)
                    retval.append(getHex(chr.getBytes("utf-8")));
                else
                    retval.append(chr);
            }

            return retval.toString();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return text;
        }
    }
    private static String getHex(byte[] raw)
    {
        StringBuilder retval = new StringBuilder(raw.length*3);
        for (int i = 0; i < raw.length; i++)
        {
            // Masking turns the signed byte into 0..255, so byte -61 becomes 195 and is written as
            // %C3. Values under 16 get a leading zero, so 10 is written as %0A.
            int x = (int)(raw[i])&0xFF;
            retval.append("%");
            if (x <16) retval.append("0");
            retval.append(Long.toString(x, 16).toUpperCase());
        }
        return retval.toString();
    }

    public static String getLanguageCode()
    {
        // Returns only the language part of the default locale, such as pl or en, with no country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Reverses percent-encoding. Each %XY becomes one byte value and + becomes a space. The bytes
     * are then reassembled into chars from their UTF-8 lead and continuation bits and appended to
     * the result.
     */
    public static String decodeURIComponent(String encoded)
    {
        StringBuffer buffer = new StringBuffer();
        int sequence = -1;
        int next = 0;
        for (int i = 0; i < encoded.length(); i++)
        {

            int c = encoded.charAt(i);
            if (c == '%')
            {
                // Each % must be followed by two characters; a % too near the end makes charAt
                // throw StringIndexOutOfBoundsException. Hex letters are lower-cased, so %c3 and
                // %C3 decode alike, and & 0xf keeps each digit to 4 bits.
                int c1 = encoded.charAt(++i);
                if (Character.isDigit( (char) c1))
                {
                    c1 -= 0x30;
                }
                else
                {
                    c1 = Character.toLowerCase( (char) c1) + 10 - (int) 'a';
                }
                c1 = c1 & 0xf;

                int c2 = encoded.charAt(++i);
                if (Character.isDigit( (char) c2))
                {
                    c2 -= 0x30;
                }
                else
                {
                    c2 = 10 + Character.toLowerCase( (char) c2) - (int) 'a';
                }
                c2 = c2 & 0xf;

                c = c1 << 4 | c2;
            }
            else if (c == '+')
            {
                c = 0x20;
            }

            // A continuation byte (10xxxxxx) shifts its six payload bits into next, and the char
            // is emitted when sequence counts down to 0. For %C3%A9, C3 sets next to 3 with
            // sequence 1, then A9 gives (3<<6)|0x29 = 0xE9, which is é.
            if ( (c & 0xc0) == 0x80)
            {
                next = (next << 6) | (c & 0x3f);
                if ( --sequence == 0)
                {
                    buffer.append( (char) next);
                }
            }
            else if ( (c & 0x80) == 0x00)
            {
                // A single-byte ASCII value is appended directly.
                buffer.append( (char) c);
            }
            else if ( (c & 0xe0) == 0xc0)
            {
                // Lead bytes keep their payload bits and record how many continuation bytes must
                // follow: 1, 2 or 3 for the two-, three- and four-byte forms.
                next = (c & 0x1f);
                sequence = 1;
            }
            else if ( (c & 0xf0) == 0xe0)
            {
                next = (c & 0xf);
                sequence = 2;
            }
            else if ( (c & 0xf8) == 0xf0)
            {
                next = (c & 0x7);
                sequence = 3;
            }
            else if ( (c & 0xfc) == 0xf8)
            {
                next = (c & 0x3);
                sequence = 4;
            }
            else
            {
                next = (c & 0x1);
                sequence = 5;
            }
        }
        return buffer.toString();
    }

    static public Bitmap decodeBitmapWithOrgSizeFromResource(Resources res, int resourceId)
    {
        //First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass, with inJustDecodeBounds set, only fills options with the image size and
        // returns no bitmap. The second pass decodes the pixels, and inSampleSize 1 keeps full
        // resolution.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resourceId, options);

        // Keep the original size
        options.inSampleSize = 1;

        //Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    static public Bitmap decodeBitmapWithGiveSizeFromResource(Resources res, int resourceId, int reqWidth, int reqHeight)
    {
        //First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resourceId, options);

        // Keep the original size
        options.inSampleSize = 1;

        //Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    static public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        //Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The sample size stays 1 unless the image is larger than requested, then doubles while
        // both halves still exceed the request. For 2000x1000 into 500x250, the halves are
        // 1000x500: at size 1, 1000 > 500 and 500 > 250, so the size becomes 2; at size 2, 500 is
        // not above 500, so the loop stops. The result is 2, and the result is always a power of
        // two.
        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ( (halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *=2;
            }
        }
        return inSampleSize;
    }

    private static final String TAG = "doRestart()";
    public static void doRestart(Context c)
    {
        try
        {
            if (c != null)
            {
                //check if the context is given
                PackageManager pm = c.getPackageManager();
                if (pm !=null)
                {
                    //check if we got the PackageManager
                    Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
                    if (mStartActivity != null)
                    {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    else
                    {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                }
                else
                {
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            }
            else
            {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        }
        catch (Exception ex)
        {
            // Any exception is logged and swallowed, so the caller cannot tell whether the restart
            // was scheduled.
            Log.e(TAG, "Was not able to restart application");
        }
    }

    public static byte getIndexFromKey(String key)
    {
        byte retval = -1;

        // Only the text before the first underscore is searched, and when it holds several numbers
        // the last one wins: a1b2_x gives 2. No number gives -1. A number outside -128..127 makes
        // Byte.valueOf throw NumberFormatException, which is not caught here.
        String[] splits = key.split("_");
        Matcher matcher = Pattern.compile("-?\\d+").matcher(splits[0]);
        while (matcher.find())
        {
            retval = Byte.valueOf(matcher.group());
        }

        return retval;
    }

    public static byte getETParamIndex(String key)
    {
        byte retval = -1;

        String[] splits = key.split("_");
        try
        {
            // Parses the text after the last underscore, so param_5 gives 5. A non-numeric or
            // out-of-range ending yields -1, the same value a stored index of -1 would give.
            retval = Byte.parseByte(splits[splits.length - 1]);
        }
        catch (Exception ex) { retval = -1; }

        return retval;
    }

    public static boolean deviceSupported (JSONArray versions, int deviceType, String pngFilterOff) throws JSONException
    {
        boolean retval = true;

        // A value of "true" reports the device as unsupported before any version is looked at.
        if (pngFilterOff != null)
        {
            //png filtering verification off
            if ("true".equals(pngFilterOff))
                return false;
        }
        // Without an eighth version entry, a known type (0 or above) is supported only if it
        // equals the base regulator type 1, and an unknown type (-1 or below) is always supported.
        if (versions == null || versions.length() <= 7)
        {
            return deviceType > -1 ? (deviceType == ServicesGlobals.ECOMAX850I_BASE_REGULATOR_TYPE) : true;
        }

        // When versions are present, a negative type is supported, type 1 goes through the
        // firmware check, and any other type is unsupported.
        if (deviceType <= -1)
        {
            retval = true;
        }
        else if (deviceType == ServicesGlobals.ECOMAX850I_BASE_REGULATOR_TYPE)
        {
            //firmware version check for ecomax850i base type:
            //false for major 9..108 with minor >= 121 or major >= 109 with minor >= 112
            String verArr[] = versions.getString(7).split("\\.");
            // Fewer than three dot-separated parts counts as supported. Non-numeric parts make
            // parseInt throw NumberFormatException to the caller. Examples: 10.0.121 is
            // unsupported, 10.0.120 is supported, 110.0.111 is supported, and 8.0.200 is supported
            // because majors below 9 never fail.
            if (verArr.length > 2)
            {
                retval = !((Integer.parseInt(verArr[0]) >= 9 && Integer.parseInt(verArr[0]) < 109) ?
                                (Integer.parseInt(verArr[2]) >= 121) :
                                (Integer.parseInt(verArr[0]) >= 109 && Integer.parseInt(verArr[2]) >= 112));
            }
            else retval = true;
        }
        else retval = false;

        return retval;
    }

    /**
     * Returns -1 when the key is missing or not numeric, so a stored -1 looks the same as a
     * failure. A null source throws NullPointerException.
     */
    public static int getSafeJSONInt (JSONObject source, String key)
    {
        try { return source.getInt(key); } catch (JSONException jex) {}
        return -1;
    }

    /**
     * Returns null when the key is missing or holds no object, so callers must check for null
     * before use.
     */
    public static JSONObject getSafeJSONObj (JSONObject source, String key)
    {
        try { return source.getJSONObject(key); } catch (JSONException jex) {}
        return null;
    }

    /**
     * Returns null when the key is missing, so a null result cannot be told apart from a lookup
     * failure.
     */
    public static String getSafeJSONString (JSONObject source, String key)
    {
        try { return source.getString(key); } catch (JSONException jex) {}
        return null;
    }

    /**
     * Works only when the TabLayout's first child is the ViewGroup holding one view per tab;
     * otherwise it does nothing. A null enable throws when unboxed.
     */
    public static void enableTabs(TabLayout tabLayout, Boolean enable)
    {
        ViewGroup vg = getTabViewGroup(tabLayout);

        if (vg != null)
        {
            //Enable all child tab buttons
            for (int i = 0; i < vg.getChildCount(); i++)
            {
                View tab = vg.getChildAt(i);
                if (tab != null) tab.setEnabled(enable);
            }
        }
    }

    public static View getTabView(TabLayout tabLayout, int tabIndex)
    {
        ViewGroup vg = getTabViewGroup(tabLayout);

        // Returns null when the tab strip is not found or the index is past the last tab.
        return (vg != null && vg.getChildCount() > tabIndex ? vg.getChildAt(tabIndex) : null);
    }

    private static ViewGroup getTabViewGroup(TabLayout tabLayout)
    {
        ViewGroup retval = null;

        // Only the first child is inspected. A null or empty layout, or a first child that is not
        // a ViewGroup, gives null.
        if (tabLayout != null && tabLayout.getChildCount() > 0)
        {
            View tabsWrapper = tabLayout.getChildAt(0);
            if (tabsWrapper != null && tabsWrapper instanceof ViewGroup)
            {
                retval = (ViewGroup)tabsWrapper;
            }
        }

        return retval;
    }
}
