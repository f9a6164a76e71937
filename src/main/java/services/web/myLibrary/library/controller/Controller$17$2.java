package services.web.myLibrary.library.controller;

import io.reactivex.functions.Function;

class Controller$17$2 implements Function<Object[], Object[]> {
    final Controller$17 parent;
    
    Controller$17$2(final Controller$17 parent) {
        super();
        this.parent = parent;
    }
    
    /**
     * Returns the download results unchanged, because Controller$17$1 does the checking.
     */
    @Override
    public Object[] apply(final Object[] array) {
        return array;
    }
}
