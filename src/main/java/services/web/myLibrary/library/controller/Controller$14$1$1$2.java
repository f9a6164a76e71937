package services.web.myLibrary.library.controller;

import io.reactivex.functions.Function;

class Controller$14$1$1$2 implements Function<Object[], Object[]> {
    final Controller$14$1$1 parent;
    
    Controller$14$1$1$2(final Controller$14$1$1 parent) {
        super();
        this.parent = parent;
    }
    
    /**
     * Hands the combined results through unchanged, because Controller$14$1$1$1 does the checking.
     */
    @Override
    public Object[] apply(final Object[] array) {
        return array;
    }
}
