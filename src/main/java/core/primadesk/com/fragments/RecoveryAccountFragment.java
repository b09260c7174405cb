/*
 * Lets a user request a password reset by entering an email and a server URL and pressing the done
 * button. recoverPassword checks the email, shows a progress dialog and passes both values to the
 * shared network manager's passwordRecoveryWithURL. The response callback dismisses the dialog and
 * then does one of two things. For response code -500 it asks whether to allow SSL, stores that
 * choice under "ALLOW_SSL" in the "ValtarenCore" preferences and sends the same request again.
 * Otherwise it shows the outcome in a toast.
 */
package core.primadesk.com.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import citrix.android.content.Context;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.R;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.user.UserMgr;
import core.primadesk.com.utils.Utils;

public class RecoveryAccountFragment extends BaseFragment {

    /**
     * Kept as fields so the click listener reads the text as it is when the button is pressed, not
     * when the view was built.
     */
    private EditText emailTextField;
    private EditText serverUrl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.recovery_account_fragment, container, false);

        emailTextField = (EditText)citrix.android.view.View.findViewById(v,R.id.emailTextField);
        serverUrl = (EditText)citrix.android.view.View.findViewById(v,R.id.serverURLTextField);
        // Without stored credentials the server field keeps whatever the layout gives it, so the
        // user has to type a URL.
        if(UserMgr.getInstance().getCredentials()!=null){
            serverUrl.setText(ValtarenNetworkManager.getInstanceSharedManager().SERVER_API_URL());
        }

        Button done = (Button) citrix.android.view.View.findViewById(v,R.id.doneButton);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are passed as raw text; only the email is checked further down, and
                // the URL reaches the network call as typed.
                recoverPassword(emailTextField.getText().toString(),serverUrl.getText().toString());
                getBaseActivity().hideKeyboard();
            }
        });

        return v;
    }


    /**
     * Called from the done button and again from the SSL dialog's yes button with the same
     * captured values; the final parameters are what let the nested listeners reuse them.
     */
    void recoverPassword(final String email, final String serverUrl){
        if(Utils.isValidEmail(email)){
            showProgressDialog(null);
            ValtarenNetworkManager.getInstanceSharedManager().passwordRecoveryWithURL(email, serverUrl, new ResponseListener(getActivity()) {
                @Override
                public void onResponse(NetworkManager.NetworkResult response) {
                    // The response can arrive after the fragment is detached, when getActivity
                    // returns null; this check skips every dialog and toast in that case.
                    if(isAdded()) {
                        dismissProgressDialog();
                        // SSL error: ask the user whether to allow the connection and retry
                        if(response.getResponseCode() == -500) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.ssl_error_title)
                                    .setMessage(R.string.ssl_error_text)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // SSL is allowed on the shared manager before the
                                            // retry below, so the repeated request runs with it in
                                            // this process; the flag is also written to the same
                                            // preferences file the settings screen uses.
                                            ValtarenNetworkManager.getInstanceSharedManager().allowSSL();
                                            SharedPreferences settings = citrix.android.content.Context.getSharedPreferences(ValtarenCoreApplication.getAppContext(),
                                                    "ValtarenCore", 0);
                                            settings.edit().putBoolean("ALLOW_SSL", true).apply();
                                            // The retry goes through recoverPassword again, so the
                                            // email check and progress dialog repeat, and another
                                            // -500 would ask again.
                                            recoverPassword(email,serverUrl);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        } else {
                            if (response.isSucces()) {
                                Toast.makeText(getActivity(), R.string.new_password_was_sent, Toast.LENGTH_SHORT).show();
                            } else {
                                // On failure the message comes from the response, not from app
                                // resources.
                                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }
            });
        }else{
            // An invalid email sends no request and shows no progress dialog.
            Toast.makeText(getActivity(),R.string.registration_dialog_email_invalid,Toast.LENGTH_SHORT).show();
        }
     }
}
