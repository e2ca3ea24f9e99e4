/*
 * Stores pushed messages as a JSON array string under "messages" in the app's shared preferences
 * and lists them. keepMessage appends to the end of the array, and getMessages walks it backwards
 * so the newest comes first. The list is rebuilt in onResume, so returning to the screen shows
 * messages kept meanwhile.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the pushed messages that were kept, newest first.
 */
public class MessagesActivity extends ListActivity {

    @Override
    protected void onResume() {
        super.onResume();
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getMessages(this)));
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(context.getString(R.string.PREFS_NAME), MODE_PRIVATE);
    }

    /**
     * A missing key reads as an empty array. An unparsable value is also treated as empty, so the
     * next keepMessage overwrites it.
     */
    private static JSONArray readMessages(SharedPreferences settings) {
        try {
            return new JSONArray(settings.getString("messages", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static ArrayList<String> getMessages(Context context) {
        JSONArray kept = readMessages(settings(context));
        ArrayList<String> messages = new ArrayList<String>();
        // Stored as ["a", "b"], the list comes out as b, then a.
        for (int i = kept.length() - 1; i >= 0; i--) {
            messages.add(kept.optString(i));
        }
        return messages;
    }

    public static void keepMessage(Context context, String message) {
        SharedPreferences settings = settings(context);
        JSONArray kept = readMessages(settings).put(message);
        // commit writes synchronously, so the message is stored before the caller returns.
        settings.edit().putString("messages", kept.toString()).commit();
    }
}
