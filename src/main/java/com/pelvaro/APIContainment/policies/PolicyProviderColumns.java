/*
 * Constant names for a policy content provider: its authority, its policy and clipboard paths, the
 * column names for each policy and client value, and the dialog paths. The CONTENT_URI strings
 * join the authority and a path with "/" and have no scheme prefix.
 */
package com.pelvaro.APIContainment.policies;

/**
 * Description:
 * All the Policy related information and client interaction columns
 */
@SuppressWarnings("unused")
public class PolicyProviderColumns {
	// Policy Name Columns
	public static final String AUTHORITY = "com.pelvaro.MAM.Android.ManagedApp.ManagedAppInfoProvider";
	public static final String CLIPBOARD = "clipboard";
	/**
	 * Sub-paths under the clipboard path; for example, CLIPDATA is "clipboard/CLIPDATA".
	 */
	public static final String CLIPDATA = CLIPBOARD + "/CLIPDATA";
	public static final String CLIPTEXT = CLIPBOARD + "/CLIPTEXT";
	public static final String COLUMN_CLIPBOARD_BUNDLE= "CLIPBOARD_BUNDLE";
	public static final String COLUMN_CLIPDATA = "CLIPDATA";
	public static final String COLUMN_CLIPTEXT = "CLIPTEXT";
	public static final String COLUMN_NETWORK_LOCATION = "NetworkLocation";
	public static final String COLUMN_POLICY_AUDIO = "Microphone";
	public static final String COLUMN_POLICY_AUTH = "EnableVPNModeSwitch";
	public static final String COLUMN_POLICY_CAMERA = "Camera";
	/**
	 * PolicyManager passes some of the same strings, such as "CutAndCopy" and "DocumentExchange",
	 * as feature names to its notifications.
	 */
	public static final String COLUMN_POLICY_CUTCOPY = "CutAndCopy";
	public static final String COLUMN_POLICY_OPENIN = "DocumentExchange";
    public static final String COLUMN_POLICY_INBOUND_OPENIN = "InboundDocumentExchange";
	public static final String COLUMN_POLICY_LOCATION = "Location";
	public static final String COLUMN_POLICY_NETWORK_ACCESS_MODE = "PreferredVpnMode";
	public static final String COLUMN_POLICY_PASTE = "Paste";
	public static final String COLUMN_POLICY_SENSOR = "Sensor";
	public static final String COLUMN_POLICY_SMS = "Sms";
	public static final String COLUMN_POLICY_SNAPSHOT = "ScreenCapture";
	// Client Interface Column names
	public static final String COLUMN_CERTIFICATELABEL = "CertificateLabel";
	public static final String COLUMN_OPENIN_EXCLUSION_LIST = "OpenInExclusionList";
	public static final String COLUMN_SECURITY_GROUP = "SecurityGroup";
    public static final String COLUMN_POLICY_INBOUND_OPENIN_WHITELIST = "InboundDocumentExchangeWhitelist";

    public static final String POLICY_INFO = "policyinfo";
	public static final String SB_DIALOG = "NETWORKACCESS/SB";
	public static final String CONTAINMENTDIALOG = "CONTAINMENT/DIALOG";
	public static final String CONTAINMENTDIALOGBOX = "CONTAINMENT/DIALOGBOX";

	/**
	 * For example, CONTENT_URI_POLICY is the authority, then "/", then "policyinfo".
	 */
	public static final String CONTENT_URI_CLIPBOARD_CLIPDATA = AUTHORITY + "/" + CLIPDATA;
	public static final String CONTENT_URI_CLIPBOARD_CLIPTEXT = AUTHORITY + "/" + CLIPTEXT;
	public static final String CONTENT_URI_POLICY = AUTHORITY + "/" + POLICY_INFO;
}
