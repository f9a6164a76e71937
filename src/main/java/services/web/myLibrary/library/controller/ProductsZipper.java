package services.web.myLibrary.library.controller;

import io.reactivex.functions.Function;

class ProductsZipper implements Function<Object[], Object[]> {
    final VendorsCallback parent;
    
    ProductsZipper(final VendorsCallback parent) {
        super();
        this.parent = parent;
    }
    
    /**
     * Passes the per-vendor results through unchanged, because ProductsConsumer checks them.
     */
    @Override
    public Object[] apply(final Object[] array) {
        return array;
    }
}
