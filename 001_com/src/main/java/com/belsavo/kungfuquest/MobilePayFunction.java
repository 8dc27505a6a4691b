/*
 * Exposes mobilePay to Lua, which takes an item code string and a callback function. It saves a
 * registry reference to the callback in the shared CallbackFunctionColl, then starts a
 * MobilePayUtil purchase on the UI thread. Each known code maps to a fixed money amount and
 * virtual-currency amount. An unknown code still stores the callback but starts no purchase, and
 * every path returns zero Lua values.
 */
package com.belsavo.kungfuquest;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.iplayjoy.mobile.util.MobilePayUtil;
import com.iplayjoy.mobile.util.PayInfoEntity;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class MobilePayFunction implements NamedJavaFunction{

	LuaState luastate;
	int luaFunctionReferenceKey = 0;
	/**
	 * Shared with other code through the singleton, which holds only the most recent key and
	 * state.
	 */
	CallbackFunctionColl callbackColl = CallbackFunctionColl.getInstance();
	
	@Override
	public String getName() {
		return "mobilePay";
	}

	@Override
	public int invoke(LuaState L) {
		return this.mobilepay(L);
	}

	public int mobilepay(final LuaState L) {
		
		CoronaActivity activity= CoronaEnvironment.getCoronaActivity();
		
		if(activity!=null){
			
			L.checkString(1);
    		luastate = L;

    		String itemID = L.checkString(1);    	
    		Log.d("Corona","Calling purchase from java"+itemID);
    		
       		try {
    			// checkType throws when argument 2 is not a function. The exception is caught and
    			// the call ends with no callback stored and no purchase started.
    			L.checkType(2, LuaType.FUNCTION);
    		} catch (Exception e) {
    			Log.d("Corona","Error, no callback function");
    			e.printStackTrace();
    			return 0;
    		}
    		
    		// pushValue copies the callback to the top of the stack, and ref pops it into the
    		// registry and returns the integer key that is then saved in the singleton.
    		luastate.pushValue(2);
    		luaFunctionReferenceKey = luastate.ref(LuaState.REGISTRYINDEX);
    		callbackColl.storeKey(luaFunctionReferenceKey);
    		callbackColl.storeLuaState(luastate);
    		Log.d("Corona","Store callback function and everything");
			
    		// Each branch passes the code itself as the pay code, together with two amounts. For
    		// example, the code ending 02 sends pay_money 4 and pay_virtual_currency 12000.
    		if(itemID.equals("30000818048301")){
    			openMobileUtil("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY", "30000818048301", 2, 5000);
    		}
    		else if(itemID.equals("30000818048302")){
    			openMobileUtil("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY", "30000818048302", 4, 12000);
    		}
    		else if(itemID.equals("30000818048303")){
    			openMobileUtil("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY", "30000818048303", 8, 30000);
    		}
    		else if(itemID.equals("30000818048304")){
    			openMobileUtil("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY", "30000818048304", 2, 2);
    		}
    		else if(itemID.equals("30000818048305")){
    			openMobileUtil("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY", "30000818048305", 4, 6);
    		}
    		else if(itemID.equals("30000818048306")){
    			openMobileUtil("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY", "30000818048306", 8, 15);
    		}	
			
			
			};
			
		return 0;
	}

	/**
	 * Fills a PayInfoEntity with the amounts and pay code, then gives it and the app credentials
	 * to a new MobilePayUtil. If the activity is null by this point, nothing is started.
	 */
	private void openMobileUtil(final String APPID, final String APPKEY, final String PAYCODE, double pay_money, double pay_virtual_currency){
		
		Log.d("Corona","Open mobile payment portal");
		
		final PayInfoEntity payInfoEntity = new PayInfoEntity();
		payInfoEntity.setPay_money(pay_money);
		payInfoEntity.setPay_virtual_currency(pay_virtual_currency);
		payInfoEntity.setItem_Id(PAYCODE);
		

		Log.d("Corona","Set PayInfoEntity");
		
		final CoronaActivity activity= CoronaEnvironment.getCoronaActivity();
		if (activity != null) 
        { 
		
			// MobilePayUtil is built and started on the Android UI thread, not on the thread that
			// called in from Lua.
			activity.runOnUiThread(new Runnable() { 
				
	        public void run() { 
	        	new MobilePayUtil(activity, APPID, APPKEY, PAYCODE, payInfoEntity).init_mobile(); 
	        	Log.d("Corona","Try to make purchase");
	        	} 
	         }); 
        
        }
		
	}
	
	
}
