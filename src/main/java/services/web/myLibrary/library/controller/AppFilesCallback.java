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

/**
 * Callback for the application-file listing in the path that goes on to reports. It downloads each
 * listed file with the current session.
 */
class AppFilesCallback implements DefaultRequestCallback<ApplicationFileResult, String> {
    final Controller controller;
    final ServerLoginCallback val$callback;
    final String val$baseUrl;
    final Context val$context;
    final DBManager val$dbManager;
    final LoginResult val$loginResult;
    final ParamResult val$paramResult;
    final WebServices val$webServices;
    
    /**
     * Unlike VendorsCallback there are no flags here, so files are always stored and reports are
     * always fetched afterwards.
     */
    AppFilesCallback(final Controller controller, final ServerLoginCallback val$callback, final LoginResult val$loginResult, final Context val$context, final String val$baseUrl, final DBManager val$dbManager, final WebServices val$webServices, final ParamResult val$paramResult) {
        super();
        this.controller = controller;
        this.val$callback = val$callback;
        this.val$loginResult = val$loginResult;
        this.val$context = val$context;
        this.val$baseUrl = val$baseUrl;
        this.val$dbManager = val$dbManager;
        this.val$webServices = val$webServices;
        this.val$paramResult = val$paramResult;
    }
    
    @Override
    public void requestFailed(final String s) {
        // A failed listing ends login as not complete without touching the app file table.
        Log.e(Controller.TAG, "Application files call failure");
        this.controller.serverLoginNotComplete(this.val$callback, this.val$loginResult, this.val$context);
    }
    
    @Override
    public void requestSuccess(final ApplicationFileResult applicationFileResult) {
        final List<File> filelist = applicationFileResult.getFilelist();
        final List list = new ArrayList<>();
        final Iterator<File> iterator = filelist.iterator();
        // One download request is made per listed file in list order, so an empty list makes no
        // requests.
        while (iterator.hasNext()) {
            final String fileid = iterator.next().getFileid();
            // DownloadFileResult("AppGetError") is the marker that AppFilesConsumer tests to abort
            // the whole update.
            list.add(RestClient.getInstance(this.val$baseUrl).getRestService().downloadFile(new DownloadFileRequest(fileid, this.val$loginResult.getSession())).onErrorReturnItem(new DownloadFileResult("AppGetError")).subscribeOn(Schedulers.io()));
        }
        // filelist is passed on so results can be matched to their File entries by id.
        Observable.zip(list, new AppFilesZipper(this)).subscribeOn(Schedulers.io()).subscribe(new AppFilesConsumer(this, filelist));
    }
}
