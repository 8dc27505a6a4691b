/*
 * Builds and shows the ad popup chosen by dialogType. Type 5 shows a vertical list backed by
 * adapter, with already-downloaded ads moved to the front. Types 1 and 6 show a gallery with an
 * image view below it and a close button that appears after a delay. requestAds checks
 * connectivity and sends a request whose reply goes to its own callback. responseCallback merges
 * paged replies into adList. The show listeners report impressions, and item taps go to
 * AdItemClickListener, which ends in closeAd. showDialog reads adList.items, and for type 5 also
 * adapter, without null checks, so both must be set before it runs.
 */
package com.zaltaro.exitpop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltaro.exitpop.adapter.AdGalleryAdapter;
import com.zaltaro.exitpop.net.AdItem;
import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.net.ResponseCallback;
import com.zaltaro.exitpop.util.AdGalleryView;
import com.zaltaro.exitpop.util.FileLoader;
import com.zaltaro.exitpop.util.Logger;

import java.io.File;

public class AdPopupDialog extends BaseActivity{
	
	
	ImageView adImageView;
	
	Button closeButton;
	
	/**
	 * Cleared by showDialog as soon as one listed ad matches a downloaded file, which switches the
	 * list title to the install reminder.
	 */
	private boolean recommendTitle = true;
	
	/** 广告页面类型 */
	public int dialogType = 0;
	
	/**
	 * Created only by showGalleryDialog; GalleryShowListener uses its count to decide how many ads
	 * to report.
	 */
	AdGalleryAdapter galleryAdapter;
	
	public AdPopupDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		// Recreated on every onStart, replacing any handler built by an earlier start.
		handler = new DialogHandler(this);
		
	}
	
	DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);
	
	/**
	 * 列表对话框显示时上报广告展示
	 * */
	DialogInterface.OnShowListener listShowListener = new ListShowListener(this);
	
	/**
	 * The gallery counterpart of listShowListener; it reports with tuitype "start" instead of
	 * "home".
	 */
	DialogInterface.OnShowListener galleryShowListener = new GalleryShowListener(this);
	
	/**
	 * 启动线程加载广告图片，加载结果交给view的回调
	 * @param view
	 */
	final void loadAdImage(final int adId,final int showType,final Context context,final ImageView view){
		
		// The thread does the loading off the calling thread and hands the result to the callback,
		// which owns delivery to view.
		ImageViewCallback callback = new ImageViewCallback(this,view);
		LoadAdImageThread thread = new LoadAdImageThread(this,adId,showType,context,callback);
		thread.start();
		
	}
	
	
    /**
     * Draws a page indicator into a transparent bitmap, (w+10)*(total+1) wide and w+10 high, where
     * w is the width of the current-star image. One icon is drawn per page at y=5, starting at x=w
     * and stepping by w+10; only index current uses current_star. Example: w=20 and total=3 give a
     * 120x30 bitmap with icons at x=20, 50 and 80.
     */
    final Bitmap createIconStrip( int total ,int current,Context mContext, String strip, String current_star,
            final int padding) {
        final Canvas canvas = new Canvas();
        Bitmap StripBitmap = FileLoader.loadBitmap(mContext, strip);
        Bitmap CurrentBitmap = FileLoader.loadBitmap(mContext, current_star);
        Bitmap bitmap ;

        int mPageIndicatorWidth = CurrentBitmap.getWidth();
        // Initialize a bitmap to fit all the indicators inside
        bitmap = Bitmap.createBitmap((mPageIndicatorWidth + 10) * (total + 1),
        		mPageIndicatorWidth + 10, Bitmap.Config.ARGB_8888);
        // Prepare a canvas to paint into the bitmap
        canvas.setBitmap(bitmap);
        // The alpha is zero, so the new ARGB_8888 bitmap stays transparent behind the icons.
        canvas.drawColor(0x00ffffff);

        for (int i = 0, x = mPageIndicatorWidth; i < total; i++) {
            if (i == current) {
                canvas.drawBitmap(CurrentBitmap, x, 5.0f, null);
            } else {
                canvas.drawBitmap(StripBitmap, x, 5.0f, null);
            }
            x += mPageIndicatorWidth + 10;
        }
        
        return bitmap;
    }
	
	
	/**
	 * Shared by the close buttons of both the list and the gallery layouts.
	 */
	View.OnClickListener closeClickListener = new CloseClickListener(this);
	
	/**点击广告：已下载则安装，否则下载*/
	AdapterView.OnItemClickListener itemClickListener = new AdItemClickListener(this);
	
	
	/**
	 * Returns without showing anything when the context is an Activity that is finishing, since a
	 * dialog cannot be attached to a window that is going away.
	 */
	final void showDialog(){
		
		//判断Activity是否正在关闭
		if(context instanceof Activity 
				&& ((Activity)context).isFinishing()){
			
			System.out.println("StartpopupsActivity.showDialog(上下文异常)");
			return;
		}
		
		if(dialogType == 5 ){
			
			// Set before the list is built, so the shared adapter renders type 5 rows in home
			// mode.
			adapter.homeMode = true;
			
		}
		

    	switch (dialogType) {
		case 1 :
			// Type 1 shows only when isTypeOneOpen allows it, while type 6 shows without that
			// check.
			if(isTypeOneOpen()){
				
				showGalleryDialog();
			}
			break;
			
		case 5 :
			
			//本地已下载过的应用排在前面
			File saveDir = new File(Environment.getExternalStorageDirectory().getPath()+"/appdata");
			
			File [] downedFiles = saveDir.listFiles(new AppDataFilter(this));
			
			if(downedFiles != null && downedFiles.length >0 ){
				
				
				if(adList.items != null && adList.items.length >0 ){
					
					// k is the next front slot. Each ad whose apk file name is among the
					// downloaded files is swapped into slot k, so downloaded ads move to the front
					// in their original order. Example: with items A,B,C where B and C are
					// downloaded, i=1 swaps B and A to give B,A,C with k=1. Then i=2 swaps C and A
					// to give B,C,A with k=2.
					int k=0;
					for(int i=0;i<adList.items.length;i++){
						
						if(adList.items[i].fileUrl != null
								&& adList.items[i].fileUrl.length()>=1){
							
							// Same last-segment rule as the click listener, so names compare equal
							// to the saved file names.
							String fileName = adList.items[i].fileUrl.substring(adList.items[i].fileUrl.lastIndexOf('/') + 1);
							
							for(int j=0;j<downedFiles.length;j++){
								
								if(fileName.equals(downedFiles[j].getName())){
									
									
									// The ad is already at the front slot, so k only advances and
									// no swap happens.
									if(k==i){
										k++;
										recommendTitle = false;
										break;
									}
									
									AdItem former = adList.items[k];
									adList.items[k] = adList.items[i];
									adList.items[i] = former;
									
									k++;
									recommendTitle = false;
									break;
								}
							}
							
						}
					}
				}
				
			}
			
			// Runs even when no files were found or nothing moved; recommendTitle then stays true.
			showListDialog();
			
			break;
			
		case 6:
			showGalleryDialog();
			break;
			
		default:
			break;
		}

    }
    
    private void showListDialog(){
    	
		/**布局*/
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		ll.setLayoutParams(pm);
		ll.setOrientation(LinearLayout.VERTICAL);

		/**第一层布局 包含标题和关闭按钮*/
		RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		rl.setLayoutParams(rlParams);
		rl.setBackgroundColor(0xff000000);

		TextView view = new TextView(context);
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		viewParams.setMargins(10, 10, 30, 0);
		viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		view.setPadding(10, 5, 30, 0);
		view.setLayoutParams(viewParams);
		// The title text depends on whether the reordering loop found any downloaded ad.
		view.setText(recommendTitle?"精品应用推荐":"已经下载了以下应用，别忘了点击安装!" );
		view.setTextColor(0xffffffff);
		view.setTextSize(18);
		view.setId(0x001);
		
		closeButton = new Button(context);
		
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.setMargins(10, 0, 10, 0);
		
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(closeParams);																			

		 closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		 FileLoader.setBackground(context, closeButton,"cancel.png" );

		rl.addView(view);
		rl.addView(closeButton);

		/**第二层布局 包含ListView */
		LinearLayout contentLayout = new LinearLayout(context);

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
		);
		contentLayout.setPadding(10, 2, 10, 2);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setBackgroundColor(0xffffffff);


		closeButton.setOnClickListener(closeClickListener);
		
		/**列表*/
		ListView listView = new ListView(context);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		contentLayout.addView(listView);
		ll.addView(rl);
		ll.addView(contentLayout);
		
		// Marked loaded before the dialog exists, so the flag is already set when the show
		// listener runs.
		adLoaded = true;
		
		dialog = new Dialog(context, android.R.style.Theme_Dialog); // 创建Dialog并设置样式主题
		// The system alert window type lets the list appear from a non-Activity context and above
		// other windows; this needs the system-alert-window permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnShowListener(listShowListener);
		
		dialog.setOnCancelListener(cancelListener);
		// With outside touches and Back both disabled, the dialog ends through closeAd or another
		// direct cancel.
		dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
		dialog.setCancelable(false);

		dialog.show();
		
		// The content is added after show(). requestWindowFeature has to be called before show,
		// which is why it comes earlier.
		dialog.addContentView(ll, pm);
		
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		layoutParams.gravity = android.view.Gravity.CENTER;

		// A dim amount of zero leaves whatever is behind the dialog undimmed.
		layoutParams.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(layoutParams);
    	
    	
    	
    }
    
    private void showGalleryDialog(){
		/**布局*/
		RelativeLayout ll = new RelativeLayout(context);
		ll.setBackgroundColor(0x00ffffff);
		ll.setId(10086);
		
		galleryAdapter = new AdGalleryAdapter(this,adList);
		AdGalleryView gallery = new AdGalleryView(context);
		RelativeLayout.LayoutParams gallayParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
		);
		gallery.setLayoutParams(gallayParams);
		gallery.setBackgroundColor(0x00EEEEEE);
		gallery.setFadingEdgeLength(0);
		gallery.setSpacing(30);
		
		// With an alpha of 1.0, unselected gallery items look the same as the selected one.
		gallery.setUnselectedAlpha(1.0f);
		gallery.setAdapter(galleryAdapter);
		
		gallery.setOnItemSelectedListener(new GallerySelectionListener(this));
		
		gallery.setOnItemClickListener(itemClickListener);

		ll.addView(gallery);
		
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adParams.setMargins(10, 10, 10, 10);
		

		
		closeButton = new Button(context);
		FileLoader.setBackground(context, closeButton,"cancel.png" );
		closeButton.setOnClickListener(closeClickListener);
		// Stays hidden until CloseButtonDelayHandler handles the message posted below, 2000 ms
		// later.
		closeButton.setVisibility(View.GONE);
		
		ll.addView(closeButton,adParams);
		
		 //关闭按钮2秒后生效
		 Handler handler = new CloseButtonDelayHandler(this);
		 handler.sendMessageDelayed(handler.obtainMessage(), 2000);
		
		RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cParams.setMargins(10, 10, 10, 50);		
		
		adImageView = new ImageView(context);
		ll.addView(adImageView , cParams);
			
		adLoaded = true;
		
		dialog = new Dialog(context, android.R.style.Theme_Dialog); // 创建Dialog并设置样式主题
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ll);
		
		dialog.setOnShowListener(galleryShowListener);
		
		dialog.setOnCancelListener(cancelListener);
		dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
		dialog.setCancelable(false);

		dialog.show();
		

		Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		Window window = dialog.getWindow(); 
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		
		// A fully transparent window background, so only the gallery and its controls are visible.
		window.setBackgroundDrawable(new ColorDrawable(0x00ff0000));
		
		layoutParams.gravity = android.view.Gravity.CENTER;
		int orientation = context.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			layoutParams.height = (int) (d.getHeight() * 0.8);
			layoutParams.width = (int) (d.getHeight() * 0.8);
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			layoutParams.height = (int) (d.getWidth() * 0.8);
			layoutParams.width = (int) (d.getWidth() * 0.8);
		}else{
			layoutParams.height = (int) (d.getWidth() * 0.8);
			layoutParams.width = (int) (d.getWidth() * 0.8);
		}
		
		// The final window size is a square of 300 dp; for example, a density of 2.0 gives 600x600
		// px.
		layoutParams.height = (int) (300 * displayMetrics.density);
		layoutParams.width = (int) (300 * displayMetrics.density);
		
		dialog.getWindow().setAttributes(layoutParams);
		
    }
	
	/**
	 * The dialog field must already be set by one of the show methods. Cancelling only a showing
	 * dialog lets repeated calls, such as a click followed by closeAd, do nothing extra.
	 */
	public void closeAd() {
		
		Logger.log("StartpopupsActivity.closeAD()");
		if(dialog.isShowing()){
			dialog.cancel();
		}
		
		Logger.log("com.zaltaro.exitpop.StartpopupsActivity.showDialog().(点击关闭按钮)");
		
	}
	
	/**
	 * With no network it reports an error and sends nothing. Any exception thrown while sending is
	 * printed and swallowed, so callers get no error message in that case.
	 */
	public void requestAds(){
		
		boolean havenetwork = FileLoader.isNetworkAvailable( context );
		
		if(!havenetwork){

			sendErrorMessage("没有网络连接");
			return;
		}
		
		try {
			HttpApi.sendRequest(context, 2
					, 1, "/getApp.php", null, new AppRequestCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * AdResponseHandler passes this same field as the callback for each next-page request, so
	 * paged replies keep coming back to it.
	 */
	ResponseCallback responseCallback = new AdResponseHandler(this);

}
