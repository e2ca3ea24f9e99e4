/*
 * Shows a dialog for changing the signed-in user's password. The username and current password
 * arrive through newInstance arguments. The change button checks the fields locally, then sends a
 * PATCH that authenticates with the old credentials and carries a JSON body holding the new
 * password. When the reply parses and carries a username, the listener saves the new password,
 * encrypted, to shared preferences and into MainActivity.password. It then reports the outcome and
 * closes the dialog.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for changing the current user's password.
 * Use the {@link ChangePasswordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChangePasswordFragment extends DialogFragment {
    /**
     * Bundle keys under which newInstance stores the username and password and onCreate reads them
     * back.
     */
    private static final String ARG_USERNAME = "param1";
    private static final String ARG_PASSWORD = "param2";

    private String mUsername;
    private String mPassword;

    Button btnChangePassword, btnClose;
    EditText edtCurrentPW, edtNewPW, edtNewPWAgain;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param username The signed-in user.
     * @param password The current password.
     * @return A new instance of fragment ChangePasswordFragment.
     */
    public static ChangePasswordFragment newInstance(String username, String password) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        // Values passed through the argument bundle survive when the framework recreates the
        // fragment through its empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_PASSWORD, password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null. The title is then empty, and the
        // current-password check in doChangePassword always fails, because a String never equals
        // null.
        if (getArguments() != null) {
            mUsername = getArguments().getString(ARG_USERNAME);
            mPassword = getArguments().getString(ARG_PASSWORD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View theView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // The dialog title shows the username.
        getDialog().setTitle(mUsername);

        edtCurrentPW = (EditText)theView.findViewById(R.id.edtCurrentPassword);
        edtNewPW = (EditText)theView.findViewById(R.id.edtNewPassword);
        edtNewPWAgain = (EditText)theView.findViewById(R.id.edtNewPasswordAgain);

        btnChangePassword = (Button)theView.findViewById(R.id.btnChangePW);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doChangePassword();
            }
        });

        btnClose = (Button)theView.findViewById(R.id.btnClosePW);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // Keeps the keyboard hidden when the dialog first appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return theView;
    }

    /**
     * Runs when the PATCH reply arrives. A reply that parses as JSON and contains a username
     * counts as accepted, so the password is stored. Then, in every case, the toast depends on
     * whether that username matches mUsername, and the dialog is closed.
     */
    private class resultJSONListener implements ResultsListeners.HttpResultsListener {
        @Override
        public void onResultsSucceeded(String result) {
            String lsUserName = "";
            try {
                // validate result
                JSONObject c = new JSONObject(result);
                lsUserName = c.getString("username");

                // store the new password
                SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // Password
                try {
                    // The new password is read from the field again here, when the reply arrives.
                    // If encryption throws, an empty string is saved, but MainActivity.password
                    // still receives the new value below.
                    editor.putString("password", SecurityUtils.encrypt("KEY_HERE", edtNewPW.getText().toString()));
                }
                catch (Exception ex) {
                    editor.putString("password", "");
                }

                editor.commit();

                MainActivity.password = edtNewPW.getText().toString();
            } catch (JSONException e) {

            } finally {
                // If parsing failed, lsUserName is still "", so the raw reply text is shown
                // instead of the success message.
                if (lsUserName.equals(mUsername)){
                    Toast.makeText(getActivity(), "Password Updated.", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                }
                getDialog().dismiss();
             }
        }
    }

    private void doChangePassword() {
        // The checks run in order and stop at the first failure: the current password must match
        // the one passed in, the new one must be non-empty, and both new fields must be equal. For
        // example, a correct current password with new "abc" and repeat "abd" shows "Mismatch new
        // password" and sends nothing.
        if (!edtCurrentPW.getText().toString().equals(mPassword)){
            Toast.makeText(getActivity(), "The current password is wrong", Toast.LENGTH_LONG).show();
            return;
        }

        if (edtNewPW.getText().toString().isEmpty()){
            Toast.makeText(getActivity(), "Password cannot be empty", Toast.LENGTH_LONG).show();
            return;
        }

        if (!edtNewPW.getText().toString().equals(edtNewPWAgain.getText().toString())){
            Toast.makeText(getActivity(), "Mismatch new password", Toast.LENGTH_LONG).show();
            return;
        }

        try {

            HideOnScreenKeyBoard();

            // PATCH REST
            SpeedwayHttpPatch httpPatch = new SpeedwayHttpPatch();

            String strings[] = new String[4];

            strings[0] = mUsername;
            // The request authenticates with the old password; the new one travels only in the
            // JSON body built below.
            strings[1] = mPassword;
            strings[2] = String.format("https://timing.example/api/user/current/");

            JSONObject c = new JSONObject();
            // The body is a single-field object, {"password": new value}.
            c.put("password", edtNewPW.getText().toString());

            strings[3] =  c.toString();

            httpPatch.setOnResultsListener(new resultJSONListener());
            httpPatch.execute(strings);

        } catch (Exception e) {

        }
    }

    private void HideOnScreenKeyBoard() {
        // Hides the keyboard for the dialog's window, found through the repeat field's window
        // token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtNewPWAgain.getWindowToken(), 0);
    }
}
