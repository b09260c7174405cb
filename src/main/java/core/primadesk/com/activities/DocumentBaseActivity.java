/*
 * Shows a context menu for a document and runs the chosen action: open or edit the file in another
 * app, download it to a save folder, rename it, queue a local file for upload, or pass the
 * document to a separate receiver app. showFileContextMenu picks the shared, local or server menu,
 * and server and shared actions download through the shared ValtarenNetworkManager before starting
 * an app chooser. The menus and ctx_onActivityResult share state through currentFile,
 * currentDocument, the size and date snapshot and isLocal. Request code 1 deletes a viewed
 * temporary copy, and request code 2 compares an edited file with the snapshot and offers to
 * upload it. Uploads and renames call the registered ShoudUpdateFragment when they succeed.
 */
package core.primadesk.com.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import citrix.android.content.ContentResolver;
import citrix.android.content.pm.PackageManager;

import core.primadesk.com.R;
import core.primadesk.com.fragments.BaseFragment;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.provider.Provider;
import core.primadesk.com.user.Credentials;
import core.primadesk.com.utils.CopyPasteManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity offering context menus to open, edit, download, upload and
 * rename documents.
 */
public class DocumentBaseActivity extends BaseActivity implements BaseFragment.GetDataFromActivity {

	/**
	 * Callback a fragment registers so it can reload its listing after an upload or rename
	 * succeeds.
	 */
	public interface ShoudUpdateFragment{
		public void shouldUpdate();
	}
	/**
	 * Only one listener is held, so a later setter call replaces the earlier one; null turns
	 * refresh off, because both callers check for null.
	 */
	private ShoudUpdateFragment mShoudUpdateFragment;
	public void setmShoudUpdateFragment(ShoudUpdateFragment mShoudUpdateFragment){
		this.mShoudUpdateFragment = mShoudUpdateFragment;
	};
	
	/**
	 * The temporary or local file last handed to a viewer or editor; the result handler deletes it
	 * (code 1) or checks it for changes (code 2).
	 */
	File currentFile;
	/**
	 * The server document that an edited file is uploaded back to; it is null after a local edit,
	 * so the result handler shows no save prompt then.
	 */
	Document currentDocument;
	/**
	 * Size and modification time recorded just before the editor starts; any difference afterwards
	 * counts as a change.
	 */
	private long documentOldSize;
	private long documentOldDate;

	/**
	 * Set from the document passed to showFileContextMenu and read later by the result handler and
	 * the upload callback, so it describes the most recent menu.
	 */
	private boolean isLocal = false;

	/**
	 * Checks for shared items first, so a shared document gets the read-only menu even when it is
	 * local.
	 */
	public void showFileContextMenu(Document document, String mCrumb, Activity activity){

		// Set before any menu action runs, so later cleanup knows whether the file is the user's
		// own copy or a temporary download.
		isLocal = document.isLocal();
		// 165 and 167 mark shared items, which can only be opened or downloaded
		if(document.getmParentId()==165 || document.getmParentId()==167 ||
				( document.getUniqueProviderId()==167)
						|| document.getUniqueProviderId()==165 ){
			showChoosenMenuForSharedFiles(document, mCrumb, activity);
		}else if(document.isLocal()){
			showChoosenMenuForLocalFiles(document, activity);
		} else {
			showChoosenMenuForUploadFiles(document, mCrumb, activity);
		}
    }

    /**
     * Copies the stream behind a content URI into destinationFile, creating its parent folders and
     * the file first, and returns that file; any exception is printed and gives null, so callers
     * must check.
     */
    public File wrightUriToFile(Uri uri, File destinationFile){
        try (InputStream input = ContentResolver.openInputStream(citrix.android.app.Activity.getContentResolver(this), uri)) {
			destinationFile.getParentFile().mkdirs();
			destinationFile.createNewFile();
            try (FileOutputStream out = new FileOutputStream(destinationFile)) {
                // Copies in 1 KB chunks, and read returns -1 at the end of the stream, which ends
                // the loop; a 2500-byte stream takes reads of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int byteCount=0;
                while((byteCount = input.read(buffer)) >0){
                    out.write(buffer, 0, byteCount);
                }
            }
            // Both streams are already closed by try-with-resources when the caller gets the file.
            return destinationFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void ctx_onActivityResult(int requestCode, int resultCode,
            Intent data) {
    	// Request codes match those the menus pass to startActivityForResult: 1 after viewing, 2
    	// after editing; resultCode is not checked, so a cancelled editor goes through the same
    	// path.
    	switch( requestCode ) {
    	case 1:
    		// Downloaded temporary copies are removed after viewing; local files are kept.
    		if(currentFile != null && !isLocal) {
    			currentFile.delete();
    		}
    		break;
    	case 2:
    		// Both fields must be set, and after a local edit currentDocument is null, so nothing
    		// happens here.
    		if(currentFile != null && currentDocument != null) {
                // Starts from the file that was handed out, because an editor that returns a URI
                // may point to another copy.
                File newFile=currentFile;
                if(data!=null) {
                    Uri link = data.getData();
                    if(link!=null) {
                       // A content URI is copied over currentFile; a file URI is used only when it
                       // resolves to the same path as currentFile; any other URI is ignored.
                       if("content".equals(link.getScheme())) newFile=wrightUriToFile(link, currentFile);
                       else if("file".equals(link.getScheme()) && link.getPath()!=null
                               && isSameFile(new File(link.getPath()), currentFile)) newFile=new File(link.getPath());
                    }
                }
                // The file counts as changed when its size or modification time differs from the
                // snapshot: 2048 bytes before and 2300 after shows the prompt, and equal size and
                // time show nothing. A null from a failed copy skips the prompt too.
                if(newFile!=null && (documentOldSize!=newFile.length() || documentOldDate!=newFile.lastModified())) {
                    currentFile=newFile;
                    new AlertDialog.Builder(this)
                    .setTitle(citrix.android.app.Activity.getResources(this).getString(R.string.document) + " " + currentDocument.getName() + " "
                                            + citrix.android.app.Activity.getResources(this).getString(R.string.document_changed))
                        .setMessage(citrix.android.app.Activity.getResources(this).getString(R.string.document_save))
                        .setPositiveButton(citrix.android.app.Activity.getResources(this).getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads both fields when the button is tapped; uploadFileToServer
                                // deletes the file afterwards unless isLocal is set.
                                uploadFileToServer(currentFile, currentDocument);
                            }
                        })
                        .setNegativeButton(citrix.android.app.Activity.getResources(this).getString(R.string.no), new DialogInterface.OnClickListener() {
                            // Declining keeps the edited copy on disk and sends nothing.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                       .show();
                }
    		}
    		break;
    	default:
    		super.ctx_onActivityResult(requestCode,resultCode,data);
    		break;
    	}
    }

	/**
	 * Compares canonical paths, so symbolic links and ".." segments resolve to the same file; if
	 * resolving fails, the files count as different.
	 */
	private static boolean isSameFile(File a, File b) {
		try {
			return a.getCanonicalFile().equals(b.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Menu for server files; the switch index matches the order items are added: open, download,
	 * edit, rename and, when present, the receiver entry.
	 */
	public void showChoosenMenuForUploadFiles(Document document, String mCrumb,
			Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		List<String> listItems = new ArrayList<String>();
		listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.open));
		listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.download));
		listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.edit));
		listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.rename));
		// The fifth item is added only when the receiver package is installed, so case 4 below can
		// only be reached then.
		if(isCitrixReciverInstalled()){
			listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.edit_with_xenapp));
		}
		CharSequence[] actions = listItems
				.toArray(new CharSequence[listItems.size()]);
		final Document document_final = document;
		final String mCrumb_final = mCrumb;
		final Activity activity_final = activity;
		builder.setTitle(document_final.getName());
		builder.setItems(actions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case(0):
					// Probes with a MIME type and no data to see whether any app can view this
					// type before spending a download.
					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
					myIntent.setType(document_final.getMimeType());
					List<ResolveInfo> resInfo = PackageManager.queryIntentActivities(citrix.android.app.Activity.getPackageManager(activity_final), myIntent, 0);
					if(resInfo.size()>0){
						showProgressDialog(null);
						// The file is downloaded into the temporary folder under the current crumb
						// path, and the result object is the downloaded File.
						ValtarenNetworkManager.getInstanceSharedManager().downloadDocument(document_final,ValtarenNetworkManager.TEMP_DOCUMENT_FOLDER+"/"+mCrumb_final, new ResponseListener(activity_final){

							@Override
							public void onResponse(NetworkManager.NetworkResult response) {
								dismissProgressDialog();
								if (response.isSucces()) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									// Stored so request code 1 can delete this temporary copy when
									// the viewer returns.
									currentFile=((File)response.getResultObj());
									Uri uri = Uri.fromFile(currentFile);
									intent.setDataAndType(uri, document_final.getMimeType());
									Intent chooserIntent = Intent.createChooser(intent, citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.choose_an_application_to_open_with));
									activity.startActivityForResult(chooserIntent, 1);
								} else {
									Toast.makeText(activity_final,
										response.getErrorMessage(),
										Toast.LENGTH_SHORT).show();
							   }
							}});
					}else{
						Toast.makeText(activity_final,
								citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.no_application_is_available_to_view) + document_final.getName(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case (1):
					showProgressDialog(null);
					// Saves to the save folder without setting currentFile, so the result handler
					// never deletes this copy.
					ValtarenNetworkManager.getInstanceSharedManager().downloadDocument(document_final,ValtarenNetworkManager.SAVE_DOCUMENT_FOLDER+"/"+mCrumb_final, new ResponseListener(activity_final){

							@Override
							public void onResponse(NetworkManager.NetworkResult response) {
								dismissProgressDialog();
								if (response.isSucces()) {
									Toast.makeText(activity_final,
											"Document " + document_final.getName() + " saved to SD",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(activity_final,
											response.getErrorMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}});
					break;
				case (2):
					Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW);
					mIntent.setType(document_final.getMimeType());
					List<ResolveInfo> rInfo = PackageManager.queryIntentActivities(citrix.android.app.Activity.getPackageManager(activity_final), mIntent, 0);
					if(rInfo.size()>0){
						showProgressDialog(null);
						// Set when the item is tapped, before the download, so the result handler
						// knows which server document takes the edited file.
						currentDocument = document_final;
						ValtarenNetworkManager.getInstanceSharedManager().downloadDocument(document_final,ValtarenNetworkManager.TEMP_DOCUMENT_FOLDER+"/"+mCrumb_final, new ResponseListener(activity_final){

							@Override
							public void onResponse(NetworkManager.NetworkResult response) {
								dismissProgressDialog();
								if (response.isSucces()) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									currentFile=((File)response.getResultObj());
									// Snapshot taken right after the download and before the
									// editor runs, so only changes made in the editor show up.
									documentOldSize=currentFile.length();
									documentOldDate=currentFile.lastModified();
									Uri uri = Uri.fromFile(currentFile);
									intent.setDataAndType(uri, document_final.getMimeType());
									Intent chooserIntent = Intent.createChooser(intent, citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.choose_an_application_to_edit_with));
									// Request code 2 sends the return to the change check in
									// ctx_onActivityResult.
									activity.startActivityForResult(chooserIntent, 2);
								} else {
									Toast.makeText(activity_final,
										response.getErrorMessage(),
										Toast.LENGTH_SHORT).show();
							   }
							}});
					}else{
						Toast.makeText(activity_final,
								citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.no_application_is_available_to_edit) + document_final.getName(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case (3):
					showRenameDialog(document_final);
					break;
				case (4):

					// The receiver URI is the document's base URI followed by the URL-encoded
					// string "path$name$JSESSIONID%3Dcookie"; encoding turns each '$' into %24 and
					// the literal %3D into %253D.
					String temp=document.getXenAppURI();
					final String s = ValtarenNetworkManager.getInstanceSharedManager().getFullUserFullPathToFile(document)+"$"+document.getName()+"$JSESSIONID%3D"+Credentials.getCurrentCookie(DocumentBaseActivity.this);
					try {
						 String cmdparam = URLEncoder.encode(s, "UTF-8");
						 temp+=cmdparam;
					} catch (UnsupportedEncodingException e) {
						// If encoding fails, the toast is shown and temp keeps only the base URI.
						Toast.makeText(activity_final, R.string.problems_encoding, Toast.LENGTH_LONG).show();
					}
					Intent XenAppIntent = new Intent(android.content.Intent.ACTION_VIEW);
					XenAppIntent.setData(Uri.parse(temp));

					citrix.android.app.Activity.startActivity(DocumentBaseActivity.this, XenAppIntent);

					break;
				}
			}
		});
		builder.show();
	}
	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, so reaching the next
	 * line means it is installed.
	 */
	private boolean isCitrixReciverInstalled(){
		android.content.pm.PackageManager pm=citrix.android.app.Activity.getPackageManager(this);
		boolean app_installed = false;
		try {
			PackageManager.getPackageInfo(pm, "com.pelvaro.Receiver", android.content.pm.PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Menu for files on the device: open, edit and upload, with no download or rename items.
	 */
	public void showChoosenMenuForLocalFiles(Document document, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		List<String> listItems = new ArrayList<String>();

		listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.open));
		listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.edit));
		listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.upload));

		CharSequence[] actions = listItems
				.toArray(new CharSequence[listItems.size()]);
		final Document document_final = document;
		final Activity activity_final = activity;
		builder.setTitle(document_final.getName());
		builder.setItems(actions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case (0): {
					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
					myIntent.setType(document_final.getMimeType());
					List<ResolveInfo> resInfo = PackageManager.queryIntentActivities(citrix.android.app.Activity.getPackageManager(activity_final), myIntent, 0);
					if(resInfo.size()>0){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The file is opened in place from its full path; isLocal is true here, so
						// the result handler keeps it.
						currentFile = new File(document_final.getFullPath());
						Uri uri = Uri.fromFile(currentFile);

						intent.setDataAndType(uri, document_final.getMimeType());
						Intent chooserIntent = Intent.createChooser(intent, citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.choose_an_application_to_open_with));
						activity.startActivityForResult(chooserIntent, 1);
					}else{
						Toast.makeText(activity_final,
								citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.no_application_is_available_to_view) + document_final.getName(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case (1): {

					Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW);
					mIntent.setType(document_final.getMimeType());
					List<ResolveInfo> rInfo = PackageManager.queryIntentActivities(citrix.android.app.Activity.getPackageManager(activity_final), mIntent, 0);
					if(rInfo.size()>0){
						Intent intent = new Intent(Intent.ACTION_VIEW);

						// The local file is edited in place; no server document takes the change.
						currentDocument = null;
						currentFile = new File(document_final.getFullPath());
						documentOldSize=currentFile.length();
						documentOldDate=currentFile.lastModified();
						Uri uri = Uri.fromFile(currentFile);

						intent.setDataAndType(uri, document_final.getMimeType());
						Intent chooserIntent = Intent.createChooser(intent, citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.choose_an_application_to_edit_with));
						activity.startActivityForResult(chooserIntent, 2);
					}else{
						Toast.makeText(activity_final,
								citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.no_application_is_available_to_edit) + document_final.getName(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Upload sends nothing yet: it places this document in CopyPasteManager as the
				// only copied document and refreshes the action bar; currentDocument is used by
				// the result handler only with request code 2.
				case (2):
					currentDocument = document_final;

					ArrayList<Document> docs = new ArrayList<Document>();
					docs.add(document_final);

					CopyPasteManager.getInstanceSharedManager().setCopiedDocuments(docs);
					updateBottomActionBar();
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Empty hook called after a local file is queued for upload; a subclass can override it to
	 * refresh its own action bar.
	 */
	protected void updateBottomActionBar() {

	}

	/**
	 * Uploads path as the new content of document behind a progress dialog; on success it deletes
	 * path unless isLocal is set and notifies the listener; on failure it shows the error and
	 * keeps the file.
	 */
	public void uploadFileToServer(final File path, final Document document){
		showProgressDialog(null);
		ValtarenNetworkManager.getInstanceSharedManager().uploadDocument(path, document, new ResponseListener(DocumentBaseActivity.this){

			@Override
			public void onResponse(NetworkManager.NetworkResult response) {
				dismissProgressDialog();
				if (response.isSucces()) {
					if(!isLocal){
						// isLocal comes from the most recent menu; files on the device are never
						// removed here.
						path.delete();
					}
					if(mShoudUpdateFragment != null){
						mShoudUpdateFragment.shouldUpdate();
					}

					Toast.makeText(DocumentBaseActivity.this,
							"Document " + document.getName() + " uploaded to server",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DocumentBaseActivity.this,
							response.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
			   }
			}});
	}

	/**
	 * Read-only menu for shared items: open and download work as in the server menu, with no edit
	 * or rename.
	 */
	public void showChoosenMenuForSharedFiles(Document document, String mCrumb, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		List<String> listItems = new ArrayList<String>();
		listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.open));
		listItems.add(citrix.android.app.Activity.getResources(this).getString(R.string.download));

		CharSequence[] actions = listItems
				.toArray(new CharSequence[listItems.size()]);
		final Document document_final = document;
		final String mCrumb_final = mCrumb;
		final Activity activity_final = activity;
		builder.setTitle(document_final.getName());
		builder.setItems(actions, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case (0):
					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
					myIntent.setType(document_final.getMimeType());
					List<ResolveInfo> resInfo = PackageManager.queryIntentActivities(citrix.android.app.Activity.getPackageManager(activity_final), myIntent, 0);
					if(resInfo.size()>0){
						showProgressDialog(null);
						// Like the server open action, the temporary copy is recorded in
						// currentFile so request code 1 deletes it afterwards.
						ValtarenNetworkManager.getInstanceSharedManager().downloadDocument(document_final,ValtarenNetworkManager.TEMP_DOCUMENT_FOLDER+"/"+mCrumb_final, new ResponseListener(activity_final){

							@Override
							public void onResponse(NetworkManager.NetworkResult response) {
								dismissProgressDialog();
								if (response.isSucces()) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									currentFile = ((File) (response.getResultObj()));
									Uri uri = Uri.fromFile(currentFile);
									intent.setDataAndType(uri, document_final.getMimeType());
									Intent chooserIntent = Intent.createChooser(intent, citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.choose_an_application_to_open_with));
									activity.startActivityForResult(chooserIntent, 1);
								} else {
									Toast.makeText(activity_final,
										response.getErrorMessage(),
										Toast.LENGTH_SHORT).show();
							   }
							}});
					}else{
						Toast.makeText(activity_final,
								citrix.android.app.Activity.getResources(DocumentBaseActivity.this).getString(R.string.no_application_is_available_to_view) + document_final.getName(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case (1):
					showProgressDialog(null);
					ValtarenNetworkManager.getInstanceSharedManager().downloadDocument(document_final,ValtarenNetworkManager.SAVE_DOCUMENT_FOLDER+"/"+mCrumb_final, new ResponseListener(activity_final){

							@Override
							public void onResponse(NetworkManager.NetworkResult response) {
								dismissProgressDialog();
								if (response.isSucces()) {
									Toast.makeText(activity_final,
											"Document " + document_final.getName() + " saved to SD",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(activity_final,
											response.getErrorMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}});
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Reuses the create-folder strings for title, message and buttons. An empty name is rejected
	 * with a toast; a non-empty one goes to the server with no progress dialog, and success
	 * triggers a refresh.
	 */
	private void showRenameDialog(final Document document) {
		final Document document_final = document;
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.create_folder_dialog_title);
		alert.setMessage(R.string.create_folder_dialog_message);
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(R.string.create_folder_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if (value.length() > 0) {
					// Reads the text again instead of using value; it is the same string.
					ValtarenNetworkManager.getInstanceSharedManager().renameFile(input.getText().toString(),document_final,new ResponseListener(DocumentBaseActivity.this){

						@Override
						public void onResponse(NetworkManager.NetworkResult response) {
							if (response.isSucces()) {
								if(mShoudUpdateFragment != null){
									mShoudUpdateFragment.shouldUpdate();
								}
							} else {
								Toast.makeText(DocumentBaseActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
							}

						}});
				} else {
					Toast.makeText(DocumentBaseActivity.this, R.string.create_folder_dialog_name_error,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		alert.setNegativeButton(R.string.create_folder_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		alert.show();
	}


	/**
	 * Every GetDataFromActivity method returns null here, so callers get no provider, documents,
	 * URL, account or folder unless a subclass overrides them.
	 */
	@Override
	public Provider getProvider() {
		return null;
	}

	@Override
	public ArrayList<Document> getDocs() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public DocumentAccount getDocumentAccount() {
		return null;
	}

	@Override
	public Document getFolder() {
		return null;
	}

	/**
	 * Shares a local file through ACTION_SEND with a file URI; it does nothing when the MIME type
	 * is null or the file is missing, and shows a toast when no document is given.
	 */
	protected void doLocalShare(Document document) {
		if (document != null) {
			final Intent share = new Intent(Intent.ACTION_SEND);
			String mimeType = document.getMimeType();
			if (mimeType != null) {
				share.setType(mimeType);

				final File tmp = new File(document.getFullPath());
				if (tmp.exists()) {
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmp));
					citrix.android.app.Activity.startActivity(
							this,
							Intent.createChooser(share, citrix.android.app.Activity.getResources(this)
									.getString(R.string.documents_share)));
				}
			}
		} else {
			Toast.makeText(DocumentBaseActivity.this,
					R.string.please_select_one_file, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
