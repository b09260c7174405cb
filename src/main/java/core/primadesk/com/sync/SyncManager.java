/*
 * Brings the local favorites records in line with the documents that the server holds for a
 * document account. syncFavorities starts a background thread that asks for the user's accounts.
 * For each account whose provider id is 166, it reads all local records and that account's
 * documents, and mergeFiles pairs them by path. validateFile settles each pair: it uploads the
 * local copy if that is newer and replaces it by a download if the server copy is newer. Unpaired
 * server documents are downloaded. The network calls return through listeners, so uploads,
 * downloads and record writes finish later and in no fixed order.
 */
package core.primadesk.com.sync;

import core.primadesk.com.datebase.PDFileDao;
import core.primadesk.com.datebase.model.PDFile;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.utils.Utils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncManager {

    private static SyncManager syncFavoritiesManager;
    private int countLocal;
    private int countServer;

    /**
     * Returns one shared instance, created on the first call.
     */
    public static SyncManager getInstance() {
        if (syncFavoritiesManager == null) {
            syncFavoritiesManager = new SyncManager();
        }
        return syncFavoritiesManager;
    }

    public void syncFavorities() {
        // Starts the account request off the caller's thread. The listeners here carry no
        // activity, so each onResponse runs on the thread that delivers the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getUserAccountProviders();
            }
        }).start();
    }

    private void getUserAccountProviders() {
        ValtarenNetworkManager.getInstanceSharedManager().getUserDocumentAccounts(false, new ResponseListener<ArrayList<DocumentAccount>>() {
            @Override
            public void onResponse(NetworkManager.NetworkResult<ArrayList<DocumentAccount>> response) {
                // A failed or empty response does nothing. Each account that matches starts its
                // own read and merge.
                if (response != null && response.getResultObj() != null && response.isSucces()) {
                    for (DocumentAccount documentAccount : response.getResultObj()) {
                        if (documentAccount.getUniqueProviderId() == 166) {
                            getFavoritesDocs(documentAccount);
                        }
                    }
                }
            }
        });
    }

    private void getFavoritesDocs(DocumentAccount documentAccount) {
        // Records are read before the request, so the merge compares against the table as it stood
        // when the request began.
        final List<PDFile> localFiles = PDFileDao.getInstance().queryForAll();
        ValtarenNetworkManager.getInstanceSharedManager().getDocumentsInDocumentAccount(documentAccount, new ResponseListener<ArrayList<Document>>() {
            @Override
            public void onResponse(NetworkManager.NetworkResult<ArrayList<Document>> response) {
                if (response != null && response.getResultObj() != null && response.isSucces()) {
                    mergeFiles(localFiles, response.getResultObj());
                }
            }
        });
    }

    private void downloadDocument(final Document document) {
        String msg = "downloadDocument Name = " + document.getName() + " path = " + document.getFullPath();
        Utils.checkThread(msg);
        Utils.writeToLogFile("SyncManager", msg);
        // Downloads into the favorites folder. On success the response string gives the path,
        // which selects the stored record; the record is built from the document if missing and
        // then written with createOrUpdate.
        ValtarenNetworkManager.getInstanceSharedManager().downloadFavoriteDocument(document, ValtarenNetworkManager.FAVORIATES_DOCUMENT_FOLDER, new ResponseListener() {
            @Override
            public void onResponse(NetworkManager.NetworkResult response) {
                String msg = "downloadDocument onResponse = " + response.isSucces() + " response.getResultObj = " + response.getResultObj();
                Utils.checkThread(msg);
                Utils.writeToLogFile("SyncManager", msg);
                if (response.getResultObj() != null && response.isSucces()) {
                    try {
                        String path = response.getResponseString();
                        PDFile file = PDFileDao.getInstance().getPDFileByPath(path);
                        if (file == null) {
                            file = new PDFile(document, path);
                        }
                        PDFileDao.getInstance().createOrUpdate(file);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void uploadDocument(final PDFile file) {
        String msg = "uploadDocument Name = " + file.getName() + " path = " + file.getPath();
        Utils.checkThread(msg);
        Utils.writeToLogFile("SyncManager", msg);
        // Drops the last three characters of the stored path to form the upload target. Example: a
        // 10-character path becomes its first 7 characters, and a path shorter than three
        // characters makes substring throw.
        String uploadPath = file.getPath().substring(0, file.getPath().length() - 3);
        ValtarenNetworkManager.getInstanceSharedManager().uploadFavoriteDocument(file.getLocalPath(), uploadPath, new ResponseListener() {
            @Override
            public void onResponse(NetworkManager.NetworkResult response) {
                if (response != null && response.isSucces()) {
                    Utils.writeToLogFile("SyncManager", "upload file " + response.isSucces());
                    // The info lookup also cuts the first three characters, so a 10-character path
                    // yields characters 3 to 6.
                    String path = file.getPath().substring(3, file.getPath().length() - 3);
                    ValtarenNetworkManager.getInstanceSharedManager().getFileInfo(path, new ResponseListener() {
                        @Override
                        public void onResponse(NetworkManager.NetworkResult response) {
                            if (response != null && response.isSucces()) {
                                // The server's date for the uploaded document goes into both the
                                // server and local date fields, so the two dates on the record
                                // match afterwards.
                                Document documentFromServer = (Document) response.getResultObj();
                                if (documentFromServer != null) {
                                    Utils.writeToLogFile("SyncManager", "getFileInfo updateDate = " + documentFromServer.getDateString());
                                    file.setUpdatedDate(documentFromServer.getDateString());
                                    file.setUpdatedLocalDate(documentFromServer.getDateString());
                                    PDFileDao.getInstance().save(file);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the record first, then the file at its local path; neither caller uses the returned
     * delete result.
     */
    private boolean deleteLocalFile(PDFile file) {
        String msg = "deleteLocalFile";
        Utils.checkThread(msg);
        Utils.writeToLogFile("SyncManager", msg);

        PDFileDao.getInstance().delete(file);
        File localFile = new File(file.getLocalPath());
        return localFile.delete();
    }

    /**
     * The sizes feed only the log line, with a null list counted as zero.
     */
    private void mergeFiles(List<PDFile> localFiles, List<Document> serverFiles) {
        String msg = "mergeFiles";
        Utils.checkThread(msg);
        int localFilesSize = 0;
        if (localFiles != null) {
           localFilesSize = localFiles.size();
        }
        int serverFilesSize = 0;
        if (serverFiles != null) {
            serverFilesSize = serverFiles.size();
        }
        Utils.writeToLogFile("SyncManager", msg + " localFilesSize = " + localFilesSize + " serverFilesSize = " + serverFilesSize);
        // With no local records, every server document is downloaded; a null server list does
        // nothing in any branch.
        if (localFiles == null && serverFiles != null) {
            // download all files from server
            for (Document document : serverFiles) {
                downloadDocument(document);
            }
        } else if ((localFiles != null && localFiles.size() == 0 && serverFiles != null)) {
            // download all files from server
            for (Document document : serverFiles) {
                downloadDocument(document);
            }
        } else if (serverFiles != null) {
            // Each server document is looked up among local records: a match goes to validateFile
            // and a miss is downloaded, and local records without a server match are left alone.
            // Example: 3 server documents and 2 local records with 1 shared path give one validate
            // and two downloads.
            if (serverFiles.size() >= localFiles.size()) {
                // compare files and validate it
                for (Document serverdoc : serverFiles) {
                    boolean isExtits = false;
                    for (PDFile localFile : localFiles) {
                        if (serverdoc.getFullPath().equals(localFile.getPath())) {
                            isExtits = true;
                            validateFile(serverdoc, localFile);
                            break;
                        }
                    }
                    if (!isExtits) {
                        // download file
                        downloadDocument(serverdoc);
                    }
                }
            } else if (serverFiles.size() < localFiles.size()) {
                // There are more local files, so each local file is matched by path. Unmatched
                // ones are deleted, then server files missing locally are downloaded.
                for (PDFile localFile : localFiles) {
                    boolean isExtits = false;
                    for (Document serverdoc : serverFiles) {
                        if (serverdoc.getFullPath().equals(localFile.getPath())) {
                            isExtits = true;
                            validateFile(serverdoc, localFile);
                            break;
                        }
                    }
                    if (!isExtits) {
                        // delete file
                        deleteLocalFile(localFile);
                    }
                }
                // This pass searches the same list read before the merge. Records deleted above
                // had no server match, so they cannot hide a server document from download.
                for (Document serverdoc : serverFiles) {
                    boolean isExtits = false;
                    for (PDFile localFile : localFiles) {
                        if (serverdoc.getFullPath().equals(localFile.getPath())) {
                            isExtits = true;
                            break;
                        }
                    }
                    if (!isExtits) {
                        downloadDocument(serverdoc);
                    }
                }
            }

        }

    }

    /**
     * Compares millisecond times, and equal times do nothing. Example: a local time of 2000 and a
     * server time of 1000 upload the local copy; a local time of 1000 and a server time of 2000
     * delete the local record and file, then download.
     */
    private void validateFile(Document serverdoc, PDFile localFile) {
        long serverDate = serverdoc.getFullDate().getTime();
        long localDate = Utils.getFullDate(localFile.getUpdatedLocalDate()).getTime();
        if (localDate > serverDate) {
            // upload file to the server
            uploadDocument(localFile);
            return;
        }
        if (localDate < serverDate) {
            // download file from server and delete old file
            deleteLocalFile(localFile);
            downloadDocument(serverdoc);
        }
    }
}
