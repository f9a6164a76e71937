/*
 * Shows either a voucher or a text report, and can share the drawn voucher as an image. onCreate
 * loads the preferences first and wires the continue, share, back and share-icon controls. It then
 * fills the views by one of two paths: on phones populateVoucherViews reads the voucher fields
 * from a serialized "details" map, while on tablets onCreate reads them from separate intent
 * extras. In both paths, when the voucher marker is missing, the report text is read from the
 * "REPORT STRING" preference instead. Sharing draws voucherLayout into a bitmap, first checks for
 * storage permission, and runs again from onRequestPermissionsResult once the permission is
 * granted.
 */
package com.calbevio.stockclient.app.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calbevio.stockclient.app.custom.ShadyButton;
import com.calbevio.vend.ace.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import services.web.myLibrary.library.controller.Controller;

 /**
  * Shows a voucher, or a report when the intent carries no voucher, and can share the voucher
  * view as an image.
  */
 public class PrintToScreenActivity extends BaseActivity implements View.OnClickListener
 {
	private static final String logTag = PrintToScreenActivity.class.getSimpleName();

	/**
	 * Decoded and density-scaled logos; each stays null when its byte extra is absent.
	 */
	private Bitmap productLogo;
	private Bitmap companyLogo;
	private String reportString;
	/**
	 * Assigned in both display paths; shareVoucherImage draws this view.
	 */
	RelativeLayout voucherLayout;


	private void populateVoucherViews()
	{
		TextView onscreenReport = (TextView) findViewById(R.id.report_display);
		voucherLayout = (RelativeLayout) findViewById(R.id.voucherLayout);
		ImageView topLogo = (ImageView) findViewById(R.id.topLogo);
		TextView merchantName = (TextView) findViewById(R.id.merchantName);
		TextView productName = (TextView) findViewById(R.id.productName);
		ImageView bottomLogo = (ImageView) findViewById(R.id.bottomLogo);
		Log.e(logTag, "DPI : " + getResources().getDisplayMetrics().density);
		TextView voucherPT3 = (TextView) findViewById(R.id.pinSeperator);
		TextView voucherPin = (TextView) findViewById(R.id.pin);
		TextView voucherPT4 = (TextView) findViewById(R.id.voucherText4);
		TextView currentDate = (TextView) findViewById(R.id.phone_date);
		TextView currentTime = (TextView) findViewById(R.id.phone_time);
		TextView deviceID = (TextView) findViewById(R.id.phone_tid);
		TextView version = (TextView) findViewById(R.id.phone_version);
		TextView receiptTitle = (TextView) findViewById(R.id.phone_receipt_title);
		TextView receiptValue = (TextView) findViewById(R.id.phone_receipt_value);
		TextView serialTitle = (TextView) findViewById(R.id.phone_serial_title);
		TextView serialValue = (TextView) findViewById(R.id.phone_serial_value);
		TextView expiryTitle = (TextView) findViewById(R.id.phone_expires_title);
		TextView expiryValue = (TextView) findViewById(R.id.phone_expires_value);
		TextView valueTitle = (TextView) findViewById(R.id.phone_value_title);
		TextView valueValue = (TextView) findViewById(R.id.phone_value_value);
		TextView reprintDeclaration = (TextView) findViewById(R.id.reprintDeclaration);

		merchantName.setTypeface(null, Typeface.BOLD);
		productName.setTypeface(null, Typeface.BOLD);
		voucherPin.setTypeface(null, Typeface.BOLD);

		Intent voucherIntent = getIntent();

		// The phone path decides between report and voucher by the presence of the "details"
		// extra, while the tablet path in onCreate tests for "voucherpin".
		if (!voucherIntent.hasExtra("details"))
		{
			// THIS IS A REPORT

			voucherLayout.setVisibility(View.GONE);

			// The report text comes from the preferences loaded in onCreate, not from the intent.
			// A missing key yields null, which is handed to the formatter unchanged.
			reportString = preferences.getString("REPORT STRING", null);

			reportString = Controller.getInstance().ReportPrintFormat(reportString);

			onscreenReport.setText(reportString);

			Log.e(logTag, "report string : " + reportString);
		}
		else
		{
			// THIS IS DEFINATELY A VOUCHER
			HashMap<String, String> hashMap = (HashMap<String, String>) voucherIntent.getSerializableExtra("details");
			voucherLayout.setVisibility(View.VISIBLE);


			// RECIEVE THE IMAGE LOGO FOR THE RECEIPT
			byte[] productLogoBytes = voucherIntent.getByteArrayExtra("PRODUCT LOGO");
			byte[] companyLogoBytes = voucherIntent.getByteArrayExtra("COMPANY LOGO");


			// The product logo is scaled by density: by 0.9 at 2.0 or below and by 1.6 above. For
			// example, a 200x100 logo at density 3.0 becomes 320x160.
			if (productLogoBytes != null)
			{
				productLogo = BitmapFactory.decodeByteArray(productLogoBytes, 0, productLogoBytes.length);

				if (getResources().getDisplayMetrics().density <= 2.0)
				{
					productLogo = Bitmap.createScaledBitmap(productLogo, (int) (productLogo.getWidth() * 0.9), (int) (productLogo.getHeight() * 0.9), true);
				}

				if (getResources().getDisplayMetrics().density > 2.0)
				{
					productLogo = Bitmap.createScaledBitmap(productLogo, (int) (productLogo.getWidth() * 1.6), (int) (productLogo.getHeight() * 1.6), true);
				}
			}

			// The company logo's three tests overlap at exactly 2.0, where it is scaled by 0.9 and
			// then by 1.2, so a 200x100 logo becomes 180x90 and then 216x108. Below 2.0 it gets
			// only the 0.9 scale, and above 2.0 only the 1.6 scale.
			if (companyLogoBytes != null)
			{
				companyLogo = BitmapFactory.decodeByteArray(companyLogoBytes, 0, companyLogoBytes.length);

				if (getResources().getDisplayMetrics().density <= 2.0)
				{
					companyLogo = Bitmap.createScaledBitmap(companyLogo, (int) (companyLogo.getWidth() * 0.9), (int) (companyLogo.getHeight() * 0.9), true);
				}
				if (getResources().getDisplayMetrics().density == 2.0)
				{
					companyLogo = Bitmap.createScaledBitmap(companyLogo, (int) (companyLogo.getWidth() * 1.2), (int) (companyLogo.getHeight() * 1.2), true);
				}


				if (getResources().getDisplayMetrics().density > 2.0)
				{
					companyLogo = Bitmap.createScaledBitmap(companyLogo, (int) (companyLogo.getWidth() * 1.6), (int) (companyLogo.getHeight() * 1.6), true);
				}
			}

			// GET THE FLAGS
			String layout = hashMap.get("layoutFlags");

			// The flag arrives as a string in the map. Only the exact value "1024" puts the
			// product logo on top and the company logo at the bottom; any other value, or a
			// missing flag, swaps them.
			if (layout != null && layout.equals("1024"))
			{
				topLogo.setImageBitmap(productLogo);
				bottomLogo.setImageBitmap(companyLogo);
			}
			else
			{
				topLogo.setImageBitmap(companyLogo);
				bottomLogo.setImageBitmap(productLogo);
			}


			merchantName.setText(hashMap.get("merchantName"));
			productName.setText(hashMap.get("productName"));
			voucherPT3.setText(getString(R.string.Pin));

			String pin = hashMap.get("voucherpin");
			String language = Locale.getDefault().getLanguage();
			// Applies when the language code contains "ar" on API 28 or newer. The pin is split on
			// single spaces and its groups are joined in reverse order, so "1234 5678 9012"
			// becomes "9012 5678 1234"; trim removes the trailing space the loop adds.
			if (language.contains("ar") && Build.VERSION.SDK_INT >= 28)
			{
				// Reverse the order of the pin groups for Arabic
				String[] pieces = pin.split(" ");
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = pieces.length - 1; i >= 0; i--)
				{
					stringBuilder.append(pieces[i]);
					stringBuilder.append(" ");
				}
				pin = stringBuilder.toString().trim();
			}


			voucherPin.setText(pin);

			String instructions = hashMap.get("instructions");
			// Without instructions the view keeps the text it has in the layout.
			if (instructions != null)
			{
				voucherPT4.setText(instructions);
			}

			currentDate.setText(hashMap.get("currentDate"));
			currentTime.setText(hashMap.get("time"));
			deviceID.setText(hashMap.get("deviceId"));
			version.setText(hashMap.get("version"));

			receiptTitle.setText(getString(R.string.receipt_for_printer));
			// The map keys for these values are the localized title strings themselves. The map
			// therefore has to be built with the same resource strings for the current locale.
			receiptValue.setText(hashMap.get(getString(R.string.receipt_for_printer)));

			serialTitle.setText(getString(R.string.serialNo_for_printer));
			serialValue.setText(hashMap.get(getString(R.string.serialNo_for_printer)));

			expiryTitle.setText(getString(R.string.expiry_for_printer));
			expiryValue.setText(hashMap.get(getString(R.string.expiry_for_printer)));

			valueTitle.setText(getString(R.string.value_for_printer));
			valueValue.setText(hashMap.get(getString(R.string.value_for_printer)));

			// Only the presence of the key matters, not its value. The view is null-checked
			// because findViewById returns null when the layout lacks it.
			if (hashMap.containsKey("isreprint")) {
				if (reprintDeclaration != null) {
					reprintDeclaration.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	private void shareVoucherImage()
	{
		Bitmap voucherBitmap;
		// Without permission this returns at once; the request it starts brings control back
		// through onRequestPermissionsResult.
		if (!checkStoragePermission()) return;
		// The bitmap takes the view's current width and height, so the voucher has to be laid out
		// already.
		voucherBitmap = Bitmap.createBitmap(voucherLayout.getWidth(), voucherLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(voucherBitmap);
		voucherLayout.layout(voucherLayout.getLeft(), voucherLayout.getTop(), voucherLayout.getRight(), voucherLayout.getBottom());
		voucherLayout.draw(canvas);

		// The camera directory is created before the media store insert.
		ensureCameraDirectory();
		if (getContentResolver() != null)
		{
			// insertImage stores the bitmap and returns a URI string for the new image, or null on
			// failure, which leads to the error toast.
			String insertImage = MediaStore.Images.Media.insertImage(getContentResolver(), voucherBitmap, "title", null);
			if (insertImage != null)
			{
				Uri uri = Uri.parse(insertImage);

				if (uri != null)
				{
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.setType("image/png");
					startActivity(shareIntent);
				}
			}
			else
			{
				Toast.makeText(this, getString(R.string.voucher_sharing_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void showCloseDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog is cancelable, so Back or a tap outside dismisses it, just as the No button
		// does.
		builder.setTitle(getString(R.string.close_printed_voucher_message)).setCancelable(true).setPositiveButton(getString(R.string.exit_yes), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				// Yes was pressed, close this screen!
				finish();
			}
		}).setNegativeButton(getString(R.string.exit_no), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				// No was pressed, dismiss the dialog!
				dialog.cancel();
			}
		});

		builder.create();
		builder.show();
	}

	/**
	 * Below API 23 this always returns true. Otherwise it returns false whenever
	 * WRITE_EXTERNAL_STORAGE is not yet granted, after starting a request with code 123, which
	 * onRequestPermissionsResult matches. Both rationale branches make the same request.
	 */
	public boolean checkStoragePermission()
	{
		int result;
		if (Build.VERSION.SDK_INT >= 23)
		{
			result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (result != PackageManager.PERMISSION_GRANTED) {
				// run-time permission required
				boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (showRationale) ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
				else   ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
				return false;
			}
		}
		return true;
	}

	/*
    Makes sure the DCIM/Camera directory exists before the image is inserted into the media store.
    */
	void ensureCameraDirectory()
	{

		// Creates DCIM/Camera, along with any missing parent directories, under the external
		// storage root when that root is available.
		File checkDir = Environment.getExternalStorageDirectory();

		if (checkDir != null)
		{
			File cameraDir = new File(checkDir, "DCIM/Camera");
			if (!cameraDir.exists())
			{
				cameraDir.mkdirs();
			}
		}

	}

	/**
	 * Back asks for confirmation instead of closing straight away.
	 */
	@Override public void onBackPressed()
	{
		showCloseDialog();
	}

	@Override public void onClick(View v)
	{
		// The text buttons and the toolbar icons share handlers: continue and back open the close
		// dialog, and both share controls share the voucher.
		switch (v.getId())
		{
			case R.id.print_report_onscreen_continue_button:
			case R.id.back_icon:
				showCloseDialog();
				break;
			case R.id.print_report_onscreen_share_button:
			case R.id.share_icon:
				shareVoucherImage();
				break;
		}
	}


	@Override protected void onCreate(Bundle savedInstanceState)
	{
		Log.e(logTag, "DPI : " + getResources().getDisplayMetrics().density);

		super.onCreate(savedInstanceState);

		// preferences is assigned before either display path runs, because both report branches
		// read from it.
		preferences = getPreferences("MyPrefs");

		setContentView(R.layout.print_display_layout);


		ShadyButton continueButton = (ShadyButton) findViewById(R.id.print_report_onscreen_continue_button);
		continueButton.setOnClickListener(this);
		ShadyButton shareButton = (ShadyButton) findViewById(R.id.print_report_onscreen_share_button);
		shareButton.setOnClickListener(this);


		ImageView back = (ImageView) findViewById(R.id.back_icon);
		back.setOnClickListener(this);

		ImageView share = (ImageView) findViewById(R.id.share_icon);
		share.setOnClickListener(this);


		// Phones go through populateVoucherViews; tablets fill a different set of views inline
		// below, reading each field from its own extra.
		boolean isTablet = Controller.isTablet(PrintToScreenActivity.this);

		if (!isTablet)
		{

			populateVoucherViews();


		}
		else
		{

			TextView onscreenReport = (TextView) findViewById(R.id.report_display);


			voucherLayout = (RelativeLayout) findViewById(R.id.voucherLayout);
			ImageView productLogoImage = (ImageView) findViewById(R.id.productLogo);
			TextView merchantName = (TextView) findViewById(R.id.merchantName);
			TextView voucherPT1 = (TextView) findViewById(R.id.voucherText1);
			TextView productName = (TextView) findViewById(R.id.productName);
			TextView voucherPT2 = (TextView) findViewById(R.id.voucherText2);
			ImageView companyLogoImage = (ImageView) findViewById(R.id.companyLogo);
			TextView voucherPT3 = (TextView) findViewById(R.id.pinSeperator);
			TextView voucherPin = (TextView) findViewById(R.id.pin);
			TextView voucherPT4 = (TextView) findViewById(R.id.voucherText4);

			merchantName.setTypeface(null, Typeface.BOLD);
			productName.setTypeface(null, Typeface.BOLD);
			voucherPin.setTypeface(null, Typeface.BOLD);

			Intent voucherIntent = getIntent();

			// The tablet path treats the intent as a voucher only when it carries "voucherpin".
			if (!voucherIntent.hasExtra("voucherpin"))
			{
				// THIS IS A REPORT

				voucherLayout.setVisibility(View.GONE);

				reportString = preferences.getString("REPORT STRING", null);

				reportString = Controller.getInstance().ReportPrintFormat(reportString);

				onscreenReport.setText(reportString);


			}
			else
			{
				// THIS IS DEFINATELY A VOUCHER


				voucherLayout.setVisibility(View.VISIBLE);


				// RECIEVE THE IMAGE LOGO FOR THE RECEIPT
				byte[] productLogoBytes = voucherIntent.getByteArrayExtra("PRODUCT LOGO");
				byte[] companyLogoBytes = voucherIntent.getByteArrayExtra("COMPANY LOGO");


				// Tablet scaling differs from the phone path: both logos are scaled by 1.3 at
				// density 2.0 or more and by 0.5 below. A 200x100 logo therefore becomes 260x130
				// or 100x50.
				if (productLogoBytes != null)
				{
					productLogo = BitmapFactory.decodeByteArray(productLogoBytes, 0, productLogoBytes.length);

					if (getResources().getDisplayMetrics().density >= 2.0)
					{
						productLogo = Bitmap.createScaledBitmap(productLogo, (int) (productLogo.getWidth() * 1.3), (int) (productLogo.getHeight() * 1.3), true);
					}

					if (getResources().getDisplayMetrics().density < 2.0)
					{
						productLogo = Bitmap.createScaledBitmap(productLogo, (int) (productLogo.getWidth() * 0.5), (int) (productLogo.getHeight() * 0.5), true);
					}
				}

				if (companyLogoBytes != null)
				{
					companyLogo = BitmapFactory.decodeByteArray(companyLogoBytes, 0, companyLogoBytes.length);

					if (getResources().getDisplayMetrics().density < 2.0)
					{
						companyLogo = Bitmap.createScaledBitmap(companyLogo, (int) (companyLogo.getWidth() * 0.5), (int) (companyLogo.getHeight() * 0.5), true);
					}

					if (getResources().getDisplayMetrics().density >= 2.0)
					{
						companyLogo = Bitmap.createScaledBitmap(companyLogo, (int) (companyLogo.getWidth() * 1.3), (int) (companyLogo.getHeight() * 1.3), true);
					}
				}

				// GET THE MERCHANT NAME
				String merchantNameString = voucherIntent.getStringExtra("merchantName");

				// GET THE PRODUCT NAME
				String productNameString = voucherIntent.getStringExtra("productName");

				// GET THE VOUCHER PART 3
				String voucherPart3 = voucherIntent.getStringExtra("voucherpt3");

				// GET THE VOUCHER PIN
				String voucherPinString = voucherIntent.getStringExtra("voucherpin");

				// GET THE VOUCHER PART 1
				String voucherPart1 = voucherIntent.getStringExtra("voucherpt1");
				// GET THE VOUCHER PART 2
				String voucherPart2 = voucherIntent.getStringExtra("voucherpt2");
				// GET THE VOUCHER PART 4
				String voucherPart4 = voucherIntent.getStringExtra("voucherpt4");

				String language = Locale.getDefault().getLanguage();
				// Reverses the pin groups in the same way as the phone path, so "1234 5678"
				// becomes "5678 1234".
				if (language.contains("ar") && Build.VERSION.SDK_INT >= 28)
				{
					// Reverse the order of the pin groups for Arabic
					String[] pieces = voucherPinString.split(" ");
					StringBuilder stringBuilder = new StringBuilder();
					for (int i = pieces.length - 1; i >= 0; i--)
					{
						stringBuilder.append(pieces[i]);
						stringBuilder.append(" ");
					}
					voucherPinString = stringBuilder.toString().trim();
				}


				voucherPT1.setText(voucherPart1);

				// Each logo is first shown in its own view; the layout flag below may then swap
				// them.
				if (productLogoImage != null) productLogoImage.setImageBitmap(productLogo);


				if (companyLogoImage != null) companyLogoImage.setImageBitmap(companyLogo);


				// CHOOSE BETWEEN THE MERCHANT LOGO AND PRODUCT LOGO
				int layout = voucherIntent.getIntExtra("layoutFlags", 0);
				if (layout == 1024)
				{
					if (productLogoImage != null && productLogo != null)
					{
						productLogoImage.setImageBitmap(productLogo);
					}
					if (companyLogoImage != null && companyLogo != null)
					{
						companyLogoImage.setImageBitmap(companyLogo);

					}
				}
				else
				{
					if (productLogoImage != null && companyLogo != null)
					{
						productLogoImage.setImageBitmap(companyLogo);
					}
					if (companyLogoImage != null && productLogo != null)
					{
						companyLogoImage.setImageBitmap(productLogo);
					}
				}
				voucherPT2.setText(voucherPart2);
				voucherPT4.setText(voucherPart4);
				merchantName.setText(merchantNameString);
				productName.setText(productNameString);
				voucherPT3.setText(voucherPart3);
				voucherPin.setText(voucherPinString);

			}

		}
	}


	/**
	 * Only request code 123 from checkStoragePermission is handled. When the permission is
	 * granted, the share runs again and now passes the permission check.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode)
		{
			case 123:
				// The result arrays are empty when the request was cancelled
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					shareVoucherImage();
				}
				break;
			default:
				break;
		}
	}
}
