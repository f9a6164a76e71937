package services.web.myLibrary.library.controller;

import android.util.Base64;
import android.util.Log;

import io.reactivex.functions.Consumer;

import java.util.List;

import services.web.myLibrary.library.webservices.Rest.DownloadFileResult;
import services.web.myLibrary.library.webservices.Rest.File;

/**
 * Last step of the app-file update in the vendor and product login path. It receives one
 * DownloadFileResult per requested file.
 */
class ProductsAppFilesConsumer implements Consumer<Object[]> {
    final ProductsAppFilesCallback parent;
    final List<File> fileList;
    
    ProductsAppFilesConsumer(final ProductsAppFilesCallback parent, final List<File> fileList) {
        super();
        this.parent = parent;
        this.fileList = fileList;
    }
    
    @Override
    public void accept(final Object[] array) {
        // any download marked "AppGetError" aborts the update
        boolean success = true;
        for (final Object o : array) {
            // Only the exact error string "AppGetError" counts as a failed download; a null one
            // is success.
            if ("AppGetError".equals(((DownloadFileResult)o).getErrorstring())) {
                success = false;
            }
        }
        // The app file table is dropped only after every download has passed the check, so a
        // single failure leaves the stored files untouched.
        if (success) {
            this.parent.parent.parent.dbManager.dropAppFileTable();
            for (final Object o : array) {
                final DownloadFileResult downloadFileResult = (DownloadFileResult)o;
                for (final File file : this.fileList) {
                    // A result is stored once for every file in fileList with the same id, so
                    // a repeated id is inserted once per match.
                    if (file.getFileid().equals(downloadFileResult.getFileId())) {
                        // A decode or insert error is only printed, and
                        // the other files are still stored while the flow goes on as a success.
                        try {
                            this.parent.parent.parent.dbManager.addApplicationFilesV1(file, Base64.decode(downloadFileResult.getFiledata(), Base64.DEFAULT));
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // Reports are fetched next only when the login asked for them; otherwise login
            // finishes here.
            if (this.parent.parent.parent.getReports) {
                this.parent.parent.parent.controller.serverLoginGetReportsAndFinish(false, this.parent.parent.parent.paramResult, this.parent.parent.parent.webServices, this.parent.parent.parent.loginResult, this.parent.parent.parent.baseUrl, this.parent.parent.parent.dbManager, this.parent.parent.parent.callback, this.parent.parent.parent.context);
                return;
            }
            this.parent.parent.parent.controller.serverLoginComplete(this.parent.parent.parent.callback, this.parent.parent.parent.loginResult, this.parent.parent.parent.context, this.parent.parent.parent.paramResult, this.parent.parent.parent.baseUrl);
        }
        else {
            Log.e(Controller.TAG, "error downloading images");
            this.parent.parent.parent.controller.serverLoginNotComplete(this.parent.parent.parent.callback, this.parent.parent.parent.loginResult, this.parent.parent.parent.context);
        }
    }
}
