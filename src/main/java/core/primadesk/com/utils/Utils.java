/*
 * Static file and text helpers for the document features. They copy and delete document paths
 * recursively, pick a free "name(n).ext" file name, convert dates in one fixed 12-hour pattern,
 * and check email syntax and running services. The methods share no state except isLogStarted,
 * which makes the first writeToLogFile call of a process start a new external-storage log that
 * later calls append to.
 */
package core.primadesk.com.utils;

import android.app.ActivityManager;
import android.os.Environment;
import android.os.Looper;

import citrix.android.content.Context;
import citrix.android.util.Log;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.models.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public final class Utils {
	
	public static Boolean isValidEmail(String inputEmail) {
		
		// The whole string must match: 1 to 256 local-part characters, "@", a label that starts
		// with a letter or digit, then one or more ".label" parts. A name with no dot after the
		// "@" fails because the group needs at least one part. A null input throws from matcher.
		final Pattern EMAIL_ADDRESS_PATTERN = Pattern
				.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
						+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

		return  EMAIL_ADDRESS_PATTERN.matcher(inputEmail).matches();
	}
	/**
	 * Copy the selected documents
	 * 
	 * @param path
	 *            the part where the documents copied it to
	 * @param docs
	 *            the list of documents
	 * @return true if the copy finished.
	 */
	public static boolean CopySDFilesToSD(String path,
			ArrayList<Document> docs) {
		// Stays true for a null or empty list. It becomes false on the first IOException, which
		// also skips the remaining documents.
		boolean res=true;
		try {
			if (docs != null) {
				if (docs.size() > 0) {
					for (Document doc : docs) {
						// Each document goes to path + "/" + its name, so a folder document is
						// copied with everything below it.
						copyDirectory(new File(doc.getFullPath()), new File(path+"/"+doc.getName()));
					}
				}
			}
		} catch (IOException e) {
			res=false;
			e.printStackTrace();
		}
		return res;
	}
	

	public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
		// A copy onto itself returns early, because otherwise the file branch would delete the
		// source before reading it.
		if(sourceLocation.getPath().equals(targetLocation.getPath())){
			return;
		}	
		if (sourceLocation.isDirectory()) {
	        if (!targetLocation.exists()) {
	            if (  !targetLocation.mkdirs()  )  
	            {  
	                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());  
	            }
	        }
	
	        String[] children = sourceLocation.list();
	        for (String child : children) {
	            copyDirectory(new File(sourceLocation, child), new File(targetLocation, child));
	        }
	    } else {
	
	        // Any existing target file is removed before the new content is written.
	        if(targetLocation.exists()) targetLocation.delete();
	        
	        // Creates missing parent folders so that a single-file copy into a new nested location
	        // works.
	        File parent = targetLocation.getParentFile();  
	        if( (parent != null) && (parent.exists() == false))  
	        {  
	            if (  parent.mkdirs() == false  )  
	            {  
	                throw new IOException("Cannot create dir " + parent.getAbsolutePath());  
	            }
	        }
	        
	        try (InputStream in = new FileInputStream(sourceLocation);
	                OutputStream out = new FileOutputStream(targetLocation)) {
	            // Copy the bits from input stream to output stream
	            byte[] buf = new byte[1024];
	            int len;
	            // Copies in chunks of up to 1024 bytes until read returns no more bytes.
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        }
	    }
	}
	
	/**
	 * The result is only the last document's delete outcome, because each pass overwrites it. A
	 * null or empty list gives false.
	 */
	public static boolean deleteLocalFile(ArrayList<Document> documents) {
		boolean isDeleted = false;
		if (documents != null) {
			for (Document document : documents) {
				File file = new File(document.getFullPath());
				isDeleted = deleteFilesInDirectory(file);
			}
		}
		return isDeleted;
	}
	
	public static boolean deleteFilesInDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
            if (files == null) {return path.delete();}
	        for(File file : files) {
	            if (file.isDirectory()) {
	            	deleteFilesInDirectory(file);
	            } else {
	                file.delete();
	            }
	        }
	    }
        return path.delete();
	}	
	
	/**
	 * With a null path, the folder goes under the external storage root. mkdir makes only the last
	 * level, so a missing parent gives false, and an existing folder also gives false.
	 */
	public static boolean createFolderOnSDcard(String path, String folderName) {
		boolean isCreated = false;
		File file;
		if (path == null) {
			file = new File(Environment.getExternalStorageDirectory(),
					folderName);
		} else {
			file = new File(path + "/" + folderName);
		}
		if (!file.exists())
			isCreated = file.mkdir();
		return isCreated;
	}	
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
	
	/**
	 * Copies until read returns -1. The byte total is a long, so streams over 2 GB do not wrap it.
	 * Neither stream is closed here.
	 */
	public static long copyLarge(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
	/**
	 * Gets the full date.
	 * 
	 * @param Mdate
	 *            the date string
	 * @return the full date
	 */
	public static Date getFullDate(String Mdate) {
		Date contentDate = null;
		// Uses a 12-hour clock with an AM/PM marker in the default locale. Unparseable text gives
		// null.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy hh:mm:ss aa");
		try {
			contentDate = simpleDateFormat.parse(Mdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return contentDate;

	}
	/**
	 * Gets the string full date.
	 * 
	 * @param date
	 *            the date
	 * @return the string full date
	 */
	public static String getStringFullDate(Date date) {
		// Uses the same pattern as getFullDate, so the output parses back, though milliseconds are
		// dropped.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy hh:mm:ss aa");
		return simpleDateFormat.format(date);
	}
	
	public static void checkThread(String className) {
		// Compares the main looper's thread with the caller's thread and only logs the result.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			Log.e("MyTag", className + " is on Main Thread");
		} else {
			Log.e("MyTag", className + " is not Main Thread");
		}

	}
	
	/**
	 * Returns file unchanged when it does not exist. For example, if "report.pdf" and
	 * "report(1).pdf" both exist and count is 1, "report(1).pdf" is taken, so the call recurses
	 * with count 2 and returns "report(2).pdf". Each retry starts from the original name, so
	 * suffixes never stack.
	 */
	public static String getFileNameIfFileExits(File folder, String file,
			int count) {
		String nameofFile = file;
		if (folder != null) {
			if (new File(folder, file).exists()) {
				String[] filenameArray = nameofFile.split("\\.");
				if (filenameArray.length > 1) {
					String extension = filenameArray[filenameArray.length - 1];
					// Cuts off the last extension and its dot, so "a.tar.gz" becomes
					// "a.tar(1).gz".
					String name = file.substring(0, file.length() - extension.length() - 1);
					nameofFile = name + "(" + count + ")." + extension;
				} else {
					nameofFile = file + "(" + count + ")";
				}

				if (new File(folder, nameofFile).exists()) {
					nameofFile = getFileNameIfFileExits(folder, file, (count + 1));
				}
			}
		} else if (new File(file).exists()) {
			// With no folder, the suffix goes after the whole name, extension included, so "a.txt"
			// becomes "a.txt(1)".
			nameofFile = file + "(" + count + ")";
			if (new File(nameofFile).exists()) {
				nameofFile = getFileNameIfFileExits(null, file, (count + 1));
			}
		}
		return nameofFile;

	}

	public static boolean isServiceRunning(Class<?> serviceClass) {
		// "activity" is the system service name for ActivityManager. The loop compares fully
		// qualified class names.
		ActivityManager manager = (ActivityManager) Context
				.getSystemService(ValtarenCoreApplication.getAppContext(),
						"activity");
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Shared across calls. The first write of the process deletes the old log.txt, and later
	 * writes append to the new one.
	 */
	private static boolean isLogStarted = false;

	public static void writeToLogFile(String tag, String message) {

		File root = Environment.getExternalStorageDirectory();

		File myFile = new File(root, "log.txt");
		if (!isLogStarted) {
			myFile.delete();
			isLogStarted = true;
		}
		try {
			// Appends if the file exists. Otherwise it creates the file and writes from the start,
			// and if createNewFile returns false the line is dropped.
			if (myFile.exists()) {
				writeToFile(tag, message, myFile, true);
			} else {
				if (myFile.createNewFile()) {
					writeToFile(tag, message, myFile, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeToFile(String tag, String message, File myFile,
		boolean isAppend) throws IOException {
		FileOutputStream fOut = new FileOutputStream(myFile, isAppend);
		OutputStreamWriter myOutWriter = null;

		myOutWriter = new OutputStreamWriter(fOut);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd hh:mm:ss ");
		// Each line is "MM/dd hh:mm:ss " plus tag, a space, the message and the platform line
		// separator. Closing the writer flushes it.
		myOutWriter.append(simpleDateFormat.format(new Date())).append(tag)
				.append(" ").append(message).
				append(System.getProperty("line.separator"));
		myOutWriter.close();
		fOut.close();
	}
}
