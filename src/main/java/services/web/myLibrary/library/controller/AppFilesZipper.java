package services.web.myLibrary.library.controller;

import io.reactivex.functions.Function;

class AppFilesZipper implements Function<Object[], Object[]> {
    final AppFilesCallback parent;
    
    AppFilesZipper(final AppFilesCallback parent) {
        super();
        this.parent = parent;
    }
    
    /**
     * Returns the download results unchanged, because AppFilesConsumer does the checking.
     */
    @Override
    public Object[] apply(final Object[] array) {
        return array;
    }
}
