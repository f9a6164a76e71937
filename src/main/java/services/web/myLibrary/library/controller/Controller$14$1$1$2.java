package services.web.myLibrary.library.controller;

import f.d.z.d_2;

class Controller$14$1$1$2 implements d_2<Object[], Object[]> {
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
