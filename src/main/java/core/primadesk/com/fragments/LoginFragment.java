/*
 * Shows a login form with email, password and server URL fields and starts a login through the
 * shared network manager. The server field is prefilled from a managed-app policy when the app is
 * wrapped, else from the manager's default URL, and any stored user name fills the email field.
 * doLogin validates the fields, switches the manager to a changed URL, and reports the outcome to
 * the host activity. A response code of -500 instead opens a dialog; accepting it turns on the
 * manager's SSL allowance, stores that choice and retries. The host activity must implement both
 * listener interfaces.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import citrix.android.content.Context;

import com.pelvaro.worx.sdk.MDXApplication;
import com.pelvaro.worx.sdk.MDXPolicies;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.R;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.user.UserMgr;

import java.util.Locale;

public class LoginFragment extends BaseFragment {

    private EditText passwordTextField;
    private EditText emailTextField;
    private EditText serverTextField;
    private TextView changeServerLabel;
    private RegisterRequerListener mRegisterRequerListener;
    private LoginResultListner mLoginResultListner;

    public interface RegisterRequerListener {
        void doRegister();
    }

    public interface LoginResultListner{
        void loginDoneWithSuccess(boolean successfulLogin, String errorMessage);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // These casts throw ClassCastException if the host activity doesn't implement
        // LoginResultListner and RegisterRequerListener.
        mLoginResultListner = (LoginResultListner) activity;
        mRegisterRequerListener = (RegisterRequerListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listeners nulled, late register clicks and login responses skip reporting.
        mRegisterRequerListener = null;
        mLoginResultListner = null;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View v =  inflater.inflate(R.layout.login_fragment, container, false);
        Button loginButton =  (Button) citrix.android.view.View.findViewById(v, R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( android.view.View v) {
                doLogin();
            }
        });

        Button registerButton =  (Button) citrix.android.view.View.findViewById(v, R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( android.view.View v) {
                if (mRegisterRequerListener != null)
                    mRegisterRequerListener.doRegister();
            }
        });

        emailTextField =  (EditText) citrix.android.view.View.findViewById(v, R.id.loginUserEmail);
        passwordTextField =  (EditText) citrix.android.view.View.findViewById(v, R.id.loginUserPassword);
        // The email field is prefilled only when stored credentials exist and their user name
        // isn't the empty string.
        if(UserMgr.getInstance().getCredentials() != null && !"".equals(UserMgr.getInstance().getCredentials().getUserName())) {
            emailTextField.setText(UserMgr.getInstance().getCredentials().getUserName());
            // Making the field unfocusable, then focusable in touch mode, keeps it from taking the
            // initial focus while a tap can still edit it, so the cursor starts in the password
            // field.
            emailTextField.setFocusable(false);
            emailTextField.setFocusableInTouchMode(true);
            passwordTextField.requestFocus();
        }

        passwordTextField =  (EditText) citrix.android.view.View.findViewById(v, R.id.loginUserPassword);

        String url = null;
        serverTextField =  (EditText) citrix.android.view.View.findViewById(v, R.id.loginServerChange);
        // Any Throwable from the wrap check or the policy lookup leaves an empty URL, which falls
        // through to the default below.
        try {
            if ( MDXApplication.isWrapped(getActivity()) )
                url = MDXPolicies.getPolicyValue(getActivity(), "ServerUrl");
        } catch (Throwable t) {
            url = "";
        }

        // Covers the unwrapped case, where url stays null, as well as an empty or missing policy
        // value.
        if (TextUtils.isEmpty(url))
            url= ValtarenNetworkManager.SERVER_API_URL();

        serverTextField.setText(url);
        changeServerLabel =  (TextView) citrix.android.view.View.findViewById( v, R.id.changeServerLabel );

        serverTextField.setVisibility(android.view.View.VISIBLE);
        serverTextField.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only a key-down Enter starts a login, so the matching key-up doesn't send a
                // second request; other keys reach the field as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getBaseActivity().hideKeyboard();
                    doLogin();
                    handled = true;
                }
                return handled;
            }
        });

        return v;
    }

    /**
     *
     * @return returns true if login has started
     */
    private boolean doLogin(){
        // Checks run in order: email, password, then server URL. The first failure shows a toast,
        // focuses that field and returns false without sending a request.
        boolean started = false;
        String email = emailTextField.getText().toString();
        String password = passwordTextField.getText().toString();

        if (email.isEmpty()) {
            Toast.makeText(getActivity(), R.string.login_email_empty, Toast.LENGTH_SHORT ).show();
            emailTextField.requestFocus();
        } else if (password.isEmpty()) {
            Toast.makeText(getActivity(), R.string.login_password_empty, Toast.LENGTH_SHORT ).show();
            passwordTextField.requestFocus();
        } else {
            String inputURL = serverTextField.getText().toString();
            if(!inputURL.toLowerCase(Locale.getDefault()).contains("http") || !(inputURL.lastIndexOf("/") >= 10)){
                Toast.makeText(getActivity(), R.string.login_server_url, Toast.LENGTH_SHORT ).show();
                serverTextField.requestFocus();
            } else {

                // The manager's URL changes only when the typed value differs from the current
                // one.
                if(!ValtarenNetworkManager.SERVER_API_URL().equals(inputURL)){
                    ValtarenNetworkManager.setUrl(inputURL);
                }
                showProgressDialog(null);
                ValtarenNetworkManager.getInstanceSharedManager().loginWithEmailPassword(email, password, false,new ResponseListener(getActivity()) {

                    @Override
                    public void onResponse(final NetworkManager.NetworkResult result) {
                        // Responses after the fragment is removed are ignored entirely, including
                        // the progress dialog dismissal.
                        if (LoginFragment.this.isAdded()) {
                            LoginFragment.this.dismissProgressDialog();
                            if ( result.getResponseCode() == -500 ) {
                                new AlertDialog.Builder(LoginFragment.this.getActivity())
                                        .setTitle(R.string.ssl_error_title)
                                        .setMessage(R.string.ssl_error_text)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Accepting applies the SSL allowance to the manager
                                                // at once and stores ALLOW_SSL in the "ValtarenCore"
                                                // preferences, then calls doLogin again with the
                                                // current field values.
                                                ValtarenNetworkManager.getInstanceSharedManager().allowSSL();
                                                SharedPreferences settings = citrix.android.content.Context.getSharedPreferences(ValtarenCoreApplication.getAppContext(), "ValtarenCore", android.content.Context.MODE_PRIVATE);
                                                settings.edit().putBoolean("ALLOW_SSL", true).apply();
                                                doLogin();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else if (mLoginResultListner != null) {
                                // Every other response code goes to the host with the success flag
                                // and the error message.
                                mLoginResultListner.loginDoneWithSuccess(result.isSucces(),result.getErrorMessage());
                            }
                        }
                    }
                });
                // true means a request was sent, not that the login succeeded.
                started = true;
            }
        }
        return started;
    }
}
