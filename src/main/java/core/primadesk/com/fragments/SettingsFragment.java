/*
 * Shows and edits the signed-in user's profile and lists the user's document accounts below it.
 * onCreateView builds a list header holding name, email, password and secret-question fields and
 * two checkboxes. It fills them from UserMgr's cached UserInfo, or from a getUserInfo request when
 * none is cached, and binds the checkboxes to "AUTOLOGIN" and "AUTOSYNC" in the "ValtarenCore"
 * preferences. Save runs validateDate, which copies field values into newUserInfoFromFields;
 * updateuserdate then sends that object and, on success, refreshes the form and the cached user
 * info. getUserProviders fills the list through UserDocumentsAdapter, whose delete icons call
 * deleteProviderByID; the host activity hears of add-new clicks and deletions through
 * OnClickAddNew.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import citrix.android.content.Context;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.R;
import core.primadesk.com.fragments.customClasses.ConfirmDialog;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.user.UserInfo;
import core.primadesk.com.user.UserMgr;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment {

    /**
     * Set from UserMgr or from the first fetch, and used only to fill the form when the view is
     * built.
     */
    private UserInfo userInfo;
    /**
     * Created once and never recreated, so a value set by one save attempt stays until a later
     * attempt overwrites it; validateDate writes into it and updateuserdate sends it.
     */
    private UserInfo newUserInfoFromFields = new UserInfo();
    private EditText mFirstname,
            mLastName,
            mEmail,
            mPassword,
            mNewPassword,
            mConfirmPass,
            mSecretAnswer;
    private TextView mSecretQuestion;
    private CheckBox autologin;
    private CheckBox autosync;
    /**
     * Receives add-new clicks and delete success; usually the host activity, though the setter can
     * replace it.
     */
    private OnClickAddNew mOnClickAddNew;


    /**
     * Replaces the activity set in onAttach; onDetach clears whichever listener is set.
     */
    public void setOnClickAddNew(OnClickAddNew onClickAddNew) {
        mOnClickAddNew = onClickAddNew;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnClickAddNew, otherwise this cast throws
        // ClassCastException.
        mOnClickAddNew = (OnClickAddNew) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late callbacks don't reach a detached activity; the null checks in the
        // add-new click and the delete callback depend on this.
        mOnClickAddNew = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.settings_fragment, container, false);
            ListView mListView = (ListView) citrix.android.view.View.findViewById(view,R.id.settingsListView);
            // Inflated without a parent because it is attached later through addHeaderView; every
            // form view lives in this header, not in the fragment layout.
            View header = inflater.inflate(R.layout.settings_header, null, false);
            mFirstname = (EditText) citrix.android.view.View.findViewById(header,R.id.data_firstname_settings_list_item);
            mLastName = (EditText) citrix.android.view.View.findViewById(header,R.id.data_lastname_settings_list_item);
            mEmail = (EditText) citrix.android.view.View.findViewById(header,R.id.data_email_settings_list_item);
            mPassword = (EditText) citrix.android.view.View.findViewById(header,R.id.data_password_settings_list_item);
            mNewPassword = (EditText) citrix.android.view.View.findViewById(header,R.id.data_new_password_settings_list_item);
            mConfirmPass = (EditText) citrix.android.view.View.findViewById(header,R.id.data_confirm_password_settings_list_item);
            autologin = (CheckBox) citrix.android.view.View.findViewById(header,R.id.autologin_list_item);
            autosync = (CheckBox) citrix.android.view.View.findViewById(header,R.id.autosync_list_item);
            mSecretQuestion = (TextView) citrix.android.view.View.findViewById(header,R.id.data_secret_question_settings_list_item);
            mSecretAnswer = (EditText) citrix.android.view.View.findViewById(header,R.id.data_secret_answer_list_item);
            LinearLayout mLinearLayout = (LinearLayout) citrix.android.view.View.findViewById(header,R.id.data_linearlayout_secret_question_settings_list_item);

            // Tapping the secret-question row opens a picker built from R.array.hint_questions.
            mLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.select_question));
                    builder.setItems(R.array.hint_questions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is an index into the same array the dialog shows, so the text
                            // set always matches the tapped item.
                            String[] duration_array = getResources().getStringArray(R.array.hint_questions);
                            mSecretQuestion.setText(duration_array[which]);
                        }
                    });
                    builder.show();
                }
            });


            // Nothing is sent unless every check in validateDate passes.
            Button mSaveButton = (Button) citrix.android.view.View.findViewById(header,R.id.data_save_button_settings_list_item);
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateDate(getActivity())) {
                        updateuserdate();
                    }
                }
            });

            TextView mAddNew = (TextView) citrix.android.view.View.findViewById(header,R.id.addnew_settings);
            mAddNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickAddNew != null) {
                        mOnClickAddNew.onClickAddnewListner();
                    }
                }
            });


            // The cached user info is used first; the network is asked only when it is missing.
            userInfo = UserMgr.getInstance().getUserInfo();

            if (userInfo == null) {
                // This callback dismisses the dialog only when a UserInfo arrives, but
                // getUserProviders' callback also dismisses it.
                showProgressDialog(null);
                ValtarenNetworkManager.getInstanceSharedManager().getUserInfo(new ResponseListener(getActivity()) {
                    @Override
                    public void onResponse(NetworkManager.NetworkResult response) {
                        if(isAdded()) {
                            // If the result is null the fields stay as the layout left them.
                            userInfo = (UserInfo) response.getResultObj();
                            if (userInfo != null) {
                                mFirstname.setText(userInfo.getFirstName());
                                mLastName.setText(userInfo.getLastName());
                                mEmail.setText(userInfo.getEmail());
                                mSecretQuestion.setText(userInfo.getHintQuestion());
                                dismissProgressDialog();
                            }
                        }
                    }
                });
            } else {
                mFirstname.setText(userInfo.getFirstName());
                mLastName.setText(userInfo.getLastName());
                mEmail.setText(userInfo.getEmail());
                mSecretQuestion.setText(userInfo.getHintQuestion());
            }
            // Captured by both checkbox listeners below. A missing key gives autologin on and
            // autosync off.
            SharedPreferences settings = Context.getSharedPreferences(ValtarenCoreApplication.getAppContext(),
                    "ValtarenCore", 0);
            // The stored states are set before the listeners are attached, so these setChecked
            // calls don't write the same values back.
            autologin.setChecked(settings.getBoolean("AUTOLOGIN", true));
            autosync.setChecked(settings.getBoolean("AUTOSYNC", false));
            autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is saved at once, without waiting for Save.
                    settings.edit().putBoolean("AUTOLOGIN", isChecked).apply();
                }
            });
        autosync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.edit().putBoolean("AUTOSYNC", isChecked).apply();
            }
        });

            // The header is added before setAdapter, which older Android versions require.
            mListView.addHeaderView(header);
            // The list and the adapter must exist before getUserProviders runs, because its
            // callback fills both.
            myDocumentsAccounts = new ArrayList<>();
            mUserDocumentsAdapter = new UserDocumentsAdapter(getActivity());
            mListView.setAdapter(mUserDocumentsAdapter);
            getUserProviders();

            return view;
    }

       /**
        * Sends the delete request. On success it shows a toast, tells the host and reloads the
        * list so the account disappears. On failure it shows the message from the response.
        */
       public void deleteProviderByID(int id) {

        ValtarenNetworkManager.getInstanceSharedManager().deleteProviderById(id, new ResponseListener(getActivity()) {
            @Override
            public void onResponse(NetworkManager.NetworkResult response) {
                if(isAdded()) {
                    if (response.isSucces()) {
                        Toast.makeText(getActivity(), R.string.deleted_account, Toast.LENGTH_SHORT).show();
                        if(mOnClickAddNew!=null){
                            mOnClickAddNew.onDeleteSuccess();
                        }
                        getUserProviders();
                    } else {
                        Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Loads the accounts and dismisses the progress dialog, whether it was opened by onCreateView
     * or by a delete confirmation. On success the fragment's list is refilled and passed to the
     * adapter, which keeps its own filtered copy; on failure a long toast shows the message from
     * the response.
     */
    public void getUserProviders() {
        ValtarenNetworkManager.getInstanceSharedManager().getUserDocumentAccounts(false, new ResponseListener<ArrayList<DocumentAccount>>(getActivity()) {
            @Override
            public void onResponse(NetworkManager.NetworkResult<ArrayList<DocumentAccount>> response) {
                if(isAdded()) {
                    dismissProgressDialog();
                    if (response.isSucces()) {
                        // Clearing before addAll keeps repeated loads from stacking duplicate
                        // entries.
                        myDocumentsAccounts.clear();
                        myDocumentsAccounts.addAll(response.getResultObj());
                        mUserDocumentsAdapter.setmDocumentsAccounts(myDocumentsAccounts);
                    } else {
                        Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    /**
     * Returns true only when every check passes; each failure shows a toast, usually focuses the
     * offending field and returns false. Checks run in order: current password present and equal
     * to the stored credentials' password, secret answer, first name, last name, email, then new
     * and confirm password matching. Values are written into newUserInfoFromFields as checks pass,
     * so a false result can still leave some fields updated. UserMgr's credentials and user info
     * are dereferenced directly, so both must be non-null.
     */
    private boolean validateDate(android.content.Context context) {
        boolean check = false;
        String userPassword = UserMgr.getInstance().getCredentials().getPassword();
        String userSercetQuestion = UserMgr.getInstance().getUserInfo().getHintQuestion();
        if ("".equals(mPassword.getText().toString())) {
            Toast.makeText(context, R.string.please_enter_your_password, Toast.LENGTH_SHORT).show();
            mPassword.requestFocus();
        } else if ((!userPassword.equals(mPassword.getText().toString()))) {
            Toast.makeText(context, R.string.wrong_old_password, Toast.LENGTH_SHORT).show();
            mPassword.requestFocus();
        } else {
            // The current password is always copied into the object, whether or not a new one is
            // set below.
            newUserInfoFromFields.setPasswordNotChange(UserMgr.getInstance().getCredentials().getPassword());
            // If the shown question differs from the stored one, an answer is required; choosing a
            // new question and leaving the answer empty stops here with a toast.
            if (!mSecretQuestion.getText().equals(userSercetQuestion)) {
                if ("".equals(mSecretAnswer.getText().toString())) {
                    Toast.makeText(context, R.string.please_enter_secret_answer, Toast.LENGTH_SHORT).show();
                    return check;
                }
                newUserInfoFromFields.setHintQuestion(mSecretQuestion.getText().toString());
                newUserInfoFromFields.setHintQuestionAnswer(mSecretAnswer.getText().toString());
            } else {
                // With the question unchanged, an empty answer carries over the stored answer
                // through the NotChange setter, while a typed answer replaces it.
                if ("".equals(mSecretAnswer.getText().toString())) {
                    newUserInfoFromFields.setHintQuestionAnswerNotChange(UserMgr.getInstance().getUserInfo().getHintQuestionAnswerNotChange());
                } else {
                    newUserInfoFromFields.setHintQuestionAnswer(mSecretAnswer.getText().toString());
                }
                newUserInfoFromFields.setHintQuestion(mSecretQuestion.getText().toString());
            }
            if ("".equals(mFirstname.getText().toString())) {
                Toast.makeText(context, R.string.registration_dialog_first_name_empty, Toast.LENGTH_SHORT).show();
                mFirstname.requestFocus();
            } else {
                newUserInfoFromFields.setFirstName(mFirstname.getText().toString());
                if ("".equals(mLastName.getText().toString())) {
                    Toast.makeText(context, R.string.registration_dialog_last_name_empty, Toast.LENGTH_SHORT).show();
                    mLastName.requestFocus();
                } else {
                    newUserInfoFromFields.setLastName(mLastName.getText().toString());
                    if ("".equals(mEmail.getText().toString())) {
                        Toast.makeText(context, R.string.registration_dialog_email_empty, Toast.LENGTH_SHORT).show();
                        mEmail.requestFocus();
                    } else {
                        newUserInfoFromFields.setEmail(mEmail.getText().toString());

                        // On a mismatch, confirm is focused if it has text, otherwise new if it
                        // has text, because the later requestFocus wins. For example, new "abc"
                        // and confirm "abd" focuses confirm; new "abc" with empty confirm focuses
                        // new.
                        if (!mNewPassword.getText().toString().equals(mConfirmPass.getText().toString())) {
                            if (!"".equals(mNewPassword.getText().toString())) {
                                mNewPassword.requestFocus();
                            }
                            if (!"".equals(mConfirmPass.getText().toString())) {
                                mConfirmPass.requestFocus();
                            }
                            Toast.makeText(context, R.string.add_account_match, Toast.LENGTH_SHORT).show();
                        } else {
                            // Two empty fields count as a match, so the password is left
                            // unchanged.
                            if(mNewPassword.length()>0 && mConfirmPass.length()>0) {
                                newUserInfoFromFields.setPassword(mNewPassword.getText().toString());
                            }

                            // The only place check becomes true.
                            check = true;
                        }
                    }
                }
            }
        }
        return check;
    }

    private UserDocumentsAdapter mUserDocumentsAdapter;
    private ArrayList<DocumentAccount> myDocumentsAccounts;

    public class UserDocumentsAdapter extends BaseAdapter {


        private android.content.Context mContext;
        private ArrayList<DocumentAccount> mDocumentsAccounts;


        public UserDocumentsAdapter(android.content.Context mContext) {
            this.mContext = mContext;

        }

        /**
         * Builds a fresh list from the argument rather than keeping it, so later changes to the
         * caller's list only show after another call. Accounts with provider id 1 or unique
         * provider id 167, 165, 166 or 42 are left out.
         */
        public void setmDocumentsAccounts(ArrayList<DocumentAccount> mDocumentsAccountss) {
            this.mDocumentsAccounts = new ArrayList<>();
            // leave out accounts of these provider ids
            for(DocumentAccount account:mDocumentsAccountss) {
                if(account.getProviderId() !=1 && account.getUniqueProviderId() !=167 &&
                        account.getUniqueProviderId() !=165 && account.getUniqueProviderId() !=166 && account.getUniqueProviderId() !=42){
                    this.mDocumentsAccounts.add(account);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Gives zero rows before the first load, when the list is still null.
            return mDocumentsAccounts != null ? mDocumentsAccounts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDocumentsAccounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows don't react to taps; only the delete icon inside each row has a click listener.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused, so the delete listener is rebound every time and always
            // targets this position's account.
            if (convertView == null) {
                // mContext has to be an Activity; the fragment builds the adapter with
                // getActivity().
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                convertView = inflater.inflate(R.layout.settings_list_item_for_docs, parent, false);
            }
            final DocumentAccount account = mDocumentsAccounts.get(position);

            LinearLayout mBackgroundForDocs = (LinearLayout) citrix.android.view.View.findViewById(convertView,R.id.background_for_docs_settings);
            // getColorId is used as a drawable resource id for the row background.
            mBackgroundForDocs.setBackgroundDrawable(getResources().getDrawable(account.getColorId()));
            ImageView mIconForDocs = (ImageView) citrix.android.view.View.findViewById(convertView,R.id.icon_for_docs_settings);
            mIconForDocs.setImageResource(account.getIcoId());
            TextView mNameForDocs = (TextView) citrix.android.view.View.findViewById(convertView,R.id.name_for_docs_settings);
            mNameForDocs.setText(account.getDisplayName());
            ImageView imageViewDelete = (ImageView) citrix.android.view.View.findViewById(convertView,R.id.delete_provider);
            imageViewDelete.setVisibility(View.VISIBLE);
            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.setMessage(getResources().getString(R.string.do_you_wnat_to_delete_provider));
                    confirmDialog.setRightButton(getResources().getString(R.string.yes));
                    confirmDialog.setLeftButton(getResources().getString(R.string.no));
                    confirmDialog.setmConfirmationDialogListner(new ConfirmDialog.ConfirmationDialogListner() {
                        @Override
                        public void onOkButtonClickListner() {
                            showProgressDialog(null);
                            deleteProviderByID(account.getProviderId());
                            getUserProviders();
                        }

                        @Override
                        public void onCancelButtonClickListner() {

                        }
                    });
                    // Shown through the child fragment manager, so the dialog belongs to this
                    // fragment; the tag is empty.
                    confirmDialog.show(getChildFragmentManager(),"");
                }
            });

            return convertView;
        }

    }

    /**
     * Sends newUserInfoFromFields as filled by validateDate. On success it stores the checkbox
     * states, refreshes the form through updateUser and confirms with a toast. On failure it shows
     * the message from the response.
     */
    private void updateuserdate() {
        ValtarenNetworkManager.getInstanceSharedManager().sendUserInfoToServer(new ResponseListener(getActivity()) {
            @Override
            public void onResponse(NetworkManager.NetworkResult response) {
                if(isAdded()) {
                    if (response.isSucces()) {
                        SharedPreferences settings = Context.getSharedPreferences(ValtarenCoreApplication.getAppContext(),
                                "ValtarenCore", 0);
                        // These are the same values the checkbox listeners already wrote on each
                        // toggle.
                        settings.edit().putBoolean("AUTOLOGIN", autologin.isChecked()).apply();
                        settings.edit().putBoolean("AUTOSYNC", autosync.isChecked()).apply();
                        updateUser();
                        Toast.makeText(getActivity(), R.string.your_data_has_updated, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(),response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, newUserInfoFromFields);
    }


    /**
     * Refreshes the form from the data just sent and rereads the checkbox states from preferences.
     * It then fetches user info into UserMgr, whose cached hint question validateDate compares
     * against, and the fetch also dismisses any progress dialog.
     */
    public void updateUser() {
        mFirstname.setText(newUserInfoFromFields.getFirstName());
        mLastName.setText(newUserInfoFromFields.getLastName());
        mEmail.setText(newUserInfoFromFields.getEmail());
        mSecretQuestion.setText(newUserInfoFromFields.getHintQuestion());

        SharedPreferences settings = Context.getSharedPreferences(ValtarenCoreApplication.getAppContext(),
                "ValtarenCore", 0);
        autologin.setChecked(settings.getBoolean("AUTOLOGIN", true));
        autosync.setChecked(settings.getBoolean("AUTOSYNC", false));
        ValtarenNetworkManager.getInstanceSharedManager().getUserInfo(new ResponseListener(getActivity()) {
            @Override
            public void onResponse(NetworkManager.NetworkResult response) {
                if(isAdded()) {
                    UserMgr.getInstance().setUserInfo((UserInfo) response.getResultObj());
                    dismissProgressDialog();
                }
            }
        });


    }


    /**
     * The host activity implements this interface; onAttach casts the activity to it.
     */
    public interface OnClickAddNew {
        void onClickAddnewListner();
        void onDeleteSuccess();
    }
}
