/*
 * Runs the app-file step of the vendors and products chain. It downloads each listed file on the
 * IO scheduler, zips the results and passes them to ProductsAppFilesConsumer. That consumer stores
 * the files, then either fetches reports or finishes the login, depending on the VendorsCallback
 * flags. Login state is read through parent.parent, which is the VendorsCallback that started the
 * chain.
 */
package services.web.myLibrary.library.controller;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.ApplicationFileResult;
import services.web.myLibrary.library.webservices.Rest.DownloadFileRequest;
import services.web.myLibrary.library.webservices.Rest.DownloadFileResult;
import services.web.myLibrary.library.webservices.Rest.File;
import services.web.myLibrary.library.webservices.Rest.RestClient;

class ProductsAppFilesCallback implements DefaultRequestCallback<ApplicationFileResult, String> {
    final ProductsConsumer parent;
    
    ProductsAppFilesCallback(final ProductsConsumer parent) {
        super();
        this.parent = parent;
    }
    
    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Application files call failure");
        // A failed list call starts no downloads. Vendors and products stored just before by
        // ProductsConsumer stay in place.
        this.parent.parent.controller.serverLoginNotComplete(this.parent.parent.callback, this.parent.parent.loginResult, this.parent.parent.context);
    }
    
    @Override
    public void requestSuccess(final ApplicationFileResult applicationFileResult) {
        final List<File> filelist = applicationFileResult.getFilelist();
        final List list = new ArrayList<>();
        final Iterator<File> iterator = filelist.iterator();
        while (iterator.hasNext()) {
            final String fileid = iterator.next().getFileid();
            // Any download error becomes DownloadFileResult("AppGetError"). The zip then still
            // emits one entry per file, and the consumer can reject the whole set.
            list.add(RestClient.getInstance(this.parent.parent.baseUrl).getRestService().downloadFile(new DownloadFileRequest(fileid, this.parent.parent.loginResult.getSession())).onErrorReturnItem(new DownloadFileResult("AppGetError")).subscribeOn(Schedulers.io()));
        }
        Observable.zip(list, new ProductsAppFilesZipper(this)).subscribeOn(Schedulers.io()).subscribe(new ProductsAppFilesConsumer(this, filelist));
    }
}
