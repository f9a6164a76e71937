/*
 * Defines the shared printer interface: the printer details, the context, a connection flag, and
 * print entry points. The print methods do nothing here, so each printer kind overrides only what
 * it supports. The default connect reports success after a delay without opening anything.
 * isConnected returns the flag that connect and subclass close methods change.
 */
package com.calbevio.stockclient.app.Printer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calbevio.stockclient.app.Voucher;

import java.util.ArrayList;
import java.util.HashMap;

import services.web.myLibrary.library.webservices.Rest.StockItem;

public class Base_Printer {

    protected PrinterDetails mPrinterDetails;
    protected Context mContext;
    /**
     * This is false until connect completes, and subclasses set and clear it as their transport
     * opens and closes.
     */
    protected boolean mIsConnected;
    protected Activity mActivity;

    public Base_Printer(PrinterDetails printerDetails, Context context){
        this.mPrinterDetails = printerDetails;
        this.mContext = context;
        this.mIsConnected = false;
    }

    public Base_Printer(PrinterDetails printerDetails, Context context, Activity activity){
        this.mPrinterDetails = printerDetails;
        this.mContext = context;
        // Only this constructor stores an activity; with the other one, mActivity stays null.
        this.mActivity = activity;
        this.mIsConnected = false;
    }

    public void connect(final PrinterConnectCallback callback){
        // This posts to the main looper, so about 600 ms later the flag is set and the callback
        // runs on the UI thread, always reporting true with a null second argument.
        Handler delayedConnectHandler = new Handler(Looper.getMainLooper());
        delayedConnectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsConnected = true;
                callback.onPrinterConnect(true,null);
            }

        }, 600);
    }

    public void close(){

    }

    public void printVouchers(ArrayList<Voucher> vouchers){

    }

    public void printVoucher(Voucher voucher, boolean byteTest) {

    }

    public void printVoucher(Voucher v, boolean a4Test, HashMap voucherInfo, int batchSize, StockItem stockItem){

    }


    public void printReport(String HTMLString){

    }

    public PrinterType getPrinterType(){
        PrinterType printerType = PrinterType.NULL_PRINTER;
        if(this.mPrinterDetails!=null){
            printerType = this.mPrinterDetails.getPrinterType();
        }
        return printerType;
    }

    public void setPrinterType(PrinterDetails printerDetails){
        this.mPrinterDetails = printerDetails;
    }

    public boolean isConnected(){
        return this.mIsConnected;
    }

    public void printVoucher(Voucher v, boolean a4Test, HashMap voucherInfo, int batchSize, boolean isReprint){

    }

}
