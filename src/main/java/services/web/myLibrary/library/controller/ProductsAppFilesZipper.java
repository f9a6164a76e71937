package services.web.myLibrary.library.controller;

import io.reactivex.functions.Function;

class ProductsAppFilesZipper implements Function<Object[], Object[]> {
    final ProductsAppFilesCallback parent;
    
    ProductsAppFilesZipper(final ProductsAppFilesCallback parent) {
        super();
        this.parent = parent;
    }
    
    /**
     * Hands the combined results through unchanged, because ProductsAppFilesConsumer does the
     * checking.
     */
    @Override
    public Object[] apply(final Object[] array) {
        return array;
    }
}
