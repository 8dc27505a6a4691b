/*
 * Exposes sharePost to Lua. It shares a fixed promotional text and image through the UMeng social
 * service to Tencent Weibo, Sina Weibo or the WeChat circle, then reports the result to a Lua
 * callback. show stores the callback in the Lua registry and records the platform in fields. On
 * the UI thread it then either authorises and shares, through doWeiboOauth and share_Action, or
 * shares directly for WeChat. Listener results are sent back through a
 * CoronaRuntimeTaskDispatcher, and each listener path that calls the callback first fetches it and
 * releases its registry reference.
 */
package com.belsavo.kungfuquest;

import android.content.Intent;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

public class SharePostFunction implements NamedJavaFunction{

	
	/**
	 * One controller per instance. The content and SSO handlers set on it in show stay in place
	 * for later calls.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	LuaState luastate;
	CoronaRuntimeTaskDispatcher dispatcher;
	int luaFunctionReferenceKey = 0;
	/**
	 * The success listener sends this string to Lua, so it is read when the share completes, not
	 * when it starts.
	 */
	String socialMedia = new String("tencent");
	
	@Override
	public String getName() {
		return "sharePost";
	}

	@Override
	public int invoke(LuaState L) {
		return this.show(L);
	}


	/**
	 * Argument 1 selects the platform ("tencent", "sina" or "wechat") and argument 2 is the
	 * callback. Any other string starts no share, and its callback is released uncalled.
	 */
	public int show(final LuaState L) {

		CoronaActivity activity= CoronaEnvironment.getCoronaActivity();
		
		if(activity!=null){

			// checkString throws when argument 1 cannot be read as a string, before any field has
			// changed.
			final String word = L.checkString(1);
			if(word==null){
				socialMedia = "tencent";
			}
			else{
				socialMedia = word;	
			}
			
        	// The state and key are held in fields so the asynchronous listeners can call back
        	// into Lua later, on the runtime's thread through the dispatcher. A second call before
        	// the first finishes overwrites them.
        	luastate = L;
        	// A new dispatcher is bound to this state on each call, and listeners use whichever
        	// dispatcher is current when they fire.
        	dispatcher = new CoronaRuntimeTaskDispatcher(L);
        	
        	try {
    			// A missing or non-function callback ends the call here with no share started. By
    			// then socialMedia has already been updated.
    			L.checkType(2, LuaType.FUNCTION);
    		} catch (Exception e) {
    			e.printStackTrace();
    			return 0;
    		}
    		
        	
        	luastate.pushValue(2);
        	luaFunctionReferenceKey = luastate.ref(LuaState.REGISTRYINDEX);
        	// A final local copy, so the anonymous task below can capture the key of this call.
        	final int callbackKey = luaFunctionReferenceKey;
        	
        	 if (activity != null) 
             { 
				    // Content and image are set on the controller before any share begins. Only
				    // the platform differs between requests.
				    mController.setShareContent("《功夫传奇》是中国古朴典雅风格2D横版动作游戏，玩家可以自行创建武功招式，更换服装、发型，DIY自己的角色来征战沙场，游戏上手容易，动作流畅，连招爽快，打击感十足，还等什么?赶紧下载，组合你的华丽连招，击败邪恶的混世魔王吧!");
                    mController.setShareMedia(new UMImage(CoronaEnvironment.getCoronaActivity(), R.drawable.kqpromo));
	
					// 设置新浪SSO handler
					mController.getConfig().setSsoHandler(new SinaSsoHandler());
			
					// 设置腾讯微博SSO handler
					mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
			
				String urlTarget = "http://dictionary.reference.com/browse/" + word ;	

				
                 // socialMedia is read inside this runnable, so its value is the one current when
                 // the UI thread runs it.
                 activity.runOnUiThread(new Runnable() { 
              	   @Override 
              	   public void run() { 
              	   	
              	   	CoronaActivity activity= CoronaEnvironment.getCoronaActivity();
		        	 
              	   	if (activity!= null)
                    { 
                       // For example, "sina" goes through doWeiboOauth(SHARE_MEDIA.SINA). "wechat"
                       // skips authorisation and shares straight to WEIXIN_CIRCLE.
                       if(socialMedia.equals("tencent"))
                      {
                   		doWeiboOauth(SHARE_MEDIA.TENCENT);
                      }
                      else if(socialMedia.equals("sina"))
                      {
                   		doWeiboOauth(SHARE_MEDIA.SINA) ;
                      }
                      else if(socialMedia.equals("wechat"))
                      {


	
          	        	 String appId = "YOUR_WECHAT_APP_ID";
          	        	 String contentUrl = "http://www.appchina.com/app/com.belsavo.kungfuquest/";
          	        	 // Registers the WeChat circle platform on the controller with the app id
          	        	 // and link before the share is sent.
          	        	 mController.getConfig().supportWXCirclePlatform(activity, appId, contentUrl);
          	        	 
                   		share_Action(SHARE_MEDIA.WEIXIN_CIRCLE) ;

                      } 
                      else
                      {
                   		// No share starts for any other name, so its callback is released uncalled.
                   		dispatcher.send(new CoronaRuntimeTask() {
                   			@Override
                   			public void executeUsing(CoronaRuntime runtime) {
                   				luastate.unref(LuaState.REGISTRYINDEX, callbackKey);
                   			}
                   		});
                      }
				                   
                    }             
	
             	   } 
                }); 
				
             }			
		}
		return 0;
	}

	
	
	/**
	 * Shares at once if OauthHelper already reports the platform as authenticated. Otherwise it
	 * requests OAuth first and shares only from onComplete, while an error or a cancel sends
	 * "fail" to the callback.
	 */
	public void doWeiboOauth(final SHARE_MEDIA sharemedia)
	{
		 
		if (OauthHelper.isAuthenticated(CoronaEnvironment.getCoronaActivity(),sharemedia))
		{
			share_Action(sharemedia);
		} 
		else 
		{
			mController.doOauthVerify(CoronaEnvironment.getCoronaActivity(),sharemedia, new SocializeListeners.UMAuthListener() 
			{
			 					
				@Override
				public void onStart(SHARE_MEDIA platform) 
				{ 
				} 
			 					
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) 
				{ 
					// A zero key means no callback was stored, so Lua is not called. The listener may
					// run on any thread, so the call is sent to the runtime's thread, where Lua runs.
					dispatcher.send(new CoronaRuntimeTask() {
						@Override
						public void executeUsing(CoronaRuntime runtime) {
							if(luastate!=null && luaFunctionReferenceKey!=0)
							{	
								luastate.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
								luastate.unref(LuaState.REGISTRYINDEX,luaFunctionReferenceKey);
								luastate.pushString("fail");
								luastate.call(1,0);	
							}
						}
					});
				} 
			 					
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) 
				{	 
					// After authorisation the share uses the platform that was requested, not the
					// one the listener reports.
					share_Action(sharemedia); 
				} 
			 					
				@Override
				public void onCancel(SHARE_MEDIA platform) 
				{
					// Cancelling authorisation reports "fail" in the same way as an error.
					dispatcher.send(new CoronaRuntimeTask() {
						@Override
						public void executeUsing(CoronaRuntime runtime) {
							if(luastate!=null && luaFunctionReferenceKey!=0)
							{	
								luastate.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
								luastate.unref(LuaState.REGISTRYINDEX,luaFunctionReferenceKey);
								luastate.pushString("fail");
								luastate.call(1,0);
							}
						}
					});
				} 
			});
		}

	}
	
	
	/**
	 * Sends the configured content straight to the given platform and reports the status code to
	 * the stored callback through the dispatcher.
	 */
	public void share_Action(SHARE_MEDIA sharemedia)
	{
		mController.directShare(CoronaEnvironment.getCoronaActivity(),sharemedia, 
		new SocializeListeners.SnsPostListener(){
					
			@Override 
			public void onStart(){ 
			 
			} 
					
			@Override
			public void onComplete(SHARE_MEDIA platform, final int eCode,SocializeEntity entity) 
			{ 
				// A 200 status counts as success, and the callback gets the platform name that was
				// asked for. Any other status sends "fail". Lua is called on the runtime's thread.
				dispatcher.send(new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						if (eCode == 200) 
						{ 
							// This path checks only for a null state, not for a zero key as the
							// OAuth listeners do.
							if(luastate!=null)
							{	
								luastate.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
								luastate.unref(LuaState.REGISTRYINDEX,luaFunctionReferenceKey);
								luastate.pushString(socialMedia);
								luastate.call(1,0);
							}
						} 
						else 
						{
							if(luastate!=null)
							{	
								luastate.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
								luastate.unref(LuaState.REGISTRYINDEX,luaFunctionReferenceKey);
								luastate.pushString("fail");
								luastate.call(1,0);
							}
						}
					}
				});
			} 		
		});
	}

	
	/**
	 * Looks up the SSO handler registered for the request code and gives it the activity result so
	 * an SSO login can finish. Codes with no handler are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 //根据requestCode获取相应的SsoHandler 
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);

		if (ssoHandler != null) 
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
}
