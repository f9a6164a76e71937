package services.web.myLibrary.library.controller;

import f.d.z.d_2;

class Controller$17$2 implements d_2<Object[], Object[]> {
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
