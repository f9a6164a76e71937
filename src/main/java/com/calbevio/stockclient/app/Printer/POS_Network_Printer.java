/*
 * Prints to a receipt printer over a TCP socket. connect opens the socket on a worker thread and
 * keeps its output stream, which every print method writes to, so connect must succeed first.
 * printVouchers, printReport and a byteTest voucher close the socket afterwards, so each later
 * batch needs a fresh connect.
 */
package com.calbevio.stockclient.app.Printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calbevio.stockclient.app.Voucher;
import com.calbevio.stockclient.app.custom.PrinterCommands;
import com.calbevio.vend.ace.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class POS_Network_Printer extends POS_Standand_Printer {

    private String ipAddress;
    private Socket socket=null;
    private OutputStream outputStream=null;
    private SharedPreferences preferences;

    public POS_Network_Printer(PrinterDetails printerDetails, Context context) {
        super(printerDetails, context);
    }


    @Override
    public void connect(final PrinterConnectCallback callback) {
        // preferences is assigned only here, and printTest reads it, so printTest also depends on
        // connect having run.
        preferences = mContext.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        ipAddress = preferences.getString("ipAddress", "192.168.123.100");
        Log.i("POS_NETWORK_PRINTER ","IP: "+ipAddress);

        // The callback runs on this worker thread, not the UI thread. After a failed open it
        // reports mIsConnected as it already was, which is false for a new or closed printer.
        new Thread(){
            public void run(){
                try{
                    // This blocks until the connection on port 9100 is made or fails; failures are
                    // printed and swallowed.
                    socket = new Socket(ipAddress, 9100);
                    outputStream = socket.getOutputStream();
                    if(socket!=null && outputStream!=null){
                        mIsConnected=true;
                    }
                }catch(UnknownHostException e){
                    e.printStackTrace();
                }catch(IOException e){
                    e.printStackTrace();
                }finally{
                    callback.onPrinterConnect(mIsConnected,null);
                }
            }
        }.start();
    }

    @Override
    public void printVoucher(Voucher voucher, boolean byteTest) {
        // This runs on the calling thread and needs the outputStream set by a successful connect.
        // The flush pushes the whole voucher out before any close.
        try {
            writeToVoucher(voucher,this.outputStream);
            this.outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With byteTest the socket closes at once, so a further print needs another connect.
        if(byteTest){
            this.close();
        }
    }

    @Override
    public void printVouchers(ArrayList<Voucher> vouchers) {
        if(vouchers!=null){
            for(Voucher v : vouchers){
                if(v!=null){
                    this.printVoucher(v, false);
                }
            }
        }
        // This closes even when the list is null or empty, which ends the connection used for this
        // batch.
        this.close();
    }

    @Override
    public void close() {
        // mIsConnected is cleared only when the close succeeds; a null socket leaves the flag as
        // it was.
        if(this.socket!=null){
            try {
                this.socket.close();
                this.mIsConnected=false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printReport(final String HTMLString){
        // The string is sent as raw UTF-8 bytes on a new thread, so this returns before printing
        // ends. That thread closes the stream and the socket on success and calls close on
        // IOException.
        final byte[] printReport = HTMLString.getBytes(Charset.forName("UTF-8"));
        new Thread(){
            public void run(){
                try {
                    outputStream.write(printReport);
                    //Feed + CUT
                    for (int i=0 ; i<5 ; i++){
                        outputStream.write(PrinterCommands.LINE_FEED);
                    }
                    outputStream.write(PrinterCommands.CUT_PAPER);
                    //Stream clearing and closing
                    outputStream.flush();
                    outputStream.close();
                    close();
                } catch (IOException e) {
                    e.printStackTrace();
                    close();
                }
            }
        }.start();
    }



    @Override
    public void printTest() {
        final String testString = this.mContext.getString(R.string.networkTestString);
        preferences.getString("ipAddress", "192.168.123.100");
        new Thread(){
            public void run(){
                try{
                    StringBuilder textToPrint = new StringBuilder();
                    String linesep = System.getProperty("line.separator");
                    textToPrint.setLength(0);
                    textToPrint.append(linesep).append(testString).append(linesep).append(linesep);
                    // getBytes uses the platform default charset, unlike printReport's UTF-8.
                    byte[] bytes = textToPrint.toString().getBytes();
                    outputStream.write(bytes);
                    //CUT
                    outputStream.write(PrinterCommands.CUT_PAPER);
                    // The test ends with a cut but no feed lines, and the socket stays open after
                    // this flush.
                    outputStream.flush();
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("Network printer", "Exception printing test for network printer : ", e);
                }
            }
        }.start();
    }
}
