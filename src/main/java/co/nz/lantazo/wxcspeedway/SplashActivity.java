/*
 * On launch, takes one of three paths: the terms screen, a direct open with remembered
 * credentials, or the sign-in form. The form sends a GET for the current user with the typed
 * credentials. The reply comes back to onResultsSucceeded, which stores the credentials on a match
 * and opens MainActivity. openMain places the credentials in MainActivity's static fields before
 * starting it, so they are in place when its sections make requests.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Shows the terms until they are agreed, then signs in with the stored credentials or
 * with the ones typed in the form, and opens MainActivity.
 */
public class SplashActivity extends Activity implements ResultsListeners.HttpResultsListener {

    EditText edtUsername, edtPassword;
    Button btnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences(getString(R.string.PREFS_NAME), MODE_PRIVATE);
        // Anything other than "Y", a missing value included, sends the user to NewTCActivity
        // first. This activity finishes so that Back does not return to it.
        if (!settings.getString("newTC", "").equals("Y")) {
            startActivity(new Intent(this, NewTCActivity.class));
            finish();
            return;
        }

        String storedUsername = settings.getString("username", "");
        String storedPassword;
        // A stored value that fails to decrypt counts as no password, and the form is shown.
        try {
            storedPassword = SecurityUtils.decrypt("KEY_HERE", settings.getString("password", ""));
        } catch (Exception ex) {
            storedPassword = "";
        }
        // Both must be non-empty to skip the form, and remembered credentials are not checked with
        // the server here.
        if (!storedUsername.isEmpty() && !storedPassword.isEmpty()) {
            openMain(storedUsername, storedPassword);
            return;
        }

        setContentView(R.layout.activity_splash);
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        // Each click starts a new request, whose reply comes to onResultsSucceeded.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpeedwayHttpGet httpget = new SpeedwayHttpGet(SplashActivity.this);
                httpget.setOnResultsListener(SplashActivity.this);
                httpget.execute(edtUsername.getText().toString(), edtPassword.getText().toString(),
                        "https://timing.example/api/user/current/", "");
            }
        });
    }

    /**
     * A reply naming the typed user signs in; any other reply is shown.
     */
    @Override
    public void onResultsSucceeded(String result) {
        // The fields are read again when the reply comes, so the values stored are whatever the
        // form holds at that moment.
        String sUsername = edtUsername.getText().toString();
        String sPassword = edtPassword.getText().toString();
        try {
            // The reply must be a JSON object whose username equals the typed one. For typed
            // driver1, {"username":"driver1"} signs in, while a reply that is not JSON falls
            // through to the toast.
            if (new JSONObject(result).getString("username").equals(sUsername)) {
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.PREFS_NAME), MODE_PRIVATE).edit();
                editor.putString("username", sUsername);
                try {
                    editor.putString("password", SecurityUtils.encrypt("KEY_HERE", sPassword));
                } catch (Exception ex) {
                    // If encryption fails, an empty password is stored, so the next launch shows
                    // the form again.
                    editor.putString("password", "");
                }
                editor.commit();

                // The typed plain password, not the stored encrypted form, goes to MainActivity.
                openMain(sUsername, sPassword);
                return;
            }
        } catch (JSONException e) {
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    private void openMain(String sUsername, String sPassword) {
        MainActivity.username = sUsername;
        MainActivity.password = sPassword;
        startActivity(new Intent(this, MainActivity.class));
        // finish keeps this screen off the back stack once the main screen opens.
        finish();
    }
}
