/*
 * Loads one native ad and shows it as a modal dialog card. The constructor creates the SDK loader
 * and sizes the card from the screen; loadInProcess stores the caller's listener and requests one
 * ad. When the SDK answers, ADListener hands the data to onAdLoaded, which downloads the main
 * image and, on success, builds the card inside the shared frame and reports it loaded. showAD
 * must come after that: it reports an exposure, moves the frame into a new dialog and needs the
 * context to be an Activity. cancleAD dismisses the dialog and reports the close.
 */
package com.norneVio.GDTnativeAD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.norneVio.ADAgents.GDTNativeAgent;
import com.norneVio.BaiduUtils.AutoAdjustSizeTextView;
import com.norneVio.BaiduUtils.RoundImageView;
import com.norneVio.utils.NormalLoadPictrue;
import com.qq.e.R;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NativePlaqueLoader {
	/**
	 * White outer container made once; addView refills it on each successful load and showAD
	 * re-parents it into each new dialog.
	 */
	private FrameLayout frame;
	private LinearLayout rootContanier;
	/**
	 * First item of the latest load; null until the SDK reports data, and read by the card
	 * builder, the click handler and the exposure report.
	 */
	private NativeADDataRef adItem;
	private NativeAD nativeAD;
	/**
	 * 用于存储广告Dialog
	 */
	private Dialog mDialog = null;
	/**
	 * Set only once the main image is downloaded and the card built; nothing here clears it.
	 */
	private boolean mIsReady = false;
	private AQuery aQuery;
	private Context mContext;
	private DialogADListener mListener = null;
	/**
	 * Card width in pixels, fixed in the constructor and reused for every layout and dialog.
	 */
	private int width = 0;
	private LinearLayout headContanier;
	private RoundImageView icon;
	private TextView title;
	private AutoAdjustSizeTextView description;
	private ImageView mWebImgView;
	/**
	 * Main image from onAdLoaded; it must be set before creatRootLayout places it.
	 */
	private Bitmap mWebBitmap;
	private ViewGroup rootImageContainerLayout;
	private ImageView mCloseImgView;
	private float scaleX = 0;
	private float scaleY = 0;

	public NativePlaqueLoader(Context context,String appId, String posId) {
		this.aQuery = new AQuery(context);
		this.mContext = context;
		if (this.nativeAD == null) {
			this.nativeAD = new NativeAD(context, appId,
					posId, new ADListener());
		}
		int dev_width = getScreenWidth(this.mContext);
		int dev_height = getScreenHeight(this.mContext);
		// Portrait cards take nine tenths of the screen width, landscape ones eight tenths of the
		// height; on a 1080 by 1920 screen, 1080 / 10 * 9 gives 972.
		if (dev_width < dev_height) {
			width = dev_width / 10 * 9;
			this.scaleX = dev_width / 350;
		} else {
			width = dev_height / 10 * 8;
			this.scaleX = dev_height / 350;
		}

		this.scaleY = this.scaleX ;// x等比例 缩放
		this.frame = new FrameLayout(this.mContext);
		FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.frame.setLayoutParams(parames);
		this.frame.setBackgroundColor(Color.WHITE);
	}

	/**
	 * 添加布局
	 */
	private void addView() {
		// Builds the card: a header row with icon, bold title and fitted description, the image
		// area from creatRootLayout, a whole-card click handler and a close button over the
		// top-right corner. adItem and mWebBitmap must already be set.
		LinearLayout.LayoutParams rootParames = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootContanier = new LinearLayout(mContext);
		rootContanier.setLayoutParams(rootParames);
		rootContanier.setOrientation(LinearLayout.VERTICAL);
		rootContanier.setGravity(Gravity.CENTER);
		rootContanier.setBackgroundColor(mContext.getResources().getColor(
				R.color.color_selector));

		// Header height is two ninths of the card width, 216px for a 972px card.
		LinearLayout.LayoutParams parame = new LinearLayout.LayoutParams(width, width / 9 * 2);
		parame.gravity = Gravity.CENTER_VERTICAL;
		headContanier = new LinearLayout(mContext);
		headContanier.setLayoutParams(parame);
		headContanier.setOrientation(LinearLayout.HORIZONTAL);
		headContanier.setGravity(Gravity.CENTER_VERTICAL);
		headContanier.setPadding(dpToPx(5), 0, dpToPx(5), 0);
		rootContanier.addView(headContanier);

		icon = new RoundImageView(mContext);
		FrameLayout.LayoutParams icon_parames = new FrameLayout.LayoutParams(width / 5, width / 5);
		icon_parames.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(icon_parames);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The icon is fetched from the ad's URL by aQuery, with the file cache on and the memory
		// cache off.
		aQuery.id(icon).image(adItem.getIconUrl(), false, true);
		headContanier.addView(icon);

		LinearLayout msgContainer = new LinearLayout(mContext);
		msgContainer.setOrientation(LinearLayout.VERTICAL);
		msgContainer.setGravity(Gravity.CENTER_VERTICAL);
		// The text column gets the header width less the icon and 16dp, matching the description's
		// width below.
		headContanier.addView(msgContainer, new FrameLayout.LayoutParams(parame.width
				- icon_parames.width - dpToPx(16), FrameLayout.LayoutParams.WRAP_CONTENT));

		title = new TextView(mContext);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER_VERTICAL;
		title.setLayoutParams(titleParams);
		title.setPadding(dpToPx(8), 0, 0, 0);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				title.getTextSize() + 4);
		title.setTextColor(mContext.getResources().getColor(
				R.color.gdt_plaque_tittle_color));
		title.setSingleLine();
		aQuery.id(title).text(adItem.getTitle());
		msgContainer.addView(title);

		// The description shrinks or wraps to fit its fixed width; setSingleLine is only its
		// starting state, since the refit may allow more lines when the height permits.
		description = new AutoAdjustSizeTextView(mContext);
		LinearLayout.LayoutParams desparame = new LinearLayout.LayoutParams(
				parame.width - icon_parames.width - dpToPx(16),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		desparame.gravity = Gravity.CENTER;
		desparame.setMargins(0, dpToPx(3), 0, 0);
		description.setLayoutParams(desparame);
		description.setGravity(Gravity.CENTER_VERTICAL);
		description.setTypeface(Typeface.SANS_SERIF);
		description.setSingleLine();
		description.setTextColor(Color.BLACK);
		description.setPadding(dpToPx(8), 0, dpToPx(8), 0);
		// Setting the text triggers a refit, but before layout the view has no size, so the real
		// fit happens once its size is set.
		aQuery.id(description).text(adItem.getDesc());

		msgContainer.addView(description);

		// Called after the header is added, so the image area lies below it.
		creatRootLayout();
		aQuery.id(rootContanier).clicked(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener hears the click before the SDK is told through
						// adItem.onClicked.
						if (mListener != null) {
							mListener.onADClicked(NativePlaqueLoader.this);
						}
						adItem.onClicked(v);
					}
				});

		mCloseImgView = new ImageView(mContext);
		FrameLayout.LayoutParams closeImgParams = new FrameLayout.LayoutParams(dpToPx(25), dpToPx(25));
		closeImgParams.gravity = Gravity.RIGHT | Gravity.TOP;
		mCloseImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		mCloseImgView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				cancleAD();
			}
			
		});
		// The close icon is read from the app's assets; if that fails, the trace is printed and
		// the button stays clickable without an image.
		AssetManager am = mContext.getResources().getAssets();
		Bitmap bitmap = null;
		try
		{
			InputStream in = am.open("gdt_bnclose.png");	
			bitmap = BitmapFactory.decodeStream(in);   		
			in.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (bitmap != null)
		{
			mCloseImgView.setImageBitmap(bitmap);
		}
		// Clearing first lets a repeated load replace the old card instead of stacking a second
		// one.
		this.frame.removeAllViews();
		this.frame.addView(rootContanier);
		this.frame.addView(mCloseImgView, closeImgParams);
	}

	private void onAdLoaded(List<NativeADDataRef> dataList) {
		// Only the first item is used, matching the single-ad request; the list must not be empty.
		this.adItem = dataList.get(0);
		final NormalLoadPictrue tool = new NormalLoadPictrue();

		tool.getPicture(adItem.getImgUrl(),
				new NormalLoadPictrue.PicLoadListener() {

					@Override
					public void onLoaded(Bitmap bitmap) {
						// Marked ready before the card is built, so the listener's onADLoaded sees
						// isReady return true.
						mIsReady = true;
						mWebBitmap = bitmap;
						addView();
						Log.i(GDTNativeAgent.class.getName(),
								"Plaque picture load success");
						if (mListener != null) {
							mListener
									.onADLoaded(NativePlaqueLoader.this);
						}
					}

					@Override
					public void onFail() {
						Log.i(GDTNativeAgent.class.getName(),
								"Plaque picture load faled");
						if (mListener != null) {
							// A failed image download is reported with code 404 and the card is
							// not built, so isReady stays false.
							mListener.onADError(NativePlaqueLoader.this,
									404, "Picture download fail");
						}
					}
				});
	}

	/**
	 * 加载广告
	 */
	public void loadInProcess(DialogADListener listener) {
		// Each call replaces the listener before requesting, so callbacks from this load go to the
		// newest one.
		this.mListener = listener;
		// 加载广告，一次加载一个广告
		nativeAD.loadAD(1);
	}

	/**
	 * 展示广告对话框
	 *
	 */
	public void showAD() {

		// 曝光回调
		if (adItem != null) {
			// Exposure is reported against the card root; before any load adItem is null and this
			// is skipped.
			adItem.onExposured(rootContanier);
		}
		mDialog = new Dialog(mContext, R.style.NativeExpressDialog);
		mDialog.setCanceledOnTouchOutside(false); // 点击Dialog外部不消失
		FrameLayout.LayoutParams pamer = new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// mContext must be an Activity, because its inflater supplies the dialog's frame layout; a
		// plain Context fails the cast.
		FrameLayout view = (FrameLayout) ((Activity) mContext)
				.getLayoutInflater().inflate(R.layout.gdt_native_plaque, null);
		// Each call makes a new dialog and moves the same frame into it from an earlier dialog's view.
		if (this.frame.getParent() != null) {
			((ViewGroup) this.frame.getParent()).removeView(this.frame);
		}
		view.addView(this.frame);
		mDialog.addContentView(view, pamer);
		mDialog.show();
		if (mListener != null) {
			mListener.onADPresent(NativePlaqueLoader.this);
		}
	}

	public void cancleAD() {
		// Dismissed then cancelled; the listener is told of the close even if no dialog was ever
		// shown.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.cancel();
		}
		if (mListener != null) {
			mListener.onADClosed(NativePlaqueLoader.this);
		}

	}

	public boolean isReady() {
		return mIsReady;
	}

	/**
	 * Adds the image area under the header: the downloaded picture stretched to the card width
	 * less 15dp, with two logo overlays at its bottom corners.
	 */
	private void creatRootLayout() {

		LinearLayout.LayoutParams parame = new LinearLayout.LayoutParams(

		this.width - dpToPx(15), LinearLayout.LayoutParams.WRAP_CONTENT);
		parame.gravity = Gravity.START;
		rootImageContainerLayout = new FrameLayout(mContext);
		rootContanier.addView(rootImageContainerLayout, parame);

		mWebImgView = new ImageView(mContext);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				width - dpToPx(15), FrameLayout.LayoutParams.WRAP_CONTENT);
		mWebImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		lp.setMargins(dpToPx(0), 0, dpToPx(1), dpToPx(3));
		rootImageContainerLayout.addView(mWebImgView, lp);
		aQuery.id(mWebImgView).image(mWebBitmap);

		// 创建logo
		ImageView logo = new ImageView(mContext);
		// 设置标志
		logo.setImageResource(mContext.getResources().getIdentifier("gdt_logo",
				"drawable", mContext.getPackageName()));
		FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		logoParams.rightMargin = dpToPx(1);
		logo.setLayoutParams(logoParams);
		rootImageContainerLayout.addView(logo);

		ImageView advLogo = new ImageView(mContext);

		// Both logos are found by drawable name at runtime, so a missing resource yields id 0
		// rather than a build error.
		advLogo.setImageResource(mContext.getResources().getIdentifier(
				"guanggao_logo", "drawable", mContext.getPackageName()));
		FrameLayout.LayoutParams adv_parames = new FrameLayout.LayoutParams(
				dpToPx(25), dpToPx(13));
		adv_parames.setMargins(dpToPx(3), 0, 0, dpToPx(2));
		adv_parames.gravity = Gravity.BOTTOM | Gravity.LEFT;

		advLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		advLogo.setLayoutParams(adv_parames);
		rootImageContainerLayout.addView(advLogo);
	}

	/**
	 * Converts with the system display density and rounds; at density 3.0, 5dp becomes 15px.
	 */
	public static int dpToPx(float dpValue) {
		float scale = Resources.getSystem().getDisplayMetrics().density;
		return Math.round(dpValue * scale);

	}

	public static int sp2px(float spValue) {
		float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds positive values: 10.3sp at scale 2.0 gives 20.6 +
		// 0.5, so 21px.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 得到设备屏幕的高度
	 */
	public static int getScreenHeight(Context context) {
		// Reads the default display's metrics in pixels; getScreenWidth below does the same for
		// the width.
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * 得到设备屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * Routes SDK callbacks: loaded data goes to onAdLoaded, both error callbacks pass the SDK's
	 * code and message to the listener, and status changes are ignored.
	 */
	class ADListener implements NativeAD.NativeAdListener {

		@Override
		public void onADLoaded(List<NativeADDataRef> dataList) {
			Log.d(GDTNativeAgent.class.getName(), "Plaque Data load success");
			onAdLoaded(dataList);
		}

		@Override
		public void onNoAD(AdError adError) {

			Log.d(GDTNativeAgent.class.getName(), "Plaque Data load failed");
			if (mListener != null) {
				mListener.onADError(NativePlaqueLoader.this,
						adError.getErrorCode(), adError.getErrorMsg());
			}
		}

		@Override
		public void onADError(NativeADDataRef ad, AdError adError) {
			Log.d(GDTNativeAgent.class.getName(), "Plaque Data on Ad error");
			if (mListener != null) {
				mListener.onADError(NativePlaqueLoader.this,
						adError.getErrorCode(), adError.getErrorMsg());
			}
		}

		@Override
		public void onADStatusChanged(NativeADDataRef ad) {

		}

	}

	private void autoAdjustTextSize(TextView textView, int parentWidth,
			String string) {
		// The target is the parent width less the padding and a further 10px. The size then drops
		// one pixel at a time until the text measures no wider; for example, 320px text against a
		// 300px target at 20px tries 19px next.
		int desiredWidth = parentWidth - textView.getPaddingLeft()
				- textView.getPaddingRight() - 10;
		if (desiredWidth <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(textView.getPaint());
		float textSize = paint.getTextSize();
		while (paint.measureText(string) > desiredWidth) {
			textSize--;
			paint.setTextSize(textSize);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * Callbacks a caller gives to loadInProcess; onADError carries either the SDK's code or 404
	 * for a failed image download.
	 */
	public interface DialogADListener {
		public void onADPresent(NativePlaqueLoader ad);

		public void onADClosed(NativePlaqueLoader ad);

		public void onADError(NativePlaqueLoader ad, int errorCode,
				String errorMsg);

		public void onADLoaded(NativePlaqueLoader ad);

		public void onADClicked(NativePlaqueLoader ad);
	}
}
