/*
 * Entry screen that takes in files from other apps, logs the user in automatically or through a
 * login fragment, and opens HomeActivity on its home screen after a login or registration.
 * handleIntent runs first in ctx_onCreate and turns VIEW and SEND intents into documents stored in
 * CopyPasteManager, which HomeActivity later reports to the user. Content uris are copied into a
 * temporary folder on external storage. File uris are used in place unless they point into this
 * app's private data folder.
 */
package com.valtaren.primadeskenterprise.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import citrix.android.app.Activity;
import citrix.android.content.ContentResolver;
import citrix.android.content.Context;
import citrix.android.content.pm.PackageManager;

import com.valtaren.primadeskenterprise.R;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.activities.BaseActivity;
import core.primadesk.com.fragments.CreateAccountFragment;
import core.primadesk.com.fragments.LoginFragment;
import core.primadesk.com.localfiles.SDFileService;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.user.UserMgr;
import core.primadesk.com.utils.CopyPasteManager;
import core.primadesk.com.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoginActivity extends BaseActivity implements LoginFragment.LoginResultListner,
		LoginFragment.RegisterRequerListener, CreateAccountFragment.RegisterResultListner {

	/**
	 * Preference key that is set to true after a manual login and set to false by logout in
	 * HomeActivity.
	 */
	public static final String WAS_LOGGED = "WAS_LOGGED";

	@Override
	protected void ctx_onCreate(Bundle savedInstanceState) {
		super.ctx_onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Runs on every creation, before any login starts, so shared files are captured before
		// HomeActivity is opened.
		handleIntent(getIntent());

		// Auto-login needs stored credentials and the AUTOLOGIN preference, which counts as on
		// when it was never set; a failed login leaves the login fragment showing.
		SharedPreferences settings = citrix.android.content.Context
				.getSharedPreferences(ValtarenCoreApplication.getAppContext(),
						"ValtarenCore", android.content.Context.MODE_PRIVATE);

		// Check if is logged do automatic login
		if (UserMgr.getInstance().isLogged()
				&& settings.getBoolean("AUTOLOGIN", true))
			ValtarenNetworkManager.getInstanceSharedManager()
					.loginWithEmailPassword(
							UserMgr.getInstance().getCredentials()
									.getUserName(),
							UserMgr.getInstance().getCredentials().getPassword(),
							false, new ResponseListener(this) {
								@Override
								public void onResponse(NetworkManager.NetworkResult response) {
									// Content type 0 opens HomeActivity on its home fragment.
									if (response.isSucces())
										Activity
												.startActivity(
														LoginActivity.this,
														HomeActivity
																.getHomeActivity(
																		LoginActivity.this,
																		0));
								}

							});

		// Added only on a fresh start, because the fragment manager restores the fragment stack
		// after recreation.
		if (savedInstanceState == null) {
			LoginFragment loginFragment = new LoginFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, loginFragment)
					.commit();
		}

		Fragment currentFragment = getSupportFragmentManager()
				.findFragmentById(R.id.container);

		// A restored fragment is a new instance, so the listener that doRegister set has to be
		// attached again.
		if (currentFragment instanceof CreateAccountFragment)
			((CreateAccountFragment) currentFragment)
					.setRegisterResultListner(this);
	}

		
	@Override
	public void loginDoneWithSuccess(boolean success, String message) {
		if (success) {
			Toast.makeText(this, R.string.login_success, Toast.LENGTH_LONG)
					.show();

			SharedPreferences.Editor editor = citrix.android.content.Context
					.getSharedPreferences(
							ValtarenCoreApplication.getAppContext(),
							"ValtarenCore",
							android.content.Context.MODE_PRIVATE).edit();
			editor.putBoolean(WAS_LOGGED, true);
			editor.apply();

			Activity.startActivity(this, HomeActivity.getHomeActivity(this, 0));
		} else
			Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG)
					.show();
	}

	@Override
	public void doRegister() {

		CreateAccountFragment registerFragment = new CreateAccountFragment();
		registerFragment.setRegisterResultListner(this);
		// The fragment is added on top of the login fragment with a back stack entry, so back
		// returns to the login form.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, registerFragment).addToBackStack(null)
				.commit();
	}

	@Override
	public void registerDone() {
		Toast.makeText(this, R.string.registration_success, Toast.LENGTH_SHORT)
				.show();
		Activity.startActivity(this, HomeActivity.getHomeActivity(this, 0));
	}

	public void handleIntent(Intent intent) {

		// Gathers documents from both the VIEW and SEND branches; the stored copy list is replaced
		// only when at least one file was found.
		ArrayList<Document> filesToCopy = new ArrayList<Document>();

		// Intent from extern application
		if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_VIEW)) {
			Uri fileUploadUri = intent.getData();

			File fileToUpload = null;
			String scheme = fileUploadUri.getScheme();
			// A content uri is copied to a local file, while a file uri is used directly.
			if ("content".equals(scheme)) {
				fileToUpload = createFileFromContent(fileUploadUri);
				// open activity which can open this type
				if (fileToUpload == null) {
					// Clearing the component lets the intent resolve by action and data to every
					// app that can open it, not just this activity.
					intent.setComponent(null);
					intent.setExtrasClassLoader(null);
					List<Intent> targetedOpenIntents = new ArrayList<Intent>();
					List<ResolveInfo> resInfo = PackageManager.queryIntentActivities(
							Activity.getPackageManager(this), intent, 0);
					for (ResolveInfo resolveInfo : resInfo) {
						String packageName = resolveInfo.activityInfo.packageName;

						// Leaves this app out so that the chooser cannot send the file back here.
						if (!packageName.equals(Context.getPackageName(Activity.getApplicationContext(this))) ) {
							Intent targetedIntent = new Intent(intent);
							targetedIntent.setPackage(packageName);
							targetedOpenIntents.add(targetedIntent);
						}
					}
					if (targetedOpenIntents.size() > 0) {
						// The first target becomes the chooser's main intent and the rest become
						// initial intents; with three other apps, one is the main intent and two
						// are extras. This activity finishes whether or not any app was found.
						Intent chooserIntent = Intent.createChooser(
								targetedOpenIntents.remove(0), Activity.getResources(this).getString(
										R.string.select_application));
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								targetedOpenIntents
										.toArray(new Parcelable[] {}));
						Activity.startActivity(this, chooserIntent);
					}
					finish();

				}
			} else if ("file".equals(scheme) && !isPrivateFile(fileUploadUri)) {
				fileToUpload = new File(fileUploadUri.getPath());
			}

			if (fileToUpload != null)
				filesToCopy.add(SDFileService.createDocFromFile(fileToUpload));

		}

		// files shared from other applications
		if (intent.getAction() != null
				&& (intent.getAction().equals(Intent.ACTION_SEND) || intent
						.getAction().equals(Intent.ACTION_SEND_MULTIPLE))) {
			ArrayList<Uri> uris = new ArrayList<Uri>();

			// SEND carries one stream uri and SEND_MULTIPLE carries a list, from which entries
			// that are not Uri objects are skipped.
			if (intent.getAction().equals(Intent.ACTION_SEND)) {
				Uri tmp = ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));

				if (tmp != null)
					uris.add(tmp);
			} else {
				ArrayList<Parcelable> tmp = getIntent()
						.getParcelableArrayListExtra(
								Intent.EXTRA_STREAM);

				if (tmp != null && tmp.size() > 0) {
					for (Object uri : tmp) {
						if (uri instanceof Uri)
							uris.add((Uri) uri);
					}
				}
			}

			for (Uri uri : uris) {
				File tmp = null;
				// The same rules as for VIEW apply, but a failed copy only skips that uri instead
				// of offering other apps.
				if ("content".equals(uri.getScheme()))
					tmp = createFileFromContent(uri);

				if ("file".equals(uri.getScheme()) && !isPrivateFile(uri))
					tmp = new File(uri.getPath());

				if (tmp != null)
					filesToCopy.add(SDFileService.createDocFromFile(tmp));
			}
		}

		if (filesToCopy.size() > 0)
			CopyPasteManager.getInstanceSharedManager().setCopiedDocuments(
					filesToCopy);

	}

	/**
	 * Copies the data behind a uri into the temporary document folder on external storage and
	 * returns the new file, or null if the uri is null or opening or copying fails.
	 */
	public File createFileFromContent(Uri contentUri) {
		if (contentUri == null) {
			return null;
		}

		String name = getContentName(Activity.getContentResolver(this), contentUri);

		// Keeping only the last path element keeps a display name such as "../x/report.pdf" inside
		// the folder, because it becomes "report.pdf".
		if (name != null)
			name = new File(name).getName();

		// An empty name, ".", or ".." cannot name a file here, so the current time in milliseconds
		// followed by ".tmp" is used instead.
		if (name == null || name.length() == 0 || ".".equals(name)
				|| "..".equals(name))
			name = (Calendar.getInstance()).getTimeInMillis() + ".tmp";

		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath()
				+ ValtarenNetworkManager.TEMP_DOCUMENT_FOLDER);

		File file = new File(dir, name);
		// The input stream is opened before the folder and file are created, so a uri that cannot
		// be opened leaves nothing on disk; try-with-resources closes both streams.
		try (InputStream in = ContentResolver.openInputStream(
					Activity.getContentResolver(this), contentUri)) {
			dir.mkdirs();
			file.createNewFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				Utils.copyLarge(in, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null result makes handleIntent offer other apps for a VIEW intent, or skip that
			// uri for a shared one.
			return null;
		}
		return file;
	}

	/**
	 * True for a file uri whose real path lies in this app's private data folder.
	 */
	private boolean isPrivateFile(Uri uri) {
		try {
			// Canonical paths resolve symlinks and ".." segments, and the trailing separator stops
			// a sibling folder whose name begins with the data folder's name from matching.
			String data = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			return new File(uri.getPath()).getCanonicalPath().startsWith(data);
		} catch (IOException e) {
			// A path that cannot be resolved counts as private, so the file is not used.
			return true;
		}
	}

	/**
	 * Returns the display name of the uri, queried from the
	 * {@link android.content.ContentResolver}, or null if it can't be found.
	 */
	public static String getContentName(android.content.ContentResolver resolver, Uri uri) {
		try {
			// Only the first row of the result is read.
			Cursor cursor = ContentResolver.query(resolver, uri, new String[] { "_display_name" }, null, null, null);
			
			
			if (cursor != null) {
				// read the display name column
				cursor.moveToFirst();
				int nameIndex = cursor.getColumnIndex("_display_name");
				if (nameIndex >= 0) {
					String nameCursor = cursor.getString(nameIndex);
					cursor.close();
					return nameCursor;
				}
				cursor.close();
			} else {
				// fall back to the file name in the data column
				Cursor dataCursor = ContentResolver.query(resolver, uri, new String[] { "_data" }, null, null, null);
				
				// Used when the display-name query gives no cursor: the name is the part of the
				// stored path after its last slash, so "/storage/docs/a.pdf" gives "a.pdf", and a
				// path with no slash gives null.
				dataCursor.moveToFirst();
				int nameIndex = dataCursor.getColumnIndex("_data");
				if (nameIndex >= 0) {
					String nameCursor = dataCursor.getString(nameIndex);
					if (nameCursor != null && nameCursor.length() > 0) {
						int fileSeparator = nameCursor.lastIndexOf("/");
						if (fileSeparator != -1) {
							
							dataCursor.close();
							return nameCursor.substring(fileSeparator + 1, nameCursor.length());
						}
					}
				}
				
				dataCursor.close();
			}
		} catch (Exception e) {
			// Any failure during the queries ends in null, so createFileFromContent falls back to
			// a generated name.
			e.printStackTrace();
		}

		return null;
	}

}
