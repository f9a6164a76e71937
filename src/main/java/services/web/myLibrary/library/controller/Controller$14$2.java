package services.web.myLibrary.library.controller;

import io.reactivex.functions.Function;

class Controller$14$2 implements Function<Object[], Object[]> {
    final Controller$14 parent;
    
    Controller$14$2(final Controller$14 parent) {
        super();
        this.parent = parent;
    }
    
    /**
     * Passes the per-vendor results through unchanged, because Controller$14$1 checks them.
     */
    @Override
    public Object[] apply(final Object[] array) {
        return array;
    }
}
