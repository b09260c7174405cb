/*
 * Saves and reloads lists of documents, accounts and providers by Java-serializing each whole list
 * into its own private file with a fixed name. Every public save or load goes through the
 * synchronized saveObject or loadObject, so on one instance those file accesses run one at a time.
 * A load gives null when the file is missing or cannot be read, because the exceptions are printed
 * and not rethrown. The exists checks let callers test for a saved list without deserializing it.
 */
package core.primadesk.com.utils;

import citrix.android.content.Context;
import citrix.android.util.Log;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.models.Document;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.provider.Provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Serialization manager
 */

public class SerializeDataManager {
	/**
	 * Created on the first getInstanceManager call and returned by every later call.
	 */
	private static SerializeDataManager mSerializeManager = null;
	/**
	 * Each list has its own file, and a load or exists check finds the saved data only if it uses
	 * the same constant as the matching save.
	 */
	private static final String ALL_PROVIDERS_LIST_FILE_NAME = "all_providers_list_data";
	private static final String DOCUMENT_ACCOUNT_PROVIDERS_LIST_FILE_NAME = "document_account_providers_list_data";
	private static final String USERS_ACCOUNTS_LIST_FILE_NAME = "user_accounts_list_data";
	private static final String USERS_RECENT_DOCUMENTS_LIST_FILE_NAME = "user_recent_documents_list_data";
	private static final String USERS_FAVORITE_DOCUMENTS_LIST_FILE_NAME = "user_FAVORITE_documents_list_data";

	public static SerializeDataManager getInstanceManager() {
		if (mSerializeManager == null) {
			mSerializeManager = new SerializeDataManager();
		}
		return mSerializeManager;
	}
	
	public void saveRecentsDocuments(ArrayList<Document> documentAccounts) {
		saveObject(USERS_RECENT_DOCUMENTS_LIST_FILE_NAME, documentAccounts);
	}

	public ArrayList<Document> loadRecentDocuments() {
		// The cast checks only that the object is an ArrayList, not its element type, so a file
		// holding other elements fails later, when an element is used.
		return (ArrayList<Document>) loadObject(USERS_RECENT_DOCUMENTS_LIST_FILE_NAME);
	}
	
	public void saveFavoriteDocuments(ArrayList<Document> documentAccounts) {
		saveObject(USERS_FAVORITE_DOCUMENTS_LIST_FILE_NAME, documentAccounts);
	}

	public ArrayList<Document> loadFavoriteDocuments() {
		return (ArrayList<Document>) loadObject(USERS_FAVORITE_DOCUMENTS_LIST_FILE_NAME);
	}

	public void saveUsersAccounts(ArrayList<DocumentAccount> documentAccounts) {
		saveObject(USERS_ACCOUNTS_LIST_FILE_NAME, documentAccounts);
	}

	public ArrayList<DocumentAccount> loadUsersAccountsList() {
		return (ArrayList<DocumentAccount>) loadObject(USERS_ACCOUNTS_LIST_FILE_NAME);
	}

	public void saveDocumentAccountsList(
			ArrayList<DocumentAccount> docAccList) {
		saveObject(DOCUMENT_ACCOUNT_PROVIDERS_LIST_FILE_NAME, docAccList);
	}

	public ArrayList<DocumentAccount> loadDocumentAccountsList() {
		return (ArrayList<DocumentAccount>) loadObject(DOCUMENT_ACCOUNT_PROVIDERS_LIST_FILE_NAME);
	}

	/**
	 * Looks for the file name that saveDocumentAccountsList writes, under the files directory of
	 * the application context.
	 */
	public boolean isDocumentAccountsListDataExists() {
		File file = new File(
				Context.getFilesDir(ValtarenCoreApplication
						.getAppContext()),
				DOCUMENT_ACCOUNT_PROVIDERS_LIST_FILE_NAME);
		return file.exists();
	}

	public void saveProvidersList(ArrayList<Provider> provList) {
		saveObject(ALL_PROVIDERS_LIST_FILE_NAME, provList);
	}

	public ArrayList<Provider> loadProvidersList() {
		return (ArrayList<Provider>) loadObject(ALL_PROVIDERS_LIST_FILE_NAME);
	}
	
	/**
	 * Keeps only DOCUMENT providers, in their saved order. For example, saved [A DOCUMENT, B of
	 * another type] gives [A]. Null, rather than an empty list, means the providers file could not
	 * be loaded; an empty list means it loaded but nothing matched.
	 */
	public ArrayList<Provider> loadDocumentProvidersList() {
		ArrayList<Provider> docproviders = new ArrayList<Provider>();
		ArrayList<Provider> tmp = (ArrayList<Provider>) loadObject(ALL_PROVIDERS_LIST_FILE_NAME);
		if (tmp != null) {
			for (Provider provider : tmp) {
				if (provider.getType() == Provider.ProvirerType.DOCUMENT) {
					docproviders.add(provider);
				}
			}
		} else {
			docproviders = null;
		}
		return docproviders;
	}

	public boolean isProvidersListDataExists() {
		File file = new File(
				Context.getFilesDir(ValtarenCoreApplication
						.getAppContext()), ALL_PROVIDERS_LIST_FILE_NAME);
		return file.exists();
	}
	
	
	private void deleteDataFile(String fileName) {
		File file = new File(
				Context.getFilesDir(ValtarenCoreApplication.getAppContext()),
				fileName);
		if (file.exists() && !file.delete()) {
			deleteDataFile(fileName);
		}
	}

	/**
	 * In the serialization file.
	 * 
	 * @param fileName
	 *            the file name
	 * @param object
	 *            the object
	 */

	private synchronized void saveObject(String fileName, Object object) {
		Log.e("", "");
		// MODE_PRIVATE replaces the file's contents, so each save overwrites the whole stored
		// list. Both streams close in reverse order when the block exits. Any exception, such as a
		// non-serializable element, is only printed, and the caller is not told.
		try (FileOutputStream fileOutStream = Context.openFileOutput(
					ValtarenCoreApplication.getAppContext(), fileName,
					android.content.Context.MODE_PRIVATE);
			ObjectOutputStream objectOutStream = new ObjectOutputStream(
					fileOutStream)) {
			objectOutStream.writeObject(object);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Load the serialized file.
	 * 
	 * @param fileName
	 *            the file name
	 * @return The object
	 */
	private synchronized Object loadObject(String fileName) {
		// Stays null when the file is missing, empty or unreadable, and that null goes back to
		// every load method.
		Object object = null;
		try (FileInputStream fileInStream = Context.openFileInput(
					ValtarenCoreApplication.getAppContext(), fileName);
			ObjectInputStream objectInStream = new ObjectInputStream(
					fileInStream)) {
			// Reads exactly one object, matching the single writeObject in saveObject.
			object = objectInStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

}
