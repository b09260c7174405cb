/*
 * Watches the favorites document folder and keeps each stored file record's local date in step
 * with the file's modification time on disk. ctx_onCreate builds a FileObserver whose onEvent
 * records, per path, which events it has seen, in a set of ModifyClass entries keyed by path. Only
 * CLOSE_WRITE and MOVED_TO act on those flags, either deleting the stored record or moving its
 * date forward. updateFile and the CLOSE_WRITE branch both compare the file's lastModified with
 * the stored date and save only when the disk time is later. onDestroy stops the watcher that
 * ctx_onCreate started.
 */
package core.primadesk.com.sync;

import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;

import citrix.android.util.Log;

import citrixSuper.android.app.Service;

import core.primadesk.com.datebase.PDFileDao;
import core.primadesk.com.datebase.model.PDFile;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashSet;

public class FileService extends Service {

    /**
     * Folder the observer watches; each event path is joined to it with a slash to form the key of
     * an entry.
     */
    static final String pathToFav = ValtarenNetworkManager.FAVORIATES_DOCUMENT_FOLDER;
    /**
     * Replaced on each ctx_onCreate, so onDestroy stops whichever observer the field holds at that
     * time.
     */
    public static FileObserver observer;
    /**
     * Holds the entry built for the latest event; when the path is already tracked it serves only
     * as a lookup key.
     */
    ModifyClass modifyClass;

    /**
     * One entry per path, because ModifyClass equality and hash use only the path; an entry leaves
     * the set only in the deleted-and-not-moved case under CLOSE_WRITE.
     */
    HashSet<ModifyClass> hashSet = new HashSet<>();

    @Override
    public void ctx_onCreate() {
        super.ctx_onCreate();

        observer = new FileObserver(pathToFav){
            @Override
            public void onEvent(int event, String path) {
                modifyClass = new ModifyClass(pathToFav + "/" + path);
                Log.e("Temp", "Path = " + modifyClass.path + " state = " +getState(event));
                switch (event) {
                    // A file moved in under a path already tracked is updated at once; an unknown
                    // path is only marked and waits for a later event.
                    case FileObserver.MOVED_TO:
                        // Each event builds a new entry, so the loop finds the stored equal entry
                        // and sets flags on it, not on the throwaway lookup key.
                        if (hashSet.contains(modifyClass)) {
                            for (ModifyClass f : hashSet) {
                                if (f.equals(modifyClass)) {
                                    f.wasMovedTo = true;
                                    updateFile(event, f);
                                    break;
                                }
                            }
                        } else {
                            modifyClass.wasMovedTo = true;
                            hashSet.add(modifyClass);
                        }
                        break;

                    // Only records the flag; it matters when CLOSE_WRITE later checks wasModify
                    // together with wasAccess.
                    case FileObserver.ACCESS:
                        if (hashSet.contains(modifyClass)) {
                            for(ModifyClass f: hashSet){
                                if(f.equals(modifyClass)) {
                                    f.wasAccess = true;
                                    break;
                                }
                            }
                        } else {
                            modifyClass.wasAccess = true;
                            hashSet.add(modifyClass);
                        }
                        break;
                    case FileObserver.CREATE:
                        // A path already in the set gets wasModify here, not wasCreated, and a
                        // file created again after a delete is no longer deleted.
                        if (hashSet.contains(modifyClass)) {
                            for (ModifyClass f : hashSet) {
                                if (f.equals(modifyClass)) {
                                    f.wasModify = true;
                                    f.wasDeleted = false;
                                    break;
                                }

                            }
                        } else {
                            modifyClass.wasCreated = true;
                            hashSet.add(modifyClass);
                        }
                        break;
                    case FileObserver.MODIFY:
                        if (hashSet.contains(modifyClass)) {
                            for(ModifyClass f: hashSet){
                                if(f.equals(modifyClass)) {
                                    f.wasModify = true;
                                    break;
                                }
                            }
                        } else {
                            modifyClass.wasModify = true;
                            hashSet.add(modifyClass);
                        }
                        break;
                    // Both deletion events set the same flag; a later CLOSE_WRITE drops the entry
                    // and its stored record unless the path was also moved in.
                    case FileObserver.DELETE_SELF:
                    case FileObserver.DELETE:
                        if (hashSet.contains(modifyClass)) {
                            for (ModifyClass f : hashSet) {
                                if (f.equals(modifyClass)) {
                                    f.wasDeleted = true;
                                    break;
                                }
                            }
                        } else {
                            modifyClass.wasDeleted = true;
                            hashSet.add(modifyClass);
                        }
                        break;


                    // Acts only on a path already in the set; a first-seen CLOSE_WRITE adds
                    // nothing. The checks below go in order.
                    case FileObserver.CLOSE_WRITE:
                        if (hashSet.contains(modifyClass)) {
                            for (ModifyClass f : hashSet) {
                                if (f.equals(modifyClass)) {

                                    // Deleted and not moved back in: forget the path and delete
                                    // its stored record. The break right after remove keeps the
                                    // loop from stepping its iterator over the changed set.
                                    if (f.wasDeleted && !f.wasMovedTo) {
                                        hashSet.remove(f);
                                        PDFileDao.getInstance().delete(PDFileDao.getInstance().getPDFileByPath(f.path));
                                        break;
                                    }

                                    // A fresh create followed by writes only clears both flags.
                                    // Example: CREATE, MODIFY, CLOSE_WRITE on a new path leaves
                                    // the stored date unchanged.
                                    if (f.wasCreated && f.wasModify) {
                                        f.wasModify = false;
                                        f.wasCreated = false;
                                        break;
                                    }

                                    // A moved-in file clears its move and delete flags before
                                    // updateFile compares dates.
                                    if (f.wasMovedTo) {
                                        f.wasMovedTo = false;
                                        f.wasDeleted = false;
                                        updateFile(event, f);
                                    } else {
                                        // Otherwise the stored date moves forward only if a modify
                                        // and an access were both seen, the file still exists and
                                        // its lastModified is later. Both flags are reset even
                                        // when nothing is saved.
                                        PDFile localFile = PDFileDao.getInstance().getPDFileByPath(f.path);
                                        if (localFile != null) {
                                            if (f.wasModify && f.wasAccess) {
                                                f.wasAccess = false;
                                                f.wasModify = false;
                                                File fileTemp = new File(f.path);
                                                if (fileTemp.exists()) {
                                                    Date lastModifiedDate = new Date(fileTemp.lastModified());
                                                    Date localModifydate = Utils.getFullDate(localFile.getUpdatedLocalDate());
                                                    // after() is strict, so an equal time saves nothing.
                                                    if (lastModifiedDate.after(localModifydate)) {
                                                        localFile.setUpdatedLocalDate(Utils.getStringFullDate(lastModifiedDate));
                                                        PDFileDao.getInstance().save(localFile);
                                                        Log.e("Temp", "Path = " + localFile.getName() + " state = " + getState(event) + " Time = " + localFile.getUpdatedLocalDate());
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        break;
                }

            }

        };
        // Kept in the static field so the watcher stays reachable after ctx_onCreate returns; it
        // stops when the service is destroyed.
        observer.startWatching();
    }

    /**
     * START_STICKY asks the system to restart the service if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        observer.stopWatching();
        super.onDestroy();
    }

    /**
     * Maps one event constant to its name for the log lines; a combined bit mask or any other
     * value gives "unknown".
     */
    public String getState(int i){
        String state = "unknown";
        switch (i){

            case FileObserver.ACCESS:
                state = "ACCESS";
                break;
            case FileObserver.ATTRIB:
                state = "ATTRIB";
                break;
            case FileObserver.CLOSE_NOWRITE:
                state = "CLOSE_NOWRITE";
                break;
            case FileObserver.CLOSE_WRITE:
                state = "CLOSE_WRITE";
                break;
            case FileObserver.CREATE:
                state ="CREATE";
                break;
            case FileObserver.DELETE:
                state ="DELETE";
                break;
            case FileObserver.MODIFY:
                state ="MODIFY";
                break;
            case FileObserver.DELETE_SELF:
                state ="DELETE_SELF";
                break;
            case FileObserver.MOVED_FROM:
                state ="MOVED_FROM" ;
                break;
            case FileObserver.MOVED_TO:
                state ="MOVED_TO";
                break;
            case FileObserver.OPEN:
                state ="OPEN";
                break;

        }
        return state;
    }

    /**
     * Saves the file's lastModified as the stored local date when the path has a stored record,
     * the file exists and the disk time is strictly later; otherwise nothing changes. The event is
     * used only in the log line.
     */
    final void updateFile(int event, ModifyClass f){
        File fileTemp = new File(f.path);
        PDFile localFile = PDFileDao.getInstance().getPDFileByPath(f.path);
        if (localFile != null) {
            if (fileTemp.exists()) {
                Date lastModifiedDate = new Date(fileTemp.lastModified());
                Date localModifydate = Utils.getFullDate(localFile.getUpdatedLocalDate());
                if (lastModifiedDate.after(localModifydate)) {
                    localFile.setUpdatedLocalDate(Utils.getStringFullDate(lastModifiedDate));
                    PDFileDao.getInstance().save(localFile);
                    Log.e("Temp", "Path = " + localFile.getName() + " state = " + getState(event) + " Time = " + localFile.getUpdatedLocalDate());
                }
            }
        }
    }

    // Tracks the file events seen so far for one path.
    class ModifyClass {
        /**
         * Each flag is set by its matching event. The flags are cleared in the CLOSE_WRITE and
         * MOVED_TO handling, and CREATE also clears wasDeleted.
         */
        public String path;
        public boolean wasModify;
        public boolean wasCreated;
        public boolean wasMovedTo;
        public boolean wasDeleted;
        public boolean wasAccess;

        public ModifyClass(String path) {
            this.path = path;
        }

        /**
         * Hash and equality both use only the path, which is what lets contains() match an entry
         * built from a new event for the same file.
         */
        @Override
        public int hashCode() {
            return path.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return this.path.equals(((ModifyClass) o).path);
        }

    }
}
