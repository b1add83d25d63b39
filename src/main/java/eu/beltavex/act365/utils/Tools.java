/*
 * Converts between Java dates and a tick count, reshapes timestamp strings for display, keeps a
 * per-user PIN and app-wide key/value data in SharedPreferences, tints drawables and toolbar
 * icons, shows AppMsg banners and bolds search matches. Every member is static. Preference data
 * lives in two kinds of file. One is named PREFS_NAME plus the current user's ID and holds only
 * the PIN. The other is named Globals.PACKAGE_NAME and is shared by the remaining save and
 * retrieve helpers, the logged-in user record and clearSharedPrefs. Writes use commit, so each
 * call blocks until the value is written.
 */
package eu.beltavex.act365.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Tools class used for general helper functions
 */
public class Tools {

    /**
     * Base name of the PIN file. setPin and getPin append the current user's ID, so each user gets
     * a separate file and PIN.
     */
    public static String PREFS_NAME = "ie.act.act365";

    private static final byte[] iv = {-24, -46, 21, -83, 67, 99, -10, 45, -87, -5, 12, -32, -64, 45, 55, -15};

    /**
     * Tick value that maps to epoch millisecond 0. With 10,000 ticks per millisecond, each tick is
     * 100 nanoseconds.
     */
    private static final long TICKS_AT_EPOCH = 621355968000000000L;
    private static final long TICKS_PER_MILLISECOND = 10000L;

    //Convert a date to UTC ticks
    public static long getUTCTicks(Date localDate)
    {
        // Only the instant held by localDate affects the result, because getTimeInMillis counts
        // milliseconds since the epoch. Example: a Date at epoch millisecond 1000 gives
        // 621355968000000000 + 1000 × 10000 = 621355968010000000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(localDate);
        calendar.setTimeZone(TimeZone.getDefault());
        return TICKS_AT_EPOCH + (calendar.getTimeInMillis() * TICKS_PER_MILLISECOND);
    }

    //Get local date time from UTC ticks
    public static Date getDate(long ticks)
    {
        // Inverse of getUTCTicks: it subtracts the epoch offset and divides by 10,000, so
        // 621355968010000000 gives epoch millisecond 1000. Integer division drops sub-millisecond
        // ticks and truncates toward zero, so for ticks before the epoch it moves the result
        // later.
        Date d = new Date((ticks - TICKS_AT_EPOCH)/ TICKS_PER_MILLISECOND);
        return d;
    }

    //Get a formatted date from a timestamp
    public static String getDateString (String stringDate)
    {
        // Read only on the parse-failure path below, where it chooses US month-first order over
        // day-first order.
        Locale loc = Resources.getSystem().getConfiguration().locale;
        SimpleDateFormat dateFmt;
        Date date;

        //Handle hardcoded string timestamp
        if (stringDate.contains("T")) {
            // Slices fixed positions of a "yyyy-MM-dd..." layout, so the text needs at least 10
            // characters or substring throws. The pieces are reassembled as month/day/year before
            // parsing.
            String year = stringDate.substring(0, 4);
            String day = stringDate.substring(8, 10);
            String month = stringDate.substring(5, 7);
            dateFmt = new SimpleDateFormat("MM/dd/yyyy");
            try {
                date = dateFmt.parse(month + "/" + day + "/" + year);
            } catch (ParseException e) {
                if (loc.equals(Locale.US)) {
                    return month + "/" + day + "/" + year;
                }
                return day + "/" + month + "/" + year;
            }
            // The default locale's SHORT style decides the field order, separators and year length
            // shown.
            return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
        }

        else {
            // Without a "T", everything before the first space is returned unchanged. Text with no
            // space comes back whole.
            String[] arr = stringDate.split(" ");
            return arr[0];
        }
    }

    //Get the time part of a timestamp
    public static String getTimeString(String stringDate)
    {
        // loc shapes only the output formatter. Parsing uses Locale.ENGLISH, so AM/PM markers
        // parse whatever the device language.
        Locale loc = Resources.getSystem().getConfiguration().locale;

        SimpleDateFormat dateFmt;

        //Handle hardcoded timestamps
        if (stringDate.contains("T")) {
            // Parses the whole text, seconds included. Text without seconds fails and falls to the
            // catch below.
            dateFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        }
        //Handle timestamps like 1970-01-01 HH:MM:SS
        else {
            String[] arr = stringDate.split(" ");
            // Three or more space-separated parts are read as a date, a 12-hour time and an AM/PM
            // marker. For example, "d 02:30:00 PM" parses to 14:30:00, and any parts past the
            // third are ignored.
            if (arr.length > 2)
            {
                dateFmt = new SimpleDateFormat("hh:mm:ss aa", Locale.ENGLISH);
                stringDate = arr[1] + " " + arr[2];
            }
            else
            {
                // With exactly two parts, the second is read as a 24-hour time. A single part
                // holds no time and yields an empty string.
                dateFmt = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                if (arr.length>1)
                {
                    stringDate = arr[1];
                }
                else
                {
                    return "";
                }

            }
        }

        SimpleDateFormat outputFmt = new SimpleDateFormat("HH:mm:ss", loc);
        // Parsing and formatting both run in UTC, which keeps the clock reading as given instead
        // of shifting it by the device's offset. Output is always 24-hour HH:mm:ss.
        dateFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;

        try {
            date = dateFmt.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A "T" timestamp is still whole, with its time from character 11 as in
            // "yyyy-MM-ddTHH:mm:ss"; the space-separated forms already hold only the time part.
            return stringDate.contains("T") ? stringDate.substring(11) : stringDate;
        }

        outputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return outputFmt.format(date);
    }

    //Set the Pin to preferences
    public static void setPin(Context c, String pin) {
        final SharedPreferences prefs;

        // Needs Globals.currentUser to be set. The file is chosen by that user's ID, so switching
        // users switches which PIN is written.
        String userId = Globals.currentUser.getID();
        prefs = c.getSharedPreferences(PREFS_NAME + userId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pin", pin);
        editor.commit();
    }

    //Get the Pin stored in local storage
    public static String getPin(Context c) {
        final SharedPreferences prefs;

        // Reads the same per-user file that setPin writes. An empty string means this user has no
        // stored PIN.
        String userId = Globals.currentUser.getID();
        prefs = c.getSharedPreferences(PREFS_NAME + userId, Context.MODE_PRIVATE);
        String storedPin = prefs.getString("pin", "");
        return storedPin;
    }

    //Gson that uses DoubleDeserializer for the given class
    public static Gson getGson(Class myClass)
    {
        GsonBuilder builder = new GsonBuilder();
        // The deserializer is registered for myClass alone. Every other type keeps Gson's built-in
        // handling.
        builder.registerTypeAdapter(myClass, new DoubleDeserializer());
        Gson gson = builder.create();
        return gson;
    }

    //Tint a drawable resource with a color resource
    public static Drawable colorDrawable(Context c, int color, int drawable)
    {
        // mutate gives this drawable its own state, so the filter does not reach other drawables
        // loaded from the same resource. SRC_ATOP paints the color only where the drawable is
        // opaque, keeping its shape and alpha. Both color and drawable are resource IDs.
        Drawable myDrawable = ContextCompat.getDrawable(c, drawable).mutate();
        int iColor = ContextCompat.getColor(c, color);
        myDrawable.setColorFilter(new PorterDuffColorFilter(iColor, PorterDuff.Mode.SRC_ATOP));
        return myDrawable;
    }

    //Display an error message
    public static void displayError(final Activity activity, String extraLog)
    {
        // The log line appears only in debug builds. The alert banner shows in every build
        // whenever activity is not null.
        log.e("DISPLAYERROR", "MESSAGE: " + extraLog);
        displayMessage(1, activity, extraLog);
    }

    public static void displayMessage(Activity activity, String message)
    {
        // Type 0 falls to the default branch and uses the info style.
        displayMessage(0, activity, message);
    }

    //Display a message
    public static void displayMessage(int type, Activity activity, String message)
    {
        // A null activity turns the whole call into a no-op.
        if (activity != null) {
            new AppMsg(activity).setDuration(250);

            // Type 1 gives the alert style and type 2 the confirm style. Any other value,
            // negatives included, gives the info style.
            switch (type) {
                case 1: //Error
                    AppMsg.makeText(activity, message, AppMsg.STYLE_ALERT).show();
                    break;
                case 2: //Success Message
                    AppMsg.makeText(activity, message, AppMsg.STYLE_CONFIRM).show();
                    break;
                default:
                    AppMsg.makeText(activity, message, AppMsg.STYLE_INFO).show();
                    break;
            }
        }
    }

    //Save the logged in user to the Shared Preferences file
    @SuppressLint("CommitPrefEdits")
    @SuppressWarnings("deprecation")
    public static boolean saveLoggedInUser(String loginResponse, Context c){
        JsonParser parser = new JsonParser();
        // Parsing first means that malformed JSON, or JSON that is not an object, throws before
        // anything is stored. The object is saved in re-serialized compact form, and true is
        // returned whenever the method returns.
        JsonObject json = parser.parse(loginResponse).getAsJsonObject();

        c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).edit().putString("loggedInUser", json.toString()).commit();
        return true;
    }

    public static void saveJson(Context c, String key, String jsonObj)
    {
        // These helpers share one file with the logged-in user record, so the key "loggedInUser"
        // here would overwrite that record.
        c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).edit().putString(key, jsonObj).commit();
    }

    public static String retrieveJson(Context c, String key)
    {
        // A missing key reads as an empty string, and retrieveString behaves the same way.
        return c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveBoolean(Context c, String key, Boolean value)
    {
        // A null Boolean throws on unboxing before anything is written. saveLong does the same for
        // a null Long.
        c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static Boolean retrieveBoolean(Context c, String key)
    {
        // A missing key reads as false, and retrieveLong reads a missing key as 0. An absent key
        // and a stored false or 0 therefore look alike.
        return c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveString(Context c, String key, String value)
    {
        c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String retrieveString(Context c, String key)
    {
        return c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveLong(Context c, String key, Long value)
    {
        c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static Long retrieveLong(Context c, String key)
    {
        return c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void clearSharedPrefs(Context c)
    {
        // Removes every key in the shared file, the logged-in user record included. The per-user
        // PIN files are left as they are.
        c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    //Retrive and load the logged in users data from Shared Preferences file
    @SuppressWarnings("deprecation")
    public static boolean loadLoggedInUser(Context c){
        SharedPreferences prefs = c.getSharedPreferences(Globals.PACKAGE_NAME, Context.MODE_PRIVATE);
        String loggedInUser = prefs.getString("loggedInUser", "");

        // An empty string is the getString default, so a missing record and a stored empty string
        // both give false.
        if (loggedInUser.equals(""))
        {
            return false;
        }
        JsonParser parser = new JsonParser();
        // Malformed stored text throws here rather than returning false. The parsed object is only
        // logged, so true means a record exists and parses as a JSON object.
        JsonObject jsonObject = parser.parse(loggedInUser).getAsJsonObject();
        log.d("LOGIN", jsonObject.toString());
        return true;
    }

    /**
     * Used to highlight a results list item
     * @param word word used to highlight text
     * @param textToHighlight text to be highlighted
     * @return the text with matching characters in bold, or the text itself if the word is not found
     */
    public static CharSequence highlight(String word, String textToHighlight) {

        // NFD splits accented letters into a base letter plus combining marks, which the next line
        // strips before lowercasing, so "É" becomes "e". word is used exactly as given, so it is
        // found only when it is already lowercase and unaccented.
        String normalizedText = Normalizer.normalize(textToHighlight, Normalizer.Form.NFD);
        normalizedText = normalizedText.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        if (normalizedText.indexOf(word) < 0)
        {
            return textToHighlight;
        }

        // Once the word is found, every character of the original text that equals any character
        // of word, ignoring case, is bolded, not only the matched run. Example: word "an" on
        // "Banana" bolds all five letters after "B". The comparison uses the original accented
        // text, so "é" is not bolded for an "e" in word.
        Spannable spannable = new SpannableString(textToHighlight);

            for (int index1 = 0; index1 < textToHighlight.length(); index1++)
            {
                    for (int index2 = 0; index2 < word.length();  index2++)
                    {
                        if (textToHighlight.substring(index1, index1 + 1).equalsIgnoreCase(word.substring(index2, index2 + 1)))
                        {
                            spannable.setSpan(

                                    new StyleSpan(Typeface.BOLD), // Span to add
                                    index1,
                                    index1 + 1, // Start and end points
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span won't be including end point

                        }
                    }
            }

        return spannable;
    }

    //Remove duplicates from a hashset of strings
    public static HashSet<String> removeDuplicates(HashSet<String> list)
    {
        // A null set gives null.
        if (list == null)
            return null;

        HashSet<String> result = new HashSet<>();
        result.addAll(list);
        return list;
    }

    //Colorize any toolbar icons
    public static void colorizeToolbar(Toolbar toolbar, int toolbarIconsColor, Activity activity) {
        // MULTIPLY scales each icon pixel by the color, so white icons take the color fully and
        // darker ones stay darker. toolbarIconsColor is a color value, not a resource ID as in
        // colorDrawable. Only direct ImageButton children of the toolbar are tinted.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.MULTIPLY);

        for(int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);

            if(v instanceof ImageButton) {
                ((ImageButton)v).getDrawable().setColorFilter(colorFilter);
            }
        }
    }

    //Check Permission - always reports the permission as granted
    public static boolean checkPermission(Context context, final String permission, final String rationale)
    {
        return true;
    }
}
