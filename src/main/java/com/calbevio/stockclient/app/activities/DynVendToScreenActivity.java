/*
 * Shows a purchased voucher on screen by filling an HTML template and rendering it in a WebView,
 * then reports the vend as complete to the server. onCreate wires up the buttons and the WebView
 * client, then calls loadVoucherTemplate. That method reads the session id, settle key and JSON
 * voucher data from the intent and Base64-decodes the product's template. It fills the template
 * through renderTemplate and writes it to files/dynVend/template.html for the WebView to load,
 * with product and distributor images saved beside it as file URLs. When the page finishes without
 * a main-frame error, the spinner closes and vendScriptComplete is sent. The share icon saves the
 * WebView as a picture in the media store and offers it to other apps.
 */
package com.calbevio.stockclient.app.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import com.calbevio.stockclient.app.custom.DynamicVending.DynamicVendingData;
import com.calbevio.stockclient.app.custom.DynamicVending.VoucherData;
import com.calbevio.stockclient.app.custom.ShadyButton;
import com.calbevio.vend.ace.R;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.Rest.VendCompleteResult;

public class DynVendToScreenActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Created lazily by setLoading(true) and set back to null on hide, so every show after a hide
     * builds a new dialog.
     */
    private ProgressDialog loadingDialog;
    private final static String TAG = DynVendToScreenActivity.class.getSimpleName();
    private WebView webView;
    /**
     * Read from the intent as a string and converted to an Integer when the vend is reported
     * complete.
     */
    private String pushSettleKey;
    private int sessionId;
    /**
     * Set only by a main-frame load error; once it is true, onPageFinished skips the completion
     * report.
     */
    private boolean loadFailed;

    /**
     * Render template HTML by applying voucher placeholders, merchant info, and voucher items.
     */
    private String renderTemplate(final String templateStr, final DynamicVendingData pinData, final Product product, final Controller controller)
    {
        // Page-wide placeholders are replaced as plain text before the result is parsed as HTML
        // for the voucher rows. Any of those tokens inside a row template are therefore already
        // filled when the row is copied.
        String rendered = applyVoucherPlaceholders(templateStr, pinData, product, controller);
        rendered = fillVoucherItems(rendered, pinData);
        return rendered;
    }

    private Bitmap loadDistributorImage(final int did, final Controller controller)
    {
        Bitmap distributorBitmap = null;
        // The controller looks up distributor images by a StockItem, so a fresh item carrying only
        // the distributor id is built for the query.
        StockItem stockItem = new StockItem();
        stockItem.setDid(did);
        final byte[] distributorImageBytes = controller.getDistributorImageForPrint(stockItem, this);
        // A null result, or bytes that BitmapFactory cannot decode, leave the returned bitmap
        // null.
        if (distributorImageBytes != null)
        {
            distributorBitmap = BitmapFactory.decodeByteArray(distributorImageBytes, 0, distributorImageBytes.length);
        }
        return distributorBitmap;
    }

    private Bitmap loadProductImage(final int vid, final Controller controller)
    {
        Bitmap productBitmap = null;
        // The product image is fetched by the product's vid; as with the distributor image, a null
        // result gives a null bitmap.
        final byte[] productImageBytes = controller.getProductImageForPrint(vid, this);
        if (productImageBytes != null)
        {
            productBitmap = BitmapFactory.decodeByteArray(productImageBytes, 0, productImageBytes.length);
        }
        return productBitmap;
    }

    private String fillVoucherItems(final String htmlTemplate, DynamicVendingData pinData)
    {
        Document htmlDoc = org.jsoup.Jsoup.parse(htmlTemplate);
        List<VoucherData> voucherItems = pinData.getVouchers();
        List<String> classList = new ArrayList<String>();
        List<Element> templateNodeArray = new ArrayList<Element>();
        // Rows of a template class that has already been seen are appended under the first element
        // of that class inside this Voucher element.
        final Element tableTemplateNode = htmlDoc.getElementsByClass("Voucher").first();
        for(int i = 0; i < voucherItems.size(); i++)
        {
            VoucherData voucherData = voucherItems.get(i);
            final String templateClass = voucherData.getTemplateClass();
            boolean isNew = false;
            Element templateNode = null;
            // classList and templateNodeArray grow together, with one entry per distinct template
            // class in first-seen order.
            if(!classList.contains(templateClass))
            {
                classList.add(templateClass);
                // Example: for vouchers with classes A, A, B, the first A and the B each replace
                // their template element. The second A is filled from the remembered A template
                // and appended under the A row now inside the Voucher element.
                templateNode = htmlDoc.getElementsByClass(templateClass).first();
                templateNodeArray.add(templateNode);
                isNew = true;
            }
            else
            {
                for(Element tempNode : templateNodeArray)
                {
                    // Matches only when the class attribute equals the template class exactly; if
                    // several stored nodes match, the last one wins.
                    if(tempNode.attr("class").equals(templateClass))
                    {
                        templateNode = tempNode;
                    }
                }
            }
            // The remembered node keeps its markup after being replaced in the document, so every
            // voucher of a class is filled from the untouched template text.
            String voucherItemTemplateStr = templateNode.html();

            String pinCode = voucherData.getPincode();
            // A null PIN leaves the ##_PINCODE## token in place, while a null serial number is
            // replaced by an empty string.
            if(pinCode != null)
            {
                voucherItemTemplateStr = voucherItemTemplateStr.replace("##_PINCODE##", pinCode);
            }

            String serialNumber = voucherData.getSerialNumber();
            if(serialNumber != null)
            {
                voucherItemTemplateStr = voucherItemTemplateStr.replace("##_SERIALNUMBER##", serialNumber);
            }
            else voucherItemTemplateStr = voucherItemTemplateStr.replace("##_SERIALNUMBER##", "");

            long timeSinceEpoch =  voucherData.getExpiryDate();
            SimpleDateFormat dateFormat;
            SimpleDateFormat timeFormat;
            // When the default language displays as Arabic, formatting uses the French locale
            // instead, so that locale's symbols are used. Both patterns give a day padded to two
            // digits and an unpadded month: day 5 of month 3 gives 05/3 followed by the four-digit
            // year.
            if(Locale.getDefault().getDisplayLanguage().equals("العربية"))
            {
                dateFormat = new SimpleDateFormat("dd/M/yyyy", Locale.FRANCE);
                timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
            }
            else
            {
                dateFormat = new SimpleDateFormat("dd/M/yyyy");
                timeFormat = new SimpleDateFormat("HH:mm");
            }
            // The expiry is read as milliseconds since the epoch and shown in the device's default
            // time zone.
            Date expirationDateTime = new Date(timeSinceEpoch);
            String expirationDate = dateFormat.format(expirationDateTime);
            String expirationTime = timeFormat.format(expirationDateTime);

            voucherItemTemplateStr = voucherItemTemplateStr.replace("##_EXPIRYDATE##", expirationDate + " " + expirationTime);
            float faceValue = voucherData.getFaceValue();
            // String.valueOf on a float always shows a decimal part, so a face value of 10 appears
            // as 10.0.
            voucherItemTemplateStr = voucherItemTemplateStr.replace("##_FACEVALUE##", String.valueOf(faceValue));

            // Each filled row is a new tr carrying the template class, so later lookups by that
            // class find it.
            Element voucherItem = new Element(org.jsoup.parser.Tag.valueOf("tr"), "");
            voucherItem.addClass(templateClass);
            voucherItem.html(voucherItemTemplateStr);
            if(isNew)
            {
                //add new node
                templateNode.replaceWith(voucherItem);
            }
            else
            {
                //existing node, add to list
                final Element existingNode = tableTemplateNode.getElementsByClass(templateClass).first();
                existingNode.appendChild(voucherItem);
            }
        }
        // Serializes the whole parsed document, including any html, head or body wrappers that
        // jsoup added while parsing.
        return htmlDoc.outerHtml();
    }

    private void loadVoucherTemplate()
    {
        // The spinner stays up until the page finishes loading or a main-frame error arrives.
        setLoading(true);
        final Bundle bundle = getIntent().getExtras();
        String pinDataString = null;
        try
        {
            // A missing extras bundle, JSON that will not parse or a product that is not found
            // throws inside this try and ends in the generic error dialog.
            sessionId = bundle.getInt("BUNDLE_KEY_SESSION_ID");
            pushSettleKey = bundle.getString("BUNDLE_KEY_PUSH_SETTLE");
            pinDataString = bundle.getString("BUNDLE_KEY_PIN");
            DynamicVendingData pinData = new Gson().fromJson(pinDataString, DynamicVendingData.class);
            int vid = pinData.getProductId();
            Controller controller = Controller.getInstance();
            final Product product = controller.getProductById(vid, DynVendToScreenActivity.this);

            //get template
            byte[] templateByteArray = null;
            String template = product.getTemplate();

            try
            {
                // Base64 text that is not valid throws, and the screen is closed through the error
                // dialog.
                templateByteArray = Base64.decode(template, Base64.DEFAULT);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, "could not decode template while attempting to print to screen!");
                showLoadError();
                return;
            }
            template = null;
            try
            {
                template = new String(templateByteArray, "UTF-8");
            }
            catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
                Log.e(TAG, "could not create string template while attempting to print to screen!");
                showLoadError();
                return;
            }

            //ensure template not empty before loading html
            if(!TextUtils.isEmpty(template))
            {
                Log.e(TAG, "template is - " + template);
                template = renderTemplate(template, pinData, product, controller);
                saveTemplateHtml(template);
                // Loaded from the saved file; the image placeholders already point at absolute
                // file URLs in the same dynVend directory.
                webView.loadUrl("file:///" + getFilesDir() + "/dynVend/template.html");
            }
            else
            {
                Log.e(TAG, "could not extract template while attempting to print to screen!");
                showLoadError();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "could not parse pinData while attempting to print to screen!");
            showLoadError();
        }
    }

    private String applyVoucherPlaceholders(final String template, final DynamicVendingData pinData, final Product product, final Controller controller)
    {
        int vid = product.getVid();
        Bitmap prodBitmap = loadProductImage(vid, controller);
        // The file is written even when the bitmap is null, so the URL always points at an
        // existing, possibly empty, file.
        saveBitmap(prodBitmap, "vid.bmp");
        // The placeholder is the literal text including the pipe, so only that exact pair of
        // tokens is replaced.
        String templateString = template.replace("##FILETYPE_2##|##VID##", "file:///" + getFilesDir() + "/dynVend/vid.bmp");

        Bitmap distributorBitmap = loadDistributorImage(pinData.getDistributorId(), controller);
        saveBitmap(distributorBitmap, "did.bmp");
        templateString = templateString.replace("##FILETYPE_3##|##_DID##", "file:///" + getFilesDir() + "/dynVend/did.bmp");

        String companyName = controller.getMerchantName(DynVendToScreenActivity.this);
        // Merchant, instruction and device strings are inserted exactly as the controller returns
        // them.
        templateString = templateString.replace("##MERCHANTNAME##", companyName);

        String instructions = controller.getProductInstructions(DynVendToScreenActivity.this, pinData.getProductId().intValue());
        templateString = templateString.replace("##INSTRUCTIONS##", instructions);

        String deviceName = controller.getDeviceName(DynVendToScreenActivity.this);
        templateString = templateString.replace("##DEVICENAME##", deviceName);

        //add version number
        String versionNumber = "";
        try
        {
            versionNumber = controller.getAppVersionNumber(this);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // A NameNotFoundException leaves the version empty instead of failing the render.
        templateString = templateString.replace("##VERSION##", versionNumber);

        //insert date and time
        long timeSinceEpoch =  pinData.getDate();
        Date timeDate = new Date(timeSinceEpoch);
        SimpleDateFormat dateFormat;
        SimpleDateFormat timeFormat;
        // Uses the same locale rule and patterns as the voucher expiry, here applied to the sale
        // time from pinData.
        if(Locale.getDefault().getDisplayLanguage().equals("العربية"))
        {
            dateFormat = new SimpleDateFormat("dd/M/yyyy", Locale.FRANCE);
            timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
        }
        else
        {
            dateFormat = new SimpleDateFormat("dd/M/yyyy");
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        String date = dateFormat.format(timeDate);
        String time = timeFormat.format(timeDate);
        templateString = templateString.replace("##_DATE##", date);
        templateString = templateString.replace("##_TIME##", time);

        // The vendor is looked up by the product's vid.
        String vendorName = controller.getVendorFromId(vid, DynVendToScreenActivity.this).getName();
        templateString = templateString.replace("##VENDORNAME##", vendorName);

        String productName = product.getName();
        templateString = templateString.replace("##PRODUCTNAME##", productName);

        //VAT and total
        String vat = String.valueOf(pinData.getVat().intValue());
        String currencySymbol = controller.getCurrencySymbol(DynVendToScreenActivity.this);
        templateString = templateString.replace("##CURRENCY####_VAT##", currencySymbol + vat);

        String total = String.valueOf(pinData.getTotal().intValue());
        templateString = templateString.replace("##CURRENCY####_TOTAL##", currencySymbol + total);

        String refNum = pinData.getReferenceNumber();
        // Null reference and receipt numbers blank their tokens instead of leaving them visible.
        if(refNum != null)
        {
            templateString = templateString.replace("##_REFERENCENUMBER##", refNum);
        } else templateString = templateString.replace("##_REFERENCENUMBER##", "");

        String receiptNo = pinData.getReceiptNumber();
        if(receiptNo != null)
        {
            templateString = templateString.replace("##_RECEIPTNO##", receiptNo);
        } else templateString = templateString.replace("##_RECEIPTNO##", "");

        return templateString;
    }

    private void shareVoucherScreenshot()
    {
        // Without storage permission this returns right after the permission request.
        // onRequestPermissionsResult calls it again once the permission is granted.
        if(checkStoragePermission())
        {
            // The bitmap matches the WebView's current on-screen size, so only the visible area is
            // captured.
            Bitmap webBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(webBitmap);
            webView.layout(webView.getLeft(), webView.getTop(), webView.getRight(), webView.getBottom());
            webView.draw(canvas);
            ensureCameraDirectory();
            String path = null;
            if(getContentResolver() != null)
            {
                // insertImage returns the new content URI as a string, or null when the insert
                // fails; null leads to the sharing error toast.
                path = MediaStore.Images.Media.insertImage(getContentResolver(), webBitmap, "title", null);
                if (path != null)
                {
                    Uri pictureUri = Uri.parse(path);
                    if(pictureUri != null)
                    {
                        //creates a share intent
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);//passes image uri
                        shareIntent.setType("image/png");//tell other apps what type of data you are sharing so correct filters are applied
                        startActivity(shareIntent);
                    }
                }
                else
                {
                    Toast.makeText(this, getString(R.string.voucher_sharing_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void showLoadError()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(DynVendToScreenActivity.this);
        // The dialog cannot be cancelled, so the only way out is OK, which also finishes the
        // activity.
        dialog.setTitle(getString(R.string.errorHeading))
                .setMessage(getString(R.string.general_error))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.dialogOk), new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    private void setLoading(boolean loading)
    {
        if (loading)
        {
            if (loadingDialog == null)
            {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setIndeterminate(true);
            }
            loadingDialog.show();
            // The background and custom layout are applied after show(), giving a transparent
            // dialog that holds just the spinner.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.setContentView(R.layout.progress_spinner_no_text);
        }
        else
        {
            if (loadingDialog != null)
            {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
    }

    public boolean checkStoragePermission()
    {
        // Below API 23 the check is skipped and true is returned. The request uses code 123, which
        // onRequestPermissionsResult checks for.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
            return false;
        }
        return true;
    }

    void ensureCameraDirectory()
    {
        File file;
        File dir = Environment.getExternalStorageDirectory();
        if(dir != null)
        {
            // Creates DCIM/Camera on external storage if it is missing, before the image is
            // inserted into the media store; the mkdirs result is not checked.
            file = new File(dir, Environment.DIRECTORY_DCIM + File.separator + "Camera");
            if(!file.exists())
            {
                file.mkdirs();
            }
        }
    }

    /**
     * Bitmaps are written as JPEG at quality 90 whatever the file name says. A null bitmap throws
     * inside the try and is swallowed, leaving an empty file at that path; the stream is closed
     * either way.
     */
    public void saveBitmap(Bitmap bitmapToSave, String fileName)
    {
        try
        {
            // The mkdirs result is not checked, since it is also false when the folder already
            // exists.
            File dir = new File(getFilesDir(), "dynVend");
            dir.mkdirs();
            File bitmapFile = new File(dir, fileName);
            try (FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile))
            {
                bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    public void saveTemplateHtml(String template)
    {
        File dir = new File(getFilesDir(), "dynVend");
        // A single mkdir is enough because the app files directory is the parent.
        if(!dir.exists()) dir.mkdir();

        try
        {
            File htmlTemplate = new File(dir, "template.html");
            // FileWriter truncates any earlier template.html, so each load shows only the latest
            // voucher.
            FileWriter writer = new FileWriter(htmlTemplate);
            writer.append(template);
            writer.flush();
            writer.close();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onClick(View view)
    {
        // The back icon and the continue button both just close the screen.
        switch(view.getId())
        {
            case R.id.back_icon:
            case R.id.print_report_onscreen_continue_button:
                finish();
                break;
            case R.id.share_icon:
                shareVoucherScreenshot();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = getPreferences("MyPrefs");
        setContentView(R.layout.activity_dyn_to_screen);
        ShadyButton continueButton = (ShadyButton) findViewById(R.id.print_report_onscreen_continue_button);
        continueButton.setOnClickListener(this);
        ImageView backIcon = (ImageView) findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        ImageView shareIcon = (ImageView) findViewById(R.id.share_icon);
        shareIcon.setOnClickListener(this);

        //prepare webView for html rendering
        webView = (WebView) findViewById(R.id.webView_dyn_to_screen);
        // JavaScript is enabled so that scripts in the template can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // The isFinishing guard stops a late callback from showing dialogs or reporting
                // completion on a closing screen; a failed load reports no completion either.
                if(!isFinishing() && !loadFailed)
                {
                    setLoading(false);
                    Controller c = Controller.getInstance();
                    // The settle key is parsed with Integer.valueOf; both result callbacks only
                    // log the outcome.
                    c.vendScriptComplete(getResources().getString(R.string.base_vend_api_url),Integer.valueOf(pushSettleKey),
                            sessionId, new DefaultRequestCallback<VendCompleteResult, String>(){
                        @Override
                        public void requestFailed(String serverMessage)
                        {
                            Log.e(TAG, serverMessage);
                        }

                        @Override
                        public void requestSuccess(VendCompleteResult result)
                        {
                            Log.d(TAG, "VendComplete");
                        }
                    });
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                // Only a failed page counts; a missing image leaves the voucher shown.
                if(!isFinishing() && request.isForMainFrame())
                {
                    loadFailed = true;
                    setLoading(false);
                    showLoadError();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                // Returning true keeps the WebView on the voucher, because any navigation started
                // from the page is dropped.
                return true;
            }
        });

        // Called last so the WebView client is in place before the page starts loading.
        loadVoucherTemplate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
    {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        if(requestCode == 123)
        {
            // A denied or empty result leaves the share unstarted and shows no message.
            if(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
            {
                shareVoucherScreenshot();
            }
        }
    }
}
