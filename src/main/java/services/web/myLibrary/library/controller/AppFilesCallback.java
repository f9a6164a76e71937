/*
 * Handles the application-file list returned during server login. For each listed file it starts a
 * download on the IO scheduler, zips all downloads into one array and passes it to
 * AppFilesConsumer, which stores the files and continues the login. If the list call itself fails,
 * the login ends through the controller's serverLoginNotComplete. AppFilesConsumer and the reports
 * callback it creates read this object's fields.
 */
package services.web.myLibrary.library.controller;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.WebServices;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.ApplicationFileResult;
import services.web.myLibrary.library.webservices.Rest.DownloadFileRequest;
import services.web.myLibrary.library.webservices.Rest.DownloadFileResult;
import services.web.myLibrary.library.webservices.Rest.File;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ParamResult;
import services.web.myLibrary.library.webservices.Rest.RestClient;

class AppFilesCallback implements DefaultRequestCallback<ApplicationFileResult, String> {
    final Controller controller;
    final ServerLoginCallback callback;
    final String baseUrl;
    final Context context;
    final DBManager dbManager;
    final LoginResult loginResult;
    final ParamResult paramResult;
    final WebServices webServices;
    
    /**
     * Unlike VendorsCallback there are no flags here, so files are always stored and reports are
     * always fetched afterwards.
     */
    AppFilesCallback(final Controller controller, final ServerLoginCallback callback, final LoginResult loginResult, final Context context, final String baseUrl, final DBManager dbManager, final WebServices webServices, final ParamResult paramResult) {
        super();
        this.controller = controller;
        this.callback = callback;
        this.loginResult = loginResult;
        this.context = context;
        this.baseUrl = baseUrl;
        this.dbManager = dbManager;
        this.webServices = webServices;
        this.paramResult = paramResult;
    }
    
    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Application files call failure");
        // A failed list call stops the chain here: no download is started and no table is touched.
        // The caller gets the original loginResult.
        this.controller.serverLoginNotComplete(this.callback, this.loginResult, this.context);
    }
    
    @Override
    public void requestSuccess(final ApplicationFileResult applicationFileResult) {
        final List<File> filelist = applicationFileResult.getFilelist();
        // This is a raw list of Observables, one per file, in the same order as filelist, because
        // Observable.zip takes an Iterable of sources.
        final List list = new ArrayList<>();
        final Iterator<File> iterator = filelist.iterator();
        while (iterator.hasNext()) {
            final String fileid = iterator.next().getFileid();
            // DownloadFileResult("AppGetError") is the marker that AppFilesConsumer tests to abort
            // the whole update.
            list.add(RestClient.getInstance(this.baseUrl).getRestService().downloadFile(new DownloadFileRequest(fileid, this.loginResult.getSession())).onErrorReturnItem(new DownloadFileResult("AppGetError")).subscribeOn(Schedulers.io()));
        }
        // zip waits for every download, then emits one Object[] with one result per file in source
        // order. Each source already replaces its errors with the marker item, so a failed
        // download does not end the zip with an error and the consumer still receives the whole
        // array.
        Observable.zip(list, new AppFilesZipper(this)).subscribeOn(Schedulers.io()).subscribe(new AppFilesConsumer(this, filelist));
    }
}
