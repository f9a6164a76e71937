/*
 * Receives the zipped download results for the login's application files. Only when no result
 * carries the error marker does it replace the stored app-file table with the decoded files and
 * then request the reports tab. Each result is matched to its File metadata by file id. If any
 * result is marked, nothing is dropped or stored and the login ends as not complete.
 */
package services.web.myLibrary.library.controller;

import android.util.Base64;
import android.util.Log;

import io.reactivex.functions.Consumer;

import java.util.List;

import services.web.myLibrary.library.webservices.Rest.DownloadFileResult;
import services.web.myLibrary.library.webservices.Rest.File;

class AppFilesConsumer implements Consumer<Object[]> {
    final AppFilesCallback parent;
    final List<File> fileList;
    
    AppFilesConsumer(final AppFilesCallback parent, final List<File> fileList) {
        super();
        this.parent = parent;
        this.fileList = fileList;
    }
    
    @Override
    public void accept(final Object[] array) {
        // any download marked "AppGetError" aborts the update
        boolean success = true;
        for (final Object o : array) {
            // Only the exact error string "AppGetError" counts as failure; a null one is success.
            if ("AppGetError".equals(((DownloadFileResult)o).getErrorstring())) {
                success = false;
            }
        }
        if (success) {
            // The table is dropped only after every result has been checked, so a failed update
            // leaves the previous files in place.
            this.parent.dbManager.dropAppFileTable();
            for (final Object o : array) {
                final DownloadFileResult downloadFileResult = (DownloadFileResult)o;
                for (final File file : this.fileList) {
                    if (file.getFileid().equals(downloadFileResult.getFileId())) {
                        try {
                            // File data arrives Base64-encoded. A decode or insert exception is
                            // only printed, and the loops go on with the remaining files.
                            this.parent.dbManager.addApplicationFilesV1(file, Base64.decode(downloadFileResult.getFiledata(), Base64.DEFAULT));
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // Login finishes only after this reports call, inside AppFilesReportsTabCallback.
            this.parent.webServices.getReportsTabV1(this.parent.loginResult.getSession(), this.parent.baseUrl, new AppFilesReportsTabCallback(this));
        }
        else {
            Log.e(Controller.TAG, "error downloading images");
            this.parent.controller.serverLoginNotComplete(this.parent.callback, this.parent.loginResult, this.parent.context);
        }
    }
}
