/*
 * Handles a tap on an ad in the list or the gallery, then closes the popup through its owner. In
 * type 5 mode, if the ad's apk is already saved under appdata on external storage, it opens the
 * system package installer. If the apk is not there, it starts a download. In any other mode it
 * always downloads, passing the dialog's own type.
 */
package com.zaltaro.exitpop;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**点击广告：已下载则安装，否则下载*/
class AdItemClickListener implements AdapterView.OnItemClickListener{

	final AdPopupDialog owner;
	AdItemClickListener(AdPopupDialog owner){
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		
		if(owner.dialogType == 5){
			
			// An ad with no file name in its URL has no downloaded apk, as showDialog also holds.
			String fileUrl = owner.adList.items[position].fileUrl;
			// Takes the text after the last slash, so "a/b/app.apk" gives "app.apk". A null URL
			// gives an empty name, which is never treated as a downloaded apk.
			String fileName = fileUrl == null ? "" : fileUrl.substring(fileUrl.lastIndexOf('/')+1);
			File saveDir = new File(Environment.getExternalStorageDirectory().getPath()+"/appdata");
			File outFile = new File(saveDir ,fileName);
			if(fileName.length() >= 1 && outFile.exists()){
				
				Intent i = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is needed because owner.context may not be an Activity, and starting an
				// activity from a non-Activity context requires a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.fromFile(outFile), "application/vnd.android.package-archive");
				owner.context.startActivity(i);
				
			}else{
				
				owner.startDownload(owner.adList.items[position],5);
			}
			
		}else{
			
			owner.startDownload(owner.adList.items[position],owner.dialogType);
		}
		
		// Runs after every branch, so the popup closes even when only the installer was launched.
		owner.closeAd();
	}
	
}
