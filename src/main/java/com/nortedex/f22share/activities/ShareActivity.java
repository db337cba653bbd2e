/*
 * Shows a share sheet for one image or file passed in through intent extras, offering a button for
 * each supported app that is installed and sending each tap to an app-specific share intent.
 * onCreate reads the extras, loads a preview bitmap and builds the buttons. A tap goes through
 * onButtonClick, which first copies the source into the app cache so that copyFile sets filePath.
 * The per-network method then builds its intent, and setShareIntent attaches a FileProvider uri
 * for that copy and grants access to it. Every share records an analytics event, onResume launches
 * a share on its own when there are zero or one buttons, and onDestroy revokes the uri grants.
 */
package com.nortedex.f22share.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.ShareKitAnalytics;
import com.nortedex.f22share.model.Caption;
import com.nortedex.f22share.model.FileProperties;
import com.nortedex.f22share.views.ShareTextView;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the click listener for the dynamically built share buttons and as the callback for the
 * Facebook share dialog.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, FacebookCallback<Sharer.Result> {

	/**
	 * Network names sent to analytics by trackEventShareDone, one per share path.
	 */
	private static final String SHARED_NETWORK_FACEBOOK = "Facebook";
	private static final String SHARED_NETWORK_TWITTER = "Twitter";
	private static final String SHARED_NETWORK_WHATSAPP = "Whatsapp";
	private static final String SHARED_NETWORK_INSTAGRAM = "Instagram";
	private static final String SHARED_NETWORK_EMAIL = "Mail";
	private static final String SHARED_NETWORK_MORE = "Native";
	/**
	 * Request codes used with startActivityForResult; onActivityResult does not check them and
	 * forwards every result to the Facebook callback manager once that manager exists.
	 */
	private static final int REQUEST_CODE_TWITTER = 111;
	private static final int REQUEST_CODE_WHATSAPP = 222;
	private static final int REQUEST_CODE_MORE = 444;
	/**
	 * Used both for install checks and for Intent.setPackage; PACKAGE_NAME_MORE is never checked
	 * for installation, so the More button is always eligible.
	 */
	public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
	public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
	public static final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
	public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
	public static final String PACKAGE_NAME_EMAIL = "com.google.android.gm";
	public static final String PACKAGE_NAME_MORE = "com.f22.more";

	/**
	 * Stored as view tags on the buttons, read back in onClick and compared case-insensitively in
	 * onButtonClick.
	 */
	private static final String BUTTON_TAG_FACEBOOK = "facebook";
	private static final String BUTTON_TAG_TWITTER = "twitter";
	private static final String BUTTON_TAG_WHATSAPP = "whatsapp";
	private static final String BUTTON_TAG_INSTAGRAM = "instagram";
	private static final String BUTTON_TAG_EMAIL = "email";
	private static final String BUTTON_TAG_MORE = "more";
	/**
	 * Base of the store link; getCrossPlatformStoreLink appends the app identifier and a category
	 * code to it.
	 */
	private static final String CROSS_PLATFORM_STORE_LINK = "https://store-link.example/R?A";

	/**
	 * When null a default set of apps is offered; when empty the generic chooser opens straight
	 * away with no buttons.
	 */
	private String[] appsToShareWith;
	private Bitmap mBitmap;
	CallbackManager facebookCallbackManager;
	ShareDialog facebookShareDialog;
	private Caption mailCaption;
	/**
	 * Set only by copyFile after a successful copy; while it is empty getUri returns null and no
	 * file is attached to any share intent.
	 */
	private String filePath;
	/**
	 * When present, this cached image wins over fileProperties for both the preview bitmap and the
	 * file that gets copied.
	 */
	private String imagePath;
	private FileProperties fileProperties;
	private String appIdentifier;
	private String locationName;
	private String categoryIdentifier;
	private Number selectedElementID;
	private Number selectedStatsID;
	private LinearLayout buttonsLayout;
	/**
	 * Marks that a share intent was launched, so onResume can close the activity once the user
	 * comes back and no buttons are left.
	 */
	boolean shareStarted;

	@Override
	String getScreenTitle() {
		return getString(R.string.sharekit_toolbar_title_share);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		// The translucent status bar flag exists only from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		fileProperties = getIntent().getParcelableExtra("com.nortedex.f22share.EXTRA_FILE_PROPERTIES");
		mailCaption = getIntent().getParcelableExtra("com.nortedex.f22share.EXTRA_CAPTION");
		appsToShareWith = getIntent().getStringArrayExtra("com.nortedex.f22share.apps_to_share_with");

		// The preview bitmap is built from the passed file only if it decodes as an image, with
		// its orientation corrected.
		if (fileProperties != null) {
			if (isImage(fileProperties.getFile())) {
				mBitmap = ImageUtils.modifyOrientation(fileProperties.getFile().getPath());
			}
		}

		imagePath = getIntent().getStringExtra("com.nortedex.f22share.EXTRA_IMAGE_CACHE_PATH");
		// Runs after the fileProperties decode, so a cached image path replaces that bitmap.
		setTheBitmapFromFile();
		appIdentifier = getIntent().getStringExtra("com.nortedex.f22share.EXTRA_APP_IDENTIFIER");
		locationName = getIntent().getStringExtra("com.nortedex.f22share.EXTRA_SHARE_ORIGIN_NAME");
		categoryIdentifier = getIntent().getStringExtra("com.nortedex.f22share.EXTRA_SHARE_CATEGORY_IDENTIFIER");
		// Both ids are read as Number and are only passed on to analytics.
		selectedElementID = (Number) getIntent().getSerializableExtra("com.nortedex.f22share.EXTRA_ELEMENT_ID");
		selectedStatsID = (Number) getIntent().getSerializableExtra("com.nortedex.f22share.EXTRA_STAT_ID");


		buttonsLayout = (LinearLayout) findViewById(R.id.activity_share_options_container);
		ImageView imageView = (ImageView) findViewById(R.id.activity_share_image);
		View exit = findViewById(R.id.activity_share_exit);
		// mBitmap can still be null here when the source is not an image, in which case no preview
		// is shown.
		imageView.setImageBitmap(mBitmap);

		// With an empty app list this call already starts the chooser share, before the exit
		// listeners below are set.
		addShareButtons();

		/**
		 * touching outside the dialog closes it
		 */
		exit.setOnClickListener(new ExitActivityClickListener());
		findViewById(android.R.id.content).setOnClickListener(new ExitActivityClickListener());

		// A normal share shows a full-screen page with a toolbar and grey background and hides the
		// exit view; a direct share shows a dimmed dialog-like window with no toolbar.
		if (!getIntent().getBooleanExtra("com.nortedex.f22share.EXTRA_IS_DIRECT_SHARE", false)) {
			initToolbar(true, true);
			findViewById(R.id.activity_share_root_view).setBackgroundColor(ContextCompat.getColor(this, R.color.grey));
			exit.setOnClickListener(null);
			exit.setVisibility(View.GONE);
		} else {
			// The dim amount is set before FLAG_DIM_BEHIND so the flag applies the 0.75 value.
			getWindow().getAttributes().dimAmount = 0.75f;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			findViewById(R.id.share_toolbar).setVisibility(View.GONE);
			findViewById(R.id.layout_toolbar_shadow).setVisibility(View.GONE);
		}

	}

	/**
	 * The left toolbar action is labelled as edit and closes the activity without setting a
	 * result.
	 */
	@Override
	void setLeftAction(ShareTextView leftAction) {
		if (leftAction != null) {
			leftAction.setText(getString(R.string.sharekit_toolbar_title_edit));
			leftAction.setOnClickListener(new ExitActivityClickListener());
		}
	}

	/**
	 * Dismiss returns RESULT_OK; the button stays disabled for 1000 ms after setup, and a Handler
	 * on the calling thread enables it again.
	 */
	@Override
	void setRightAction(final ShareTextView rightAction) {
		if (rightAction != null) {
			rightAction.setText(getString(R.string.sharekit_toolbar_dismiss));
			rightAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			rightAction.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rightAction.setEnabled(true);
				}
			}, 1000);
		}
	}

	/**
	 * The share type comes from the configuration delegate and falls back to the SDK type; any
	 * other value makes the tap do nothing.
	 */
	void onFacebookClick() {
		String facebookType;
		if (ShareKit.getConfigurationFetcherDelegate() != null) {
			facebookType = ShareKit.getConfigurationFetcherDelegate().getFacebookShareType();
		} else {
			facebookType = "FacebookShareType_SDK";
		}
		if ("FacebookShareType_SDK".equals(facebookType)) {
			// The SDK path shares the bitmap itself, so it needs a decoded image.
			if (mBitmap == null) {
				Toast.makeText(this, "Cant share this file with facebook", Toast.LENGTH_SHORT).show();
			} else {
				// Creating the callback manager here is what makes onActivityResult start
				// forwarding results.
				facebookCallbackManager = CallbackManager.Factory.create();
				facebookShareDialog = new ShareDialog(this);

				facebookShareDialog.registerCallback(facebookCallbackManager, this);

				SharePhoto photo = new SharePhoto.Builder().setBitmap(mBitmap).build();
				SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

				ShareDialog shareDialog = new ShareDialog(this);
				shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
				// The event is recorded as soon as the dialog is shown, not when the post is
				// confirmed.
				trackEventShareDone(SHARED_NETWORK_FACEBOOK);
			}

		} else if ("FacebookShareType_Native".equals(facebookType)) {
			// The native path sends the copied file to the Facebook app through a plain
			// ACTION_SEND intent.
			Intent facebook = new Intent(Intent.ACTION_SEND);
			setShareIntent(facebook, null, null);
			facebook.setType("image/jpeg");
			facebook.setPackage(PACKAGE_NAME_FACEBOOK);
			startActivity(facebook);
			trackEventShareDone(SHARED_NETWORK_FACEBOOK);
		}
	}

	/**
	 * Instagram only gets the store link as text, never the caption body.
	 */
	void onInstagramClick() {
		String textToShare = getCrossPlatformStoreLink();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("image/*");
		setShareIntent(shareIntent, null, textToShare);
		shareIntent.setPackage(PACKAGE_NAME_INSTAGRAM);

		startActivity(shareIntent);

		trackEventShareDone(SHARED_NETWORK_INSTAGRAM);
	}

	/**
	 * The composer intent is not built by setShareIntent, so the image uri is granted to the
	 * Twitter package directly, and a hashtag line is appended to the text.
	 */
	void onTwitterClick() {
		Twitter.initialize(this);

		Uri myImageUri = getUri();
		String text = getTextToShare();

		TweetComposer.Builder builder = new TweetComposer.Builder(this).text(text + "\n#TrainingHub");
		if (myImageUri != null) {
			builder.image(myImageUri);
		}
		if (myImageUri != null) {
			grantUriPermission(PACKAGE_NAME_TWITTER, myImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		Intent i = builder.createIntent();
		startActivityForResult(i, REQUEST_CODE_TWITTER);

		trackEventShareDone(SHARED_NETWORK_TWITTER);
	}

	/**
	 * Uses the real file MIME type, so WhatsApp can receive files that are not images.
	 */
	void onWhatsappClick() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(getMimeType());
		setShareIntent(shareIntent, null, getTextToShare());
		shareIntent.setPackage(PACKAGE_NAME_WHATSAPP);
		startActivityForResult(shareIntent, REQUEST_CODE_WHATSAPP);

		trackEventShareDone(SHARED_NETWORK_WHATSAPP);

	}

	/**
	 * ACTION_SENDTO with a mailto: uri limits targets to email apps; EXTRA_MIME_TYPES is only
	 * available from API 19.
	 */
	void onEmailClick() {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		setShareIntent(emailIntent, getMailSubject(), getTextToShare());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			emailIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{getMimeType()});
		}
		startActivity(Intent.createChooser(emailIntent, "Share"));

		trackEventShareDone(SHARED_NETWORK_EMAIL);
	}

	/**
	 * Generic chooser over every app that accepts the file MIME type, with subject and text
	 * included.
	 */
	void onMoreClick() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(getMimeType());
		setShareIntent(share, getMailSubject(), getTextToShare());
		startActivityForResult(Intent.createChooser(share, "Share"), REQUEST_CODE_MORE);

		trackEventShareDone(SHARED_NETWORK_MORE);
	}

	/**
	 * Null subject or text is stored as a null extra. Besides the grant flags on the intent, read
	 * and write access is granted to each package that resolves the intent as it stands at this
	 * call, so the action, type and package set before the call decide who gets access.
	 */
	private void setShareIntent(Intent intent, String extraSubject, String extraText) {

		intent.putExtra(Intent.EXTRA_TEXT, extraText);
		intent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Uri uri = getUri();
		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
	}

	private String getMimeType() {
		String type = "image/*";
		if (fileProperties != null && fileProperties.getFileMimeType() != null) {
			type = fileProperties.getFileMimeType();
		}
		return type;
	}

	/**
	 * The FileProvider authority is the app package name plus ".fileprovider"; returns null until
	 * a copy has set filePath.
	 */
	private Uri getUri() {
		return TextUtils.isEmpty(filePath) ? null : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));
	}

	/**
	 * No caption gives the link alone; a body "Nice run" gives "Nice run\n" followed by the link;
	 * an empty body or the literal text "null" (any case) gives the link alone.
	 */
	private String getTextToShare() {
		return mailCaption == null ? getCrossPlatformStoreLink() :
				!TextUtils.isEmpty(mailCaption.getBody()) && !"null".equalsIgnoreCase(mailCaption.getBody()) ?
						mailCaption.getBody() + "\n" + getCrossPlatformStoreLink() : getCrossPlatformStoreLink();
	}

	/**
	 * Empty when there is no caption, otherwise the caption subject as given.
	 */
	private String getMailSubject() {
		return mailCaption == null ? "" : mailCaption.getSubject();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (facebookCallbackManager != null) {
			facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Every button from getImageButton carries a String tag, which makes the cast hold for these
	 * views.
	 */
	@Override
	public void onClick(View view) {
		String tag = (String) view.getTag();
		onButtonClick(tag);
	}

	/**
	 * The source is copied once, before dispatch, so every share path can attach a uri; an unknown
	 * tag still sets shareStarted and copies the file but launches nothing.
	 */
	private void onButtonClick(String buttonTag) {
			shareStarted = true;
		if (TextUtils.isEmpty(filePath)) {
			writeFileToDeviceStorage();
		}
			if (buttonTag.equalsIgnoreCase(BUTTON_TAG_FACEBOOK)) {
				onFacebookClick();
			} else if (buttonTag.equalsIgnoreCase(BUTTON_TAG_INSTAGRAM)) {
				onInstagramClick();
			} else if (buttonTag.equalsIgnoreCase(BUTTON_TAG_TWITTER)) {
				onTwitterClick();
			} else if (buttonTag.equalsIgnoreCase(BUTTON_TAG_WHATSAPP)) {
				onWhatsappClick();
			} else if (buttonTag.equalsIgnoreCase(BUTTON_TAG_EMAIL)) {
				onEmailClick();
			} else if (buttonTag.equalsIgnoreCase(BUTTON_TAG_MORE)) {
				onMoreClick();
			}

	}

	/**
	 * The file counts as an image only if it decodes, checking the cached image path first and
	 * then the file properties; with neither it counts as not an image.
	 */
	private void addShareButtons() {

		boolean isImage = false;
		if (!TextUtils.isEmpty(imagePath)) {
			isImage = isImage(new File(imagePath));
		} else if (fileProperties != null && fileProperties.getFile() != null) {
			isImage = isImage(fileProperties.getFile());
		}

		// Clearing first keeps repeated calls from duplicating buttons.
		buttonsLayout.removeAllViews();
		if (appsToShareWith != null) {
			if (appsToShareWith.length > 0) {
				for (String anAppToShareWith : appsToShareWith) {
					addShareButtonIfNeeded(anAppToShareWith, isImage);
				}
			} else {
				// An explicitly empty app list means share through the generic chooser at once.
				shareStarted = true;
				onButtonClick(BUTTON_TAG_MORE);
			}
		} else {
			/**
			 * If more than four buttons end up in the layout,
			 * the email button is removed first, then the whatsapp one
			 */
			addShareButtonIfNeeded(PACKAGE_NAME_FACEBOOK, isImage);
			// Trace with all apps installed and an image: Facebook, Instagram, Twitter and
			// WhatsApp give four; Email makes five and is dropped; More makes five again and
			// WhatsApp is dropped, leaving Facebook, Instagram, Twitter and More.
			addShareButtonIfNeeded(PACKAGE_NAME_INSTAGRAM, isImage);
			addShareButtonIfNeeded(PACKAGE_NAME_TWITTER, isImage);
			addShareButtonIfNeeded(PACKAGE_NAME_WHATSAPP, isImage);
			addShareButtonIfNeeded(PACKAGE_NAME_EMAIL, isImage);
			addShareButtonIfNeeded(PACKAGE_NAME_MORE, isImage);
		}


		// Listeners are attached only after trimming, to the buttons that remain.
		for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
			buttonsLayout.getChildAt(i).setOnClickListener(this);
		}
	}

	/**
	 * Facebook, Instagram and Twitter are offered only for images; Email, WhatsApp and More are
	 * offered for any file. A package name that matches none of them adds nothing, and once a
	 * fifth button appears Email is removed before WhatsApp.
	 */
	private void addShareButtonIfNeeded(String appPackageName, boolean isImage) {
		if (!TextUtils.isEmpty(appPackageName)) {
			if (PACKAGE_NAME_MORE.equalsIgnoreCase(appPackageName) || isPackageInstalled(appPackageName)) {
				String buttonTag = null;
				int buttonBackground = 0;
				if (isImage && PACKAGE_NAME_FACEBOOK.equalsIgnoreCase(appPackageName)) {
					buttonTag = BUTTON_TAG_FACEBOOK;
					buttonBackground = R.drawable.share_so_face;
				} else if (PACKAGE_NAME_EMAIL.equalsIgnoreCase(appPackageName)) {
					buttonTag = BUTTON_TAG_EMAIL;
					buttonBackground = R.drawable.share_so_mail;
				} else if (isImage && PACKAGE_NAME_INSTAGRAM.equalsIgnoreCase(appPackageName)) {
					buttonTag = BUTTON_TAG_INSTAGRAM;
					buttonBackground = R.drawable.share_so_insta;
				} else if (isImage && PACKAGE_NAME_TWITTER.equalsIgnoreCase(appPackageName)) {
					buttonTag = BUTTON_TAG_TWITTER;
					buttonBackground = R.drawable.share_so_twitt;
				} else if (PACKAGE_NAME_WHATSAPP.equalsIgnoreCase(appPackageName)) {
					buttonTag = BUTTON_TAG_WHATSAPP;
					buttonBackground = R.drawable.share_so_whatsup;
				} else if (PACKAGE_NAME_MORE.equalsIgnoreCase(appPackageName)) {
					buttonTag = BUTTON_TAG_MORE;
					buttonBackground = R.drawable.share_so_more;
				}
				// Both must be set for a package to match one of the branches above.
				if (buttonTag != null && buttonBackground != 0) {
					buttonsLayout.addView(getImageButton(buttonTag, buttonBackground));
				}
				if (buttonsLayout.getChildCount() > 4) {
					if (buttonsLayout.findViewWithTag(BUTTON_TAG_EMAIL) != null) {
						buttonsLayout.removeView(buttonsLayout.findViewWithTag(BUTTON_TAG_EMAIL));
					} else if (buttonsLayout.findViewWithTag(BUTTON_TAG_WHATSAPP) != null) {
						buttonsLayout.removeView(buttonsLayout.findViewWithTag(BUTTON_TAG_WHATSAPP));
					}
				}
			}
		}
	}

	/**
	 * The button carries only a background drawable and the tag that onButtonClick dispatches on.
	 */
	private ImageButton getImageButton(String tag, int background) {
		ImageButton imageButton = new ImageButton(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageButton.setLayoutParams(p);
		imageButton.setBackgroundResource(background);
		imageButton.setTag(tag);
		return imageButton;
	}

	/**
	 * Counts a package only if it is installed and its application is enabled; an unknown name
	 * returns false.
	 */
	private boolean isPackageInstalled(String packageName) {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return pi != null && pi.applicationInfo.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Leaves mBitmap unchanged when there is no cached image path.
	 */
	private void setTheBitmapFromFile() {
		if (!TextUtils.isEmpty(imagePath)) {
			mBitmap = ImageUtils.getBitmapFromPath(imagePath);
		}
	}


	/**
	 * Facebook results are not handled; the analytics event was already sent when the dialog
	 * opened.
	 */
	@Override
	public void onSuccess(Sharer.Result result) {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError(FacebookException error) {

	}

	/**
	 * A cached image goes to cache/F22Images under its own name: "/x/pic.png" gives the name
	 * "/pic.png", which resolves to F22Images/pic.png. Otherwise the passed file goes to
	 * cache/F22Files. An existing copy with the same name is overwritten.
	 */
	void writeFileToDeviceStorage() {
		if (!TextUtils.isEmpty(imagePath)) {
			File src = new File(imagePath);
			File cacheDir = new File(getCacheDir(), "F22Images");
			// mkdir's result is ignored; if the folder already exists it is reused.
			cacheDir.mkdir();
			String imageName = imagePath.substring(imagePath.lastIndexOf("/"));
			if (TextUtils.isEmpty(imageName)) {
				imageName = UUID.randomUUID().toString() + ".png";
			}
			File dest = new File(cacheDir, imageName);
			copyFile(src, dest);
		} else if (fileProperties != null) {
			File cacheDir = new File(getCacheDir(), "F22Files");
			cacheDir.mkdir();
			File dest = new File(cacheDir, fileProperties.getFile().getName());
			copyFile(fileProperties.getFile(), dest);
		}
	}

	/**
	 * filePath is updated only after the transfer returns; on any exception the error is printed
	 * and filePath keeps its old value, so getUri may stay null.
	 */
	private void copyFile(File src, File dest) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dest).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
			filePath = dest.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inChannel != null) {
					inChannel.close();
				}
				if (outChannel != null) {
					outChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the exit transition with a fade-out.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//Exitting activity
		overridePendingTransition(0, R.anim.fade_out);
	}

	/**
	 * After returning from a share with no buttons left, the activity closes. With zero buttons
	 * the chooser opens directly; with one button that button is clicked and the layout is
	 * cleared, so the next resume closes the activity. Both cases set the dim amount to zero.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(shareStarted && buttonsLayout.getChildCount() == 0){
			finish();
		} else {
			shareStarted = false;

			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			if(buttonsLayout.getChildCount() == 0){
				onButtonClick(BUTTON_TAG_MORE);
				attributes.dimAmount = 0;

			} else if(buttonsLayout.getChildCount() == 1){
				buttonsLayout.getChildAt(0).callOnClick();
				buttonsLayout.removeAllViews();
				attributes.dimAmount = 0;
			}
		}
	}

	/**
	 * Withdraws the access granted to the copied file's uri; any failure while revoking is
	 * ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Uri uri = getUri();
		if(uri != null){
			try{
				revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (Exception ignore){
			}
		}
	}

	/**
	 * For app identifier "X" and an empty category the result is the base link plus "XO"; a null
	 * identifier is appended as the text "null".
	 */
	private String getCrossPlatformStoreLink(){
		return CROSS_PLATFORM_STORE_LINK + appIdentifier + (!TextUtils.isEmpty(categoryIdentifier) ? categoryIdentifier : "O");
	}

	/**
	 * Decodes only the bounds, so no pixel memory is allocated; a width or height of -1 means the
	 * file could not be decoded as an image.
	 */
	private boolean isImage(File file){
		boolean result = true;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if(options.outWidth == -1 || options.outHeight == -1){
				result = false;
			}

		if(bitmap != null){
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * Closes the activity without setting a result.
	 */
	private class ExitActivityClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Sends the share event with the last segment of the app package and all the context ids read
	 * in onCreate.
	 */
	private void trackEventShareDone(String network){
		ShareKitAnalytics.getInstance(this).sendEventDone(getAppBundleSuffix(), appIdentifier, categoryIdentifier, network, locationName,
				selectedElementID, selectedStatsID);
	}

	/**
	 * For a package name "a.b.c" this returns "c"; an empty package name gives "".
	 */
	private String getAppBundleSuffix(){
		String packageName = getPackageName();
		String s;
		if (!TextUtils.isEmpty(packageName)) {
			String[] packages = packageName.split("\\.");
			s = packages[packages.length - 1];
		} else {
			s = "";
		}
		return s;
	}
}
