/*
 * Builds a native ad from the Baidu feeds SDK as a square panel and shows it in a dialog. The
 * constructor creates the SDK client and sizes the panel from the screen's shorter side.
 * loadInProcess stores the listener and sends a request. The SDK callback builds the view tree
 * inside the shared frame: a header with icon and two text lines, a large image with a logo, and a
 * close button. showAD reads the response stored by that callback, so it needs a successful load
 * first; it moves the frame into a new dialog, shows it and records an impression.
 */
package com.norneVio.BaiduNativeAD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.BaiduNative.BaiduNativeNetworkListener;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.norneVio.Baidu.R;
import com.norneVio.BaiduUtils.AutoAdjustSizeTextView;
import com.norneVio.BaiduUtils.RoundImageView;
import com.norneVio.utils.NormalLoadPictrue;
import com.norneVio.utils.NormalLoadPictrue.PicLoadListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NativePlaqueLoader
{
    /**
     * rootContanier is the vertical column rebuilt on every load; headContanier is the header row
     * at its top.
     */
    private LinearLayout rootContanier, headContanier;
    private Context mContext;
    private Activity mActivity;
    /**
     * A new dialog is created on each showAD call; cancleAD cancels whichever one was created
     * last.
     */
    private Dialog dialog;
    /**
     * Created once in the constructor and reused across loads: addView replaces its children and
     * showAD moves it between parents.
     */
    private FrameLayout frame;
    /**
     * First response of the latest successful load, read later by showAD and by the click handler.
     */
    private NativeResponse mAdData;
    private BaiduNative mAdClient;

    private boolean mIsReady = false;
    private RoundImageView icon;
    private TextView title;
    private AutoAdjustSizeTextView description; // 广告文字来自这里

    private ImageView adBigImage;
    private ViewGroup rootLayout;

    private ImageView mCloseImgView;

    /**
     * Replaced on each loadInProcess call; every callback site checks for null, so a listener is
     * optional.
     */
    private DialogADListener mDialogADListener = null;

    /**
     * Error codes raised in this class are 0 for an SDK failure, 404 for a missing image URL or a
     * failed picture download, and -1 when the ad is no longer available at show time.
     */
    public interface DialogADListener
    {
        void onADLoaded(NativePlaqueLoader ad);

        void onADPresent(NativePlaqueLoader ad);

        void onADClicked(NativePlaqueLoader ad);

        void onADClosed(NativePlaqueLoader ad);

        void onADError(NativePlaqueLoader ad, int errorCode, String message);
    }

    /**
     * The context is cast to Activity here and again in showAD, so callers must pass an Activity.
     */
    public NativePlaqueLoader(Context context, String appid, String posid)
    {
        mContext = context;
        mActivity = (Activity) context;

        if (mAdClient == null)
        {
            mAdClient = new BaiduNative(mContext, posid, new AdListener());
        }

        int screenWidth = getScreenWidth(context);
        int screenHeight = getScreenHeight(context);

        // The panel side is four fifths of the shorter screen side. For a 1080 by 1920 portrait
        // screen, integer division gives 1080 / 10 * 8 = 864 px.
        if (screenWidth < screenHeight)
        {
            width = screenWidth / 10 * 8;
            // The pixel division is integer, so the scale is whole before it becomes a float. For
            // example, 1080 / 350 gives 3, and a short side under 350 px gives 1.
            SCALE_X = Math.max(1, screenWidth / 350);
        }
        else
        {
            width = screenHeight / 10 * 8;
            SCALE_X = Math.max(1, screenHeight / 350);
        }
        // Both axes use the same factor so the close icon keeps its aspect ratio.
        SCALE_Y = SCALE_X;

        LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        frame = new FrameLayout(mContext);
        frame.setLayoutParams(lp);
    }

    /**
     * Receives the SDK's answer to makeRequest and turns it into a built view or an error
     * callback.
     */
    class AdListener implements BaiduNativeNetworkListener
    {
        @Override
        public void onNativeFail(NativeErrorCode errorCode)
        {
            Log.d("BaiduMobNativeAgent", "onFailed: " + errorCode.toString());
            if (mDialogADListener != null)
            {
                // The SDK's error enum is passed only as text; the numeric code is always 0.
                mDialogADListener.onADError(NativePlaqueLoader.this, 0, errorCode.toString());
            }
        }

        @Override
        public void onNativeLoad(List<NativeResponse> responses)
        {
            Log.d("BaiduMobNativeAgent", "onSuccess");
            // Only the first response is used; any others are ignored.
            mAdData = responses.get(0);
            Log.d("BaiduMobNativeAgent", "onSuccess adData.getImgUrl():" + mAdData.getImageUrl());

            // The view tree is built before the image URL is checked, so a response without an
            // image still gets a full layout, and the listener then receives error 404.
            addView();

            if (mAdData.getImageUrl() == null)
            {
                if (mDialogADListener != null)
                {
                    mDialogADListener.onADError(NativePlaqueLoader.this, 404, "请检查您的网络");
                }
            }
        }
    }

    // 创建广告主体布局
    private void creatRootLayout()
    {
        // Full panel width, matching parent height. It is added under the header, so it fills the
        // remaining space of the square column. With width 864 and a 192 px header, that leaves
        // 672 px.
        FrameLayout.LayoutParams rootTextViewParam = new FrameLayout.LayoutParams(width, -1);
        rootLayout = new FrameLayout(mContext);
        rootLayout.setLayoutParams(rootTextViewParam);

        // 广告图片
        adBigImage = new ImageView(mContext);
        adBigImage.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        adBigImage.setScaleType(ScaleType.FIT_XY);
        rootLayout.addView(adBigImage);

        // 加载图片
        new NormalLoadPictrue().getPicture(mAdData.getImageUrl(), new PicLoadListener()
        {
            @Override
            public void onLoaded(Bitmap bitmap)
            {
                adBigImage.setImageBitmap(bitmap);
                if (mDialogADListener != null)
                {
                    mDialogADListener.onADLoaded(NativePlaqueLoader.this);
                }
            }

            @Override
            public void onFail()
            {
                if (mDialogADListener != null)
                {
                    mDialogADListener.onADError(NativePlaqueLoader.this, 404, "Picture download fail");
                }
            }
        });

        // logo
        FrameLayout.LayoutParams llLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        ImageView logo = new ImageView(mContext);
        String mDrawableId = "vigame_baidu_guanggao";
        // The logo is resolved by name from the app's drawables at runtime rather than through R.
        int mDrawableResId = mContext.getResources().getIdentifier(mDrawableId, "drawable",
                mContext.getPackageName());
        logo.setImageResource(mDrawableResId);
        FrameLayout.LayoutParams lLayoutParams = new FrameLayout.LayoutParams(dpToPx(25), dpToPx(25));
        // The logo is a 25 dp square pinned over the bottom-left corner of the big image.
        lLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        logo.setScaleType(ScaleType.FIT_XY);
        logo.setLayoutParams(lLayoutParams);
        rootLayout.addView(logo);
    }

    private void addView()
    {
        // wrap整体
        LinearLayout.LayoutParams rootLayoutParam = new LinearLayout.LayoutParams(width, width);
        rootLayoutParam.gravity = Gravity.CENTER;

        rootContanier = new LinearLayout(mContext);
        rootContanier.setOrientation(LinearLayout.VERTICAL);
        rootContanier.setBackgroundColor(mContext.getResources().getColor(R.color.baidu_plaque_background_color));
        rootContanier.setGravity(Gravity.CENTER);

        // frame holds both the content column and the close button of the latest load. The button
        // is added last so that it draws on top at the top-right.
        frame.removeAllViews();
        frame.addView(rootContanier, rootLayoutParam);

        // 头部布局
        LinearLayout.LayoutParams headmatchParam = new LinearLayout.LayoutParams(-1, (width / 9 * 2));
        headmatchParam.gravity = Gravity.CENTER_VERTICAL;
        headContanier = new LinearLayout(mContext);
        headContanier.setLayoutParams(headmatchParam);
        headContanier.setOrientation(LinearLayout.HORIZONTAL);
        headContanier.setGravity(Gravity.CENTER_VERTICAL);
        headContanier.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        rootContanier.addView(headContanier);

        // 广告icon
        icon = new RoundImageView(mContext);
        // The icon is a fifth of the panel width, e.g. 864 / 5 = 172 px square.
        FrameLayout.LayoutParams lLayoutParams = new FrameLayout.LayoutParams(width / 5, width / 5);
        lLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        icon.setLayoutParams(lLayoutParams);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 加载图片
        new NormalLoadPictrue().getPicture(mAdData.getIconUrl(), new PicLoadListener()
        {
            @Override
            public void onLoaded(Bitmap bitmap)
            {
                icon.setImageBitmap(bitmap);
            }

            @Override
            public void onFail()
            {
            }
        });
        headContanier.addView(icon);

        // 里面layout
        LinearLayout matchlaout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(-1, -2);
        matchlaout.setOrientation(LinearLayout.VERTICAL);
        matchlaout.setGravity(Gravity.CENTER_VERTICAL);
        headContanier.addView(matchlaout, layoutParam);

        // 广告title
        title = new TextView(mContext);
        LinearLayout.LayoutParams midParam = new LinearLayout.LayoutParams(-2, -2);
        midParam.gravity = Gravity.CENTER_VERTICAL;
        title.setLayoutParams(midParam);
        title.setPadding(dpToPx(8), 0, 0, 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine();
        // Four pixels larger than the TextView's default size.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() + 4);
        title.setTextColor(mContext.getResources().getColor(R.color.baidu_plaque_tittle_color));
        title.setSingleLine();
        title.setText(mAdData.getDesc());
        matchlaout.addView(title);

        // 加载description
        description = new AutoAdjustSizeTextView(mContext);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(-1, -2);
        bottomParams.gravity = Gravity.CENTER;
        description.setLayoutParams(bottomParams);
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setTypeface(Typeface.SANS_SERIF);
        description.setSingleLine();
        description.setTextColor(Color.BLACK);
        description.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        // This view gets the response's title text, while the bold line above gets its
        // description.
        description.setText(mAdData.getTitle());
        matchlaout.addView(description);

        creatRootLayout();
        rootContanier.addView(rootLayout);

        // 点击
        rootContanier.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mDialogADListener != null)
                {
                    mDialogADListener.onADClicked(NativePlaqueLoader.this);
                }
                mAdData.handleClick(view);
            }
        });

        // 创建关闭按钮
        mCloseImgView = new ImageView(mContext);
        FrameLayout.LayoutParams canclelayoutParams = new FrameLayout.LayoutParams(-2, -2);
        canclelayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // Closing goes through cancleAD, so the listener gets onADClosed just as with a
        // programmatic close.
        mCloseImgView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancleAD();
            }
        });

        // The close icon is read from the app's assets and scaled by SCALE_X/SCALE_Y. At scale 3,
        // a 20 px asset becomes 60 px. If reading fails, the button is added without an image.
        AssetManager am = mContext.getResources().getAssets();
        Bitmap bitmap = null;
        try
        {
            InputStream is = am.open("bnclose.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        if (bitmap != null)
        {
            Matrix matrix = new Matrix();
            matrix.postScale(SCALE_X, SCALE_Y);
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            mCloseImgView.setImageBitmap(resizeBmp);
        }

        frame.addView(mCloseImgView, canclelayoutParams);
    }

    /**
     * Storing the listener before the request ensures the SDK callbacks can reach it.
     */
    public void loadInProcess(DialogADListener listener)
    {
        mDialogADListener = listener;
        if (mAdClient != null)
        {
            final RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            mAdClient.makeRequest(requestParameters);
        }
        Log.d("BaiduMobNativeAgent", "loadAD");
    }

    public void showAD()
    {
        // The SDK decides whether the stored response may still be shown; if not, error -1 is
        // reported and nothing is displayed.
        if (mAdData.isAdAvailable(mContext))
        {
            if (mDialogADListener != null)
            {
                mDialogADListener.onADPresent(NativePlaqueLoader.this);
            }
            // A fresh container is inflated on every show. The frame must leave any previous
            // parent first, because a view can have only one parent and addView would throw
            // otherwise.
            FrameLayout adLayout = (FrameLayout) ((Activity) mContext)
                    .getLayoutInflater().inflate(R.layout.baidu_native_plaque, null);
            LayoutParams rlp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (frame.getParent() != null)
            {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            adLayout.addView(frame);
            // Replaces the dialog field, so repeated shows each create a new dialog.
            getDialog();
            dialog.setContentView(adLayout, rlp);
            dialog.show();

            // The impression is recorded against the content column after the dialog is shown.
            mAdData.recordImpression(rootContanier);
        }
        else
        {
            if (mDialogADListener != null)
            {
                mDialogADListener.onADError(NativePlaqueLoader.this, -1, "广告已经无效");
            }
        }
    }

    private void getDialog()
    {
        dialog = new Dialog(mContext, R.style.NativeExpressDialog);
        // Touches outside the panel do not dismiss it; closing goes through the close button.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void cancleAD()
    {
        if (dialog != null)
        {
            // onADClosed below fires even when no dialog was ever shown.
            dialog.cancel();
        }

        if (mDialogADListener != null)
        {
            mDialogADListener.onADClosed(NativePlaqueLoader.this);
        }
    }

    public boolean isReady()
    {
        return mIsReady;
    }

    public static int dpToPx(float f)
    {
        // Uses system display density, e.g. at density 3, 25 dp becomes 75 px.
        return Math.round(f * Resources.getSystem().getDisplayMetrics().density);
    }

    // *****************计算 screen高度*****************

    public static int getScreenHeight(Context context)
    {
        // Pixel height of the default display as reported by its metrics; it depends on the
        // current orientation.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    // *****************计算 screen宽度*****************

    public static int getScreenWidth(Context context)
    {
        // Pixel width of the default display; together with the height it lets the constructor
        // pick the shorter side.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * These field initializers run before the constructor body, which then overwrites the zeros
     * with the computed size and scale.
     */
    private int width = 0;
    private float SCALE_X = 0;
    private float SCALE_Y = 0;
}
