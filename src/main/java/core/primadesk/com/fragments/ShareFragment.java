/*
 * Collects a recipient, an expiry choice, a password, comments and a notify flag for a list of
 * documents taken from the host activity, then shares them through a chain of three network calls.
 * Pressing share runs shareDocuments. Its success callback runs sendMessageToSender, and that
 * step's success callback runs sendMessageToMe. A failure at any step stops the chain. The form
 * fields are read again at each step, so each call sees what the fields hold when that step runs,
 * and only the last step tells the host through OnSharedSuccess that sharing finished.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import core.primadesk.com.R;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.user.UserMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends BaseFragment {

	/**
	 * Implemented by the host activity. onSharedListner is called only after the last email call
	 * succeeds while the fragment is attached.
	 */
	public static interface OnSharedSuccess {
		public void onSharedListner();
	}

	private GetDataFromActivity mGetDataFromActivity;
	private OnSharedSuccess mOnSharedSuccess;

	/**
	 * A caller may supply the callbacks here, but onAttach overwrites both with the activity, so a
	 * value set before attaching is replaced.
	 */
	public void setGetDataFromActivity(GetDataFromActivity mGetDataFromActivity) {
		this.mGetDataFromActivity = mGetDataFromActivity;
	}

	public void setOnSharedSuccess(OnSharedSuccess mOnSharedSuccess) {
		this.mOnSharedSuccess = mOnSharedSuccess;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement both GetDataFromActivity and OnSharedSuccess, otherwise
		// these casts throw ClassCastException and attaching fails.
		mGetDataFromActivity = (GetDataFromActivity) activity;
		mOnSharedSuccess = (OnSharedSuccess) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Cleared on detach, so sendMessageToMe skips the host notification when a late response
		// finds this null.
		mGetDataFromActivity = null;
		mOnSharedSuccess = null;
		super.onDetach();
	}

	/**
	 * Index into R.array.share_expiry_options picked in the duration dialog. It stays 0 until the
	 * user picks, and shareDocuments maps 0 to "forever".
	 */
	private int selectedDuration = 0;
	private AutoCompleteTextView recipientName;
	private TextView durationText;
	private CheckBox notifyCheckbox;
	private EditText passwordText;
	private EditText commentsText;
	/**
	 * Taken from the host each time the view is created. The same list is sent to the server and
	 * its names are joined for the emails.
	 */
	private ArrayList<Document> documentsToShare;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.share_fragment, container, false);
		recipientName = (AutoCompleteTextView) citrix.android.view.View.findViewById(v, R.id.recipientName);
		// Suggestions are the device's contact email addresses, loaded synchronously on the main
		// thread each time the view is created.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, getUserContactEmails());
		recipientName.setAdapter(adapter);
		durationText = (TextView) citrix.android.view.View.findViewById(v, R.id.duration);
		commentsText = (EditText) citrix.android.view.View.findViewById(v, R.id.comments);
		durationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.select_duration));
				builder.setItems(R.array.share_expiry_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row index within the options array, so reading the same
						// array back gives the label to show.
						selectedDuration = which;
						String[] duration_array = getResources().getStringArray(R.array.share_expiry_options);
						durationText.setText(duration_array[selectedDuration]);
					}
				});
				builder.show();
			}
		});
		notifyCheckbox = (CheckBox) citrix.android.view.View.findViewById(v, R.id.notifyCheckbox);
		passwordText = (EditText) citrix.android.view.View.findViewById(v, R.id.password);

		Button shareButton = (Button) citrix.android.view.View.findViewById(v, R.id.shareButton);
		// onAttach runs before onCreateView, so this normally holds the host. The empty list is
		// used only if it is null.
		if (mGetDataFromActivity != null) {
			documentsToShare = mGetDataFromActivity.getDocs();
		} else {
			documentsToShare = new ArrayList<Document>();
		}
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBaseActivity().hideKeyboard();
				// Only an exactly empty recipient is rejected. Any other text, including only
				// spaces, goes on to shareDocuments.
				if ("".equals(recipientName.getText().toString())) {
					getBaseActivity().hideKeyboard();
					Toast toast = Toast.makeText(getActivity(), R.string.enter_recipient_message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
				else {
					shareDocuments();
				}
			}
		});

		return v;
	}

	void shareDocuments() {

		String expirationDays;
		// Maps the dialog index to the value the server gets: index 2 gives "7", index 4 gives
		// "365", and 0 or any index above 4 gives "forever".
		switch (selectedDuration)
		{
			case 1:
				expirationDays = "1";
				break;
			case 2:
				expirationDays = "7";
				break;
			case 3:
				expirationDays = "30";
				break;
			case 4:
				expirationDays = "365";
				break;
			default:
				expirationDays = "forever";
		};

		// The dialog stays up across the share call and both email calls. It is dismissed when a
		// call fails, or in the sendMessageToMe callback.
		showProgressDialog(null);
		ValtarenNetworkManager.getInstanceSharedManager()
				.shareDocuments(documentsToShare, recipientName.getText().toString(),
								expirationDays, passwordText.getText().toString(), notifyCheckbox.isChecked(),
								commentsText.getText().toString(),
						new ResponseListener(getActivity()) {
							@Override
							public void onResponse(NetworkManager.NetworkResult response) {
                                // The response may arrive after the fragment has left its
                                // activity. In that case nothing is shown and the chain stops.
                                if(isAdded()) {
                                    if (response.isSucces()) {

                                        String keyToShare = "";
                                        // If the body isn't JSON or lacks shareId, the trace is
                                        // printed and keyToShare stays empty, yet both email steps
                                        // still run with it.
                                        try {
                                            JSONObject jsonObj = new JSONObject(response.getResponseString());
                                            keyToShare = jsonObj.getString("shareId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        String nameOfDocs = "";
                                        for (Document doc : documentsToShare) {
                                            nameOfDocs += doc.getName() + ", ";
                                        }
                                        // Drops the trailing separator. For example, names a and b
                                        // build "a, b, ", which becomes "a, b".
                                        nameOfDocs = nameOfDocs.substring(0, nameOfDocs.length() - 2);

                                        sendMessageToSender(nameOfDocs, keyToShare);

                                    } else {
                                        // The server's error text is shown and the chain ends
                                        // here, so neither email is sent.
                                        dismissProgressDialog();
                                        Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
							}
						});
	}

	/**
	 * Reads the non-empty email addresses from the contacts provider, one per Email data row, so
	 * an address stored in several contacts appears several times. Only the address column is
	 * fetched, and rows keep the provider's default order.
	 */
	public String[] getUserContactEmails()
	{
		ArrayList<String> emailsList = new ArrayList<>();

		ContentResolver cr = citrix.android.app.Activity.getContentResolver(getActivity());
		String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
		Cursor cur = citrix.android.content.ContentResolver.query(cr, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Email.DATA}, filter, null, null);
		// moveToFirst returns false when there are no rows, so an empty result yields a
		// zero-length array.
		if (cur.moveToFirst()) {
			do {
				emailsList.add(cur.getString(0));
			} while (cur.moveToNext());
		}

		cur.close();
		String[] mStringArray = new String[emailsList.size()];
		mStringArray = emailsList.toArray(mStringArray);
		return mStringArray;
    }

    /**
     * Sends the recipient email. Here the argument order is recipient then user; sendMessageToMe
     * swaps them. A failed response ends the chain with the server's message.
     */
    private void sendMessageToSender(final String nameOfDocs, final String keyToShare)
    {
		// Here the listener is the first argument, unlike in shareDocuments. On success, the same
		// joined names and share key pass on to sendMessageToMe.
		ValtarenNetworkManager.getInstanceSharedManager()
				.sendEmailToSender(new ResponseListener(getActivity()) {
										@Override
										public void onResponse(NetworkManager.NetworkResult response) {
                                            if(isAdded()) {
                                                if (response.isSucces()) {
                                                    sendMessageToMe(nameOfDocs, keyToShare);
                                                } else {
                                                    dismissProgressDialog();
                                                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
										}
									}, recipientName.getText().toString(), UserMgr.getInstance().getUserInfo().getEmail(), nameOfDocs, keyToShare,
										commentsText.getText().toString(), UserMgr.getInstance().getUserInfo().getFirstName(),  passwordText.getText().toString());
    }

	/**
	 * Last step of the chain. Only this step reports a success to the user and the host.
	 */
	private void sendMessageToMe(final String nameOfDocs, final String keyToShare)
	{
		// Besides taking the two addresses in swapped order, this call also sends the notify flag,
		// which the recipient email step does not send.
		ValtarenNetworkManager.getInstanceSharedManager()
				.sendEmailToMe(new ResponseListener(getActivity()) {
					@Override
					public void onResponse(NetworkManager.NetworkResult response) {
						if(isAdded()) {
                            // The dialog is dismissed before the result is checked, so this step
                            // closes it on both success and failure.
                            dismissProgressDialog();

                            if (response.isSucces()) {
                                Toast.makeText(getActivity(), R.string.share_ok_message, Toast.LENGTH_SHORT).show();
                                if(mOnSharedSuccess != null) {
                                    mOnSharedSuccess.onSharedListner();
                                }
                            } else {
                                // Unlike the earlier steps, a failure here shows a fixed message
                                // rather than the server's error text.
                                Toast.makeText(getActivity(), R.string.share_cancel_message, Toast.LENGTH_SHORT).show();
                            }
                        }
					}
				}, UserMgr.getInstance().getUserInfo().getEmail(), recipientName.getText().toString(), nameOfDocs, keyToShare,
						commentsText.getText().toString(), UserMgr.getInstance().getUserInfo().getFirstName(), notifyCheckbox.isChecked(), passwordText.getText().toString());
	}


}
