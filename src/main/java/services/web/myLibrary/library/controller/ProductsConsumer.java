/*
 * Receives one ProductResult per vendor, zipped in vendor order, and commits the vendor and
 * product catalogues only if no result carries the error marker. It then picks the next step from
 * the VendorsCallback flags: fetch app files through ProductsAppFilesCallback, fetch reports and
 * finish, or finish the login directly. If any result is marked, nothing is stored and the login
 * ends as not complete.
 */
package services.web.myLibrary.library.controller;

import android.util.Log;

import io.reactivex.functions.Consumer;

import java.util.List;

import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.ProductResult;
import services.web.myLibrary.library.webservices.Rest.Vendor;

class ProductsConsumer implements Consumer<Object[]> {
    final VendorsCallback parent;
    final List<Vendor> vendorList;
    
    ProductsConsumer(final VendorsCallback parent, final List<Vendor> vendorList) {
        super();
        this.parent = parent;
        this.vendorList = vendorList;
    }
    
    @Override
    public void accept(final Object[] array) {
        // any product result marked "AppGetError" aborts the update
        boolean success = true;
        for (final Object o : array) {
            final ProductResult productResult = (ProductResult)o;
            // A result with a null error string counts as success.
            if (productResult.getErrorstring() != null && productResult.getErrorstring().equals("AppGetError")) {
                success = false;
            }
        }
        if (success) {
            // Vendors are stored from vendorList rather than from the product results. The table
            // is dropped just before the inserts so it holds only this login's vendors.
            this.parent.dbManager.dropVendorsTable();
            for (final Vendor vendor : this.vendorList) {
                this.parent.dbManager.addVendors(vendor.getName(), vendor.getVid(), vendor.getIid(), vendor.getAddrprint());
            }
            this.parent.dbManager.dropProductsTable();
            for (final Object o : array) {
                // Products from all vendors go into one table, in vendor order and then list
                // order.
                for (final Product product : ((ProductResult)o).getProductlist()) {
                    this.parent.dbManager.addProducts(product.getName(), product.getFacevalue(), product.getPid(), product.getVid(), product.getType(), product.getFlags(), product.getInstructions(), product.getEcode(), product.getTemplate());
                }
            }
            // getAppFiles takes precedence. If reports are also requested,
            // ProductsAppFilesConsumer fetches them after the files are stored.
            if (this.parent.getAppFiles) {
                this.parent.webServices.getApplicationFilesV1Call(this.parent.loginResult.getSession(), this.parent.baseUrl, new ProductsAppFilesCallback(this));
            }
            else if (this.parent.getReports) {
                this.parent.controller.serverLoginGetReportsAndFinish(false, this.parent.paramResult, this.parent.webServices, this.parent.loginResult, this.parent.baseUrl, this.parent.dbManager, this.parent.callback, this.parent.context);
            }
            else {
                this.parent.controller.serverLoginComplete(this.parent.callback, this.parent.loginResult, this.parent.context, this.parent.paramResult, this.parent.baseUrl);
            }
        }
        else {
            Log.e(Controller.TAG, "error getting products");
            this.parent.controller.serverLoginNotComplete(this.parent.callback, this.parent.loginResult, this.parent.context);
        }
    }
}
