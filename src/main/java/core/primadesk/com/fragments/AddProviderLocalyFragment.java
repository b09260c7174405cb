/*
 * Builds the add-account form for the provider supplied by the host activity, validates it when
 * the add button is pressed, and hands the collected values back to the activity. onAttach must
 * run first: it casts the activity to the two callback interfaces that onCreateView and addAccount
 * rely on. onCreateView reads the provider, picks a layout by its unique id, prefills the title
 * and display name and wires the button to addAccount. addAccount reads its fields back out of
 * myFragmentView, checks the shared fields and then the id-specific ones, and either shows a toast
 * or passes an AddProviderParams to the delegate. webdavText is found in onCreateView and read
 * again in addAccount.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import core.primadesk.com.R;
import core.primadesk.com.fragments.customClasses.GetProviderParamsDelegate;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.provider.Provider;

public class AddProviderLocalyFragment extends ValtarenBaseFragment
{
	private View myFragmentView;
	/**
	 * Receives the finished AddProviderParams from addAccount; set from the host activity in
	 * onAttach.
	 */
	private GetProviderParamsDelegate mProviderParamsDelegate;
	private Provider mProvider;
	/**
	 * Only assigned for ids 149, 164, 156 and 157; addAccount reads it only for those same ids.
	 */
	private EditText webdavText;
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The container activity must implement both callback interfaces
		mProviderParamsDelegate = (GetProviderParamsDelegate) activity;
		// Both casts throw ClassCastException if the activity does not implement the interface, so
		// a host must implement both.
		mGetDataFromActivity =(GetDataFromActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if(mGetDataFromActivity!=null)
			mProvider=mGetDataFromActivity.getProvider();
		
		if (mProvider!=null)
		{			
			// The same id groups appear again in addAccount's switch, so a layout added here needs
			// a matching case there to read its extra fields. Ids not listed fall to the plain
			// add_account_screen.
			switch (mProvider.getUniqueProviderId())
			{
			case 105:
			case 106:
				myFragmentView = inflater.inflate(R.layout.add_account_pop3_screen, container, false);
				break;
			case 140:
				myFragmentView = inflater.inflate(R.layout.add_account_idrive_screen, container, false);
				break;
			case 142:
				myFragmentView = inflater.inflate(R.layout.add_account_sharefile_screen, container, false);
				break;
			case 149:
			case 164:
			case 156:
			case 157:
				myFragmentView = inflater.inflate(R.layout.add_account_webdav_screen, container, false);
				// The field is kept so setHints and addAccount can use it without looking it up
				// again.
				webdavText = (EditText)citrix.android.view.View.findViewById(myFragmentView, R.id.add_account_WebdavUrl);
				setHints();
				break;
				
			case 150:
				myFragmentView = inflater.inflate(R.layout.add_account_sharepoint_screen, container, false);
				EditText shpUrl=(EditText)citrix.android.view.View.findViewById(myFragmentView, R.id.add_account_SharepointUrl);
				// A non-empty service URL from the provider is copied into the field and the field
				// is hidden. The user never types it, but addAccount still reads it from the
				// hidden view, so the URL check there passes.
				if(!"".equals(mProvider.getServiceURL()))
				{
					shpUrl.setVisibility(android.view.View.GONE);
					shpUrl.setText(mProvider.getServiceURL());
				}				
				break;
			case 146:
				myFragmentView = inflater.inflate(R.layout.add_account_ftp_screen, container, false);
				EditText ftpUrl=(EditText)citrix.android.view.View.findViewById(myFragmentView, R.id.add_account_FtpUrl);
				if(!"".equals(mProvider.getServiceURL()))
				{
					ftpUrl.setVisibility(android.view.View.GONE);
					ftpUrl.setText(mProvider.getServiceURL());
				}				
				break;
			default:
				myFragmentView = inflater.inflate(R.layout.add_account_screen, container, false);
				break;
			}
		}
		
		
		
		
		TextView title = (TextView) citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_title);
		// The header string is formatted with the provider's display name, which also prefills the
		// editable display-name field below.
		title.setText(getString(R.string.add_account_header, mProvider.getDisplayName()));

		EditText displayNameEdit = (EditText)citrix.android.view.View.findViewById(myFragmentView,
				R.id.txtDisplayName);		
		displayNameEdit.setText(mProvider.getDisplayName());	
		
		// Id 106 shares the pop3 layout with 105 but gets different defaults: the url and port
		// fields are prefilled from the IMAP string resources.
		if(mProvider.getUniqueProviderId()==106)
		{
			EditText pop3Edit=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_POPUrl);
			pop3Edit.setText(R.string.add_account_IMAPUrl);
			pop3Edit=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_POP_port);
			pop3Edit.setText(R.string.add_account_IMAP_defaultport);
		}
		
		Button okButton = (Button) citrix.android.view.View.findViewById(myFragmentView,
				R.id.btnAddAccount);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{				
				addAccount();
			}
		});

		return myFragmentView;
	}

	/**
	 * Validates in a fixed order and stops at the first failure with a toast. On success it
	 * forwards the params and does not close or change the view itself.
	 */
	private void addAccount()
	{
		EditText displayNameEdit = (EditText)citrix.android.view.View.findViewById(myFragmentView,
				R.id.txtDisplayName);
		String displayName = displayNameEdit.getText().toString();

		EditText userNameEdit = (EditText)citrix.android.view.View.findViewById(myFragmentView,
				R.id.txtUserName);
		String userName = userNameEdit.getText().toString();

		EditText passwordEdit = (EditText)citrix.android.view.View.findViewById(myFragmentView,
				R.id.txtPassword);
		String password = passwordEdit.getText().toString();

		EditText confirmPasswordEdit = (EditText)citrix.android.view.View.findViewById(myFragmentView,
				R.id.txtConfirmPassword);
		String confirmPassword = confirmPasswordEdit.getText().toString();
		
		

		// The four shared fields are not trimmed here, so a single space counts as filled. The
		// per-provider URL and port fields below are trimmed.
		if (displayName.length() == 0 || userName.length() == 0
				|| password.length() == 0 || confirmPassword.length() == 0)
		{
			Toast.makeText(getActivity(), R.string.all_fields_are_requied,
					Toast.LENGTH_SHORT).show();
		
		}
		else if (!password.equals(confirmPassword))
		{
			Toast.makeText(getActivity(), R.string.add_account_match,
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Every provider-specific value starts as null and stays null for ids that have no
			// case in the switch, so the params always carry the full set of arguments.
			String privateKey=null;
			String domain=null;
			String FtpUrl=null;
			String pop_imapUrl=null;
			String smtpUrl=null;
			String pop_imapPort=null;
			String smtpPort=null;
			String WebdavUrl=null;
			String SharepointUrl=null;
			int providerId= mProvider.getUniqueProviderId();
			switch (providerId)
			{
			case 140:				
				EditText privateKeyText=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_private_key);
				privateKey=privateKeyText.getText().toString();
				break;
				
			case 142:
				EditText domainText=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_domain);
				domain=domainText.getText().toString().trim();
				// The domain is trimmed before the check, so a domain of only spaces is rejected.
				if(domain.length()==0)
				{
					Toast.makeText(getActivity(), R.string.add_account_domain_missing, Toast.LENGTH_SHORT).show();
					return;
				}
				break;
				
			case 149:
			case 164:
			case 156:
			case 157:
				// Reads the field found in onCreateView. If setHints hid it, this is the
				// provider's preset URL.
				WebdavUrl=webdavText.getText().toString().trim();
				if(WebdavUrl.length()==0)
				{
					Toast.makeText(getActivity(), R.string.add_account_WebdavUrl_missing, Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				break;
				
			case 150:
				EditText SharepointText=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_SharepointUrl);
				SharepointUrl=SharepointText.getText().toString().trim();
				if(SharepointUrl.length()==0)
				{
					Toast.makeText(getActivity(), R.string.add_account_SharepointUrl_missing, Toast.LENGTH_SHORT).show();
					return;
				}
				break;

			case 146:
				EditText FtpText=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_FtpUrl);
				FtpUrl=FtpText.getText().toString().trim();
				if(FtpUrl.length()==0)
				{
					Toast.makeText(getActivity(), R.string.add_account_FtpUrl_missing, Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			// Both ids run the same four checks in order: mail url, mail port, SMTP url, SMTP
			// port. Only the toast text for the first two depends on the id.
			case 105:			
			case 106:
				EditText pop3Text=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_POPUrl);
				pop_imapUrl=pop3Text.getText().toString().trim();
				if(pop_imapUrl.length()==0)
				{
					if(providerId==106)
						Toast.makeText(getActivity(), R.string.add_account_IMAPUrl_missing, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getActivity(), R.string.add_account_POPUrl_missing, Toast.LENGTH_SHORT).show();
					return;
				}
				pop3Text=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_POP_port);
				pop_imapPort=pop3Text.getText().toString().trim();
				// Ports are checked only for being non-empty after trim. They are kept as strings,
				// so a non-numeric value passes.
				if(pop_imapPort.length()==0)
				{
					if(providerId==106)
						Toast.makeText(getActivity(), R.string.add_account_IMAP_PORT_missing, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getActivity(), R.string.add_account_POP3_PORT_missing, Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				
				EditText smtpText=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_SMTPUrl);
				smtpUrl=smtpText.getText().toString().trim();
				if(smtpUrl.length()==0)
				{
					Toast.makeText(getActivity(), R.string.add_account_SMTPUrl_missing, Toast.LENGTH_SHORT).show();
					return;
				}				
				EditText smtp_portText=(EditText)citrix.android.view.View.findViewById(myFragmentView,R.id.add_account_SMTP_port);
				smtpPort=smtp_portText.getText().toString().trim();
				if(smtpPort.length()==0)
				{
					Toast.makeText(getActivity(), R.string.add_account_SMTP_PORT_missing, Toast.LENGTH_SHORT).show();
					return;
				}				
				
				break;
			}
			

			// AddProviderParams is an inner class of ValtarenNetworkManager, so it is created
			// through the shared instance. The provider id and auth type are converted to strings.
			ValtarenNetworkManager.AddProviderParams params=ValtarenNetworkManager.getInstanceSharedManager().new AddProviderParams(
					displayName, userName, password, confirmPassword,
					String.valueOf(mProvider.getId()),String.valueOf(mProvider.getAuthType()), privateKey,domain,
					WebdavUrl,SharepointUrl,FtpUrl,pop_imapUrl,smtpUrl,pop_imapPort,smtpPort,mProvider.getName());
			
			
			
			// Without a delegate the validated params are dropped and nothing visible happens.
			if(mProviderParamsDelegate!=null)
			{
				mProviderParamsDelegate.onParamsGet(params);
			}
		}
	}
	
	
	/**
	 * Called only right after webdavText is assigned, because it needs both that field and
	 * mProvider.
	 */
	private void setHints()
	{
		// With no preset URL the field stays visible and gets an id-specific hint. Any other id in
		// this group gets no hint. With a preset URL the field is filled and hidden instead.
		if("".equals(mProvider.getServiceURL()))
		{
			switch (mProvider.getUniqueProviderId())
			{
			case 149:
			case 164:
				webdavText.setHint(R.string.add_account_WebdavUrl_hint);
				break;
			case 156:
				webdavText.setHint(R.string.add_account_SAMBA);
				break;
			case 157:
				webdavText.setHint(R.string.add_account_NFS);
				break;
			
			}
		}
		else
		{			
			webdavText.setText( mProvider.getServiceURL());
			webdavText.setVisibility(android.view.View.GONE);
		}			
	}
}
