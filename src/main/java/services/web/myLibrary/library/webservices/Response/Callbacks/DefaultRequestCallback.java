package services.web.myLibrary.library.webservices.Response.Callbacks;

/**
 * Outcome of one server request: requestSuccess with the result, or requestFailed with the
 * reason (a String everywhere in this module).
 */
public interface DefaultRequestCallback<S, F> {
    void requestSuccess(S result);

    void requestFailed(F error);
}
