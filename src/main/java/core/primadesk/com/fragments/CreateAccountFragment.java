/*
 * Collects registration details from a form, checks them locally and sends them to the shared
 * network manager to create a user account. onCreateView binds the fields, prefills the server URL
 * and wires two controls: the register button and the question picker. The button calls register
 * only after validateFields returns true. The picker stores the chosen index in
 * selectedQuestionIndex; validation requires it to be non-negative and register uses it to look up
 * the question text. A response with code -500 opens a prompt that can retry register, a success
 * goes to the registered listener, and any other error becomes a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import citrix.android.content.Context;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.R;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.user.UserInfo;
import core.primadesk.com.utils.Utils;

public class CreateAccountFragment extends BaseFragment {

	private EditText nameField;
	private EditText lastNameField;
	private EditText emailField;
	private EditText passwordField;
	private EditText confirmPasswordField;
	private TextView secureQuestionField;
	private EditText secureAnswerField;
	private EditText serverUrl;
	private RegisterResultListner mRegisterResultListner;
	/**
	 * -1 means no question has been picked yet; validateFields rejects it, so register never
	 * indexes the question array with it.
	 */
	private int selectedQuestionIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.create_account_fragment, container, false);
		nameField = (EditText) citrix.android.view.View.findViewById(v, R.id.createAccountName);
		lastNameField = (EditText) citrix.android.view.View.findViewById(v, R.id.createAccountLastName);
		emailField = (EditText) citrix.android.view.View.findViewById(v, R.id.createAccountEmail);
		passwordField = (EditText) citrix.android.view.View.findViewById(v, R.id.createAccountPassword);
		confirmPasswordField = (EditText) citrix.android.view.View.findViewById(v, R.id.createAccountConfirmPassword);
		secureQuestionField = (TextView) citrix.android.view.View.findViewById(v, R.id.createAccountSecureQuestion);
		secureAnswerField = (EditText) citrix.android.view.View.findViewById(v, R.id.createAccountSecureAnswer);
		serverUrl = (EditText) citrix.android.view.View.findViewById(v, R.id.createAccountServerURL);
		// Prefills the manager's current URL, so a user who leaves the field alone keeps the same
		// server.
		serverUrl.setText(ValtarenNetworkManager.SERVER_API_URL());
		Button register = (Button) citrix.android.view.View.findViewById(v, R.id.registerButton);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateFields())
					register();
			}
		});
		secureQuestionField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.select_question));
				builder.setItems(R.array.hint_questions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the position in the same hint_questions array that register
						// reads, so the stored index and the shown text always match.
						selectedQuestionIndex = which;
						String[] duration_array = getResources().getStringArray(R.array.hint_questions);
						secureQuestionField.setText(duration_array[selectedQuestionIndex]);
					}
				});
				builder.show();
			}
		});
		return v;
	}

	/**
	 * If no listener is set when a success arrives, the success is dropped after the progress
	 * dialog closes.
	 */
	public void setRegisterResultListner(RegisterResultListner registerResultListner) {
		mRegisterResultListner = registerResultListner;
	}

	/**
	 * Expects validateFields to have passed so every field is filled and a question is chosen. The
	 * SSL retry calls this again without revalidating and sends whatever the fields hold at that
	 * moment.
	 */
	protected void register() {
		UserInfo userInfo = new UserInfo();
		userInfo.setFirstName(nameField.getText().toString());
		userInfo.setLastName(lastNameField.getText().toString());
		userInfo.setEmail(emailField.getText().toString());
		userInfo.setPassword(passwordField.getText().toString());

		// Turns the stored index back into the question text; for example, picking the third list
		// entry stores 2 and sends entry 2.
		userInfo.setHintQuestion(getResources().getStringArray(R.array.hint_questions)[selectedQuestionIndex]);
		userInfo.setHintQuestionAnswer(secureAnswerField.getText().toString());
		// An empty field keeps the current server URL. Any other text, even whitespace, replaces
		// it before the request is sent.
		if (!"".equals(serverUrl.getText().toString()))
			ValtarenNetworkManager.setUrl(serverUrl.getText().toString());
		// The dialog is only dismissed in the callback, and only while the fragment is attached.
		showProgressDialog(null);
		ValtarenNetworkManager.getInstanceSharedManager().registerUser(userInfo, new ResponseListener(getActivity()){
			@Override
			public void onResponse(NetworkManager.NetworkResult response) {
				// The callback can arrive after the fragment is detached, when getActivity and
				// resources are not usable, so the whole handling is skipped in that case.
				if(isAdded()) {
					dismissProgressDialog();
					// This code is checked before isSucces, so a -500 response always shows the
					// prompt whatever its success flag says.
					if(response.getResponseCode() == -500) {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.ssl_error_title)
								.setMessage(R.string.ssl_error_text)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Enables SSL on the shared manager for this session and
										// stores ALLOW_SSL in the "ValtarenCore" preferences for
										// later reads, then sends the same form again.
										ValtarenNetworkManager.getInstanceSharedManager().allowSSL();
										SharedPreferences settings = Context.getSharedPreferences(ValtarenCoreApplication.getAppContext(), "ValtarenCore", android.content.Context.MODE_PRIVATE);
										settings.edit().putBoolean("ALLOW_SSL", true).apply();
										register();
									}
								})
								.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}
					else if (response.isSucces()) {
						if (mRegisterResultListner != null)
							mRegisterResultListner.registerDone();
					} else {
						Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, focusing that field and
	 * showing its message. For example, with an empty first name and a bad email, only the
	 * first-name message appears. Returns true only when every check passes.
	 */
	protected boolean validateFields() {
		boolean valide = false;

		if ("".equals(nameField.getText().toString()))
		{
			nameField.requestFocus();
			Toast.makeText(getActivity(), R.string.registration_dialog_first_name_empty, Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(lastNameField.getText().toString()))
		{
			lastNameField.requestFocus();
			Toast.makeText(getActivity(), R.string.registration_dialog_last_name_empty, Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(emailField.getText().toString()))
		{
			emailField.requestFocus();
			Toast.makeText(getActivity(), R.string.registration_dialog_email_empty, Toast.LENGTH_SHORT).show();
		}
		else if (!Utils.isValidEmail(emailField.getText().toString()))
		{
			emailField.requestFocus();
			Toast.makeText(getActivity(), R.string.registration_dialog_email_invalid, Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(passwordField.getText().toString()))
		{
			passwordField.requestFocus();
			Toast.makeText(getActivity(), R.string.registration_dialog_password_empty, Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(confirmPasswordField.getText().toString()))
		{
			confirmPasswordField.requestFocus();
			Toast.makeText(getActivity(), R.string.registration_dialog_confirm_password_empty, Toast.LENGTH_SHORT).show();
		}
		else if (!confirmPasswordField.getText().toString().equals(passwordField.getText().toString()))
		{
			// A mismatch puts focus on the first password field, not on the confirmation field.
			passwordField.requestFocus();
			Toast.makeText(getActivity(), R.string.registration_dialog_password_mismatch, Toast.LENGTH_SHORT).show();
		}
		else if (selectedQuestionIndex < 0)
		{
			secureQuestionField.requestFocus();
			Toast.makeText(getActivity(), R.string.registration_dialog_hint_question_1_empty, Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(secureAnswerField.getText().toString()))
		{
			secureAnswerField.requestFocus();
			Toast.makeText(getActivity(), R.string.registration_dialog_hint_answer_1_empty, Toast.LENGTH_SHORT).show();
		}
		else
		{
			valide = true;
		}
		return valide;
	}

	/**
	 * Receives a successful registration; it is called only for responses that are not -500 and
	 * report success.
	 */
	public interface RegisterResultListner {
		void registerDone();
	}
}
