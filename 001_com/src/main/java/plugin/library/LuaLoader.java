package plugin.library;

import android.content.Intent;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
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

/**
 * Implements the Lua <code>require</code> function and returns a Lua table that
 * behind the scenes connects to our Java functions below.
 * <p>
 * <code>require</code> is called when used in a Lua script:
 * <p>
 * <code>local widget = require "plugin.library"</code>
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    private static final String EVENT_NAME = "pluginlibraryevent";

    private int fListener = -1;
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    String socialMedia = new String("tencent");
    LuaState luastate = null;
    CoronaRuntimeTaskDispatcher dispatcher = null;
    int luaFunctionReferenceKey = 0;

    /**
     * Creates a new Lua interface to this plugin.
     */
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     * <p>
     * Expected to return 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new InitWrapper(),
                new ShowWrapper()
        };
        // The library is registered under the module name passed to require, e.g.
        // "plugin.library".
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }

    // [Lua] library.init( listener )
    private class InitWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }
        @Override
        public int invoke(LuaState L) {
            return init( L );
        }
    }

    // [Lua] library.show( socialMedia, listener )
    private class ShowWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show";
        }
        @Override
        public int invoke(LuaState L) {
            return show( L );
        }
    }



    // Called when the Corona runtime has been loaded.
    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    // Called just after the Corona runtime has been started.
    @Override
    public void onStarted( CoronaRuntime runtime ) {
    }

    // Called just after the Corona runtime has been suspended.
    @Override
    public void onSuspended( CoronaRuntime runtime ) {
    }

    // Called just after the Corona runtime has been resumed after a suspend.
    @Override
    public void onResumed( CoronaRuntime runtime ) {
    }

    // Called just before the Corona runtime terminates.
    @Override
    public void onExiting( CoronaRuntime runtime ) {
        // The init() listener reference is released when the runtime exits, and -1 marks it as
        // unset.
        CoronaLua.deleteRef( runtime.getLuaState(), fListener );
        fListener = -1;
    }

    /**
     * Initializes this plugin so that it can send out events to a Lua listener.
     * @param luaState Reference to the Lua state that the init() function was called from.
     * @return Returns the number of values that the init() function will return.
     * <p>
     * Expected to return 0.
     */
    public int init(LuaState luaState) {
        // Keep a reference to the listener if one was given.
        int listenerIndex = 1;
        // The listener is stored only if argument 1 is a function or a table listening for
        // EVENT_NAME; otherwise fListener keeps its previous value. A listener from an earlier
        // init() is released first.
        if ( CoronaLua.isListener( luaState, listenerIndex, EVENT_NAME ) ) {
            CoronaLua.deleteRef( luaState, fListener );
            fListener = CoronaLua.newRef( luaState, listenerIndex );
        }

        // Returning 0 indicates that this function does not return any values.
        return 0;
    }

    /**
     * SSO login results come back through the activity; the handler registered for requestCode, if
     * any, finishes the authorization.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    // public int show(string socialMedia, function listener)
    public int show(LuaState luaState) {

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }

        final String socialNetworkName = luaState.checkString(1);
        // checkString raises a Lua error when argument 1 is not a string, so the "tencent"
        // fallback is reached only if it returns null.
        socialMedia = (socialNetworkName != null) ? socialNetworkName : "tencent";

        // The most recent caller's state is kept for the asynchronous callbacks, which reach it on
        // the runtime's thread through the dispatcher; a second show() before the first finishes
        // overwrites both this and the registry key.
        luastate = luaState;
        dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
        try {
            // A missing or non-function argument 2 is logged and show() returns without sharing;
            // socialMedia, luastate and dispatcher have already been updated by then.
            luaState.checkType(2, LuaType.FUNCTION);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        // Make a copy of this function to be used later when executing callback
        luaState.pushValue(2);
        // The callback is pinned in the registry because Lua may collect the stack value before
        // the share finishes. Each later outcome fetches it once and unrefs it, so a second result
        // for the same show() finds no function.
        luaFunctionReferenceKey = luaState.ref(LuaState.REGISTRYINDEX);
        final int callbackKey = luaFunctionReferenceKey;

        if ( activity != null ) {

            // share content
            mController.setShareContent("《功夫传奇》是中国古朴典雅风格2D横版动作游戏，玩家可以自行创建武功招式，更换服装、发型，DIY自己的角色来征战沙场，游戏上手容易，动作流畅，连招爽快，打击感十足，还等什么?赶紧下载，组合你的华丽连招，击败邪恶的混世魔王吧!");

            // share image
            mController.setShareMedia(new UMImage(CoronaEnvironment.getCoronaActivity(), "http://media.example/images/promo_400x300.jpg"));

            // register the SSO handlers for Sina and Tencent Weibo
            mController.getConfig().setSsoHandler(new SinaSsoHandler());
            mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

            // targetUrl is built from the chosen network name but is not passed to the share
            // controller.
            String targetUrl = "http://dictionary.reference.com/browse/" + socialMedia;

            // tell Android to run various instructions in the UI thread

            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                    if ( activity == null ) {
                        return;
                    }


                    // Any name other than "tencent", "sina" or "wechat" starts no share, and the Lua
                    // callback is released without being called.
                    if (socialMedia.equals("tencent")) {

                        doWeiboOauth(SHARE_MEDIA.TENCENT);

                    } else if (socialMedia.equals("sina")) {

                        doWeiboOauth(SHARE_MEDIA.SINA);

                    } else if (socialMedia.equals("wechat")){

                        String appID = "YOUR_WECHAT_APP_ID";
                        String contentUrl = "http://www.umeng.com/social";

                        // add support for WeChat moments
                        mController.getConfig().supportWXCirclePlatform(activity, appID, contentUrl);

                        share_Action(SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else {
                        dispatcher.send(new CoronaRuntimeTask() {
                            @Override
                            public void executeUsing(CoronaRuntime runtime) {
                                luastate.unref(LuaState.REGISTRYINDEX, callbackKey);
                            }
                        });
                    }


                }

            };

            // OAuth and posting start activities, so they run on the UI thread; the activity is
            // looked up again there because it may have gone in the meantime.
            activity.runOnUiThread(runnable);

        }

        return 0;
    }

    public void doWeiboOauth(final SHARE_MEDIA share_media){
        // A stored token skips the OAuth screen and posts straight away.
        if(OauthHelper.isAuthenticated(CoronaEnvironment.getCoronaActivity(), share_media)){
            //if has Authenticated, just post
            share_Action(share_media);
        }else{
            mController.doOauthVerify(CoronaEnvironment.getCoronaActivity(), share_media, new SocializeListeners.UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                    // Listeners may run on any thread; Lua is called on the runtime's thread.
                    dispatcher.send(new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            if (luastate != null) {
                                // Fetch the callback, then release its reference, so it is delivered at
                                // most once for this share.
                                luastate.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
                                luastate.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

                                // report the failure to the Lua callback
                                luastate.pushString("fail");

                                int numArgs = 1;
                                int numResults = 0;
                                // One argument in, no results out: the callback gets only "fail" or the
                                // network name.
                                luastate.call(numArgs, numResults);
                            }
                        }
                    });
                }

                @Override
                public void onComplete(Bundle value, SHARE_MEDIA platform) {
                    // Authorization success leads to the post; the Lua callback is called only
                    // after the post itself reports back.
                    share_Action(share_media);

                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    dispatcher.send(new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            if (luastate != null) {
                                luastate.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
                                luastate.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

                                // report the failure to the Lua callback
                                luastate.pushString("fail");

                                int numArgs = 1;
                                int numResults = 0;
                                luastate.call(numArgs, numResults);
                            }
                        }
                    });
                }
            });
        }
    }

    /** Posts the share content directly to a particular network.
     * @param share_media The target post SOCIAL Networks
     */
    public void share_Action(SHARE_MEDIA share_media){
        mController.directShare(CoronaEnvironment.getCoronaActivity(), share_media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, final int eCode, SocializeEntity entity) {
                // Only status 200 counts as success; every other code reports "fail". Lua is called
                // on the runtime's thread.
                dispatcher.send(new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        if (eCode == 200) {
                            if (luastate != null) {
                                luastate.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
                                luastate.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

                                // constant/string representing the player's choice of social network
                                luastate.pushString(socialMedia);


                                int numArgs = 1;
                                int numResults = 0;
                                luastate.call(numArgs, numResults);
                            }
                        } else {
                            if (luastate != null) {
                                luastate.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
                                luastate.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

                                // report the failure to the Lua callback
                                luastate.pushString("fail");

                                int numArgs = 1;
                                int numResults = 0;
                                luastate.call(numArgs, numResults);
                            }

                        }
                    }
                });
            }
        });
    }

}
