/*
 * Base Android activity for a native game engine: it loads the native library and wires up Google
 * sign-in with Play Games leaderboards, in-app billing through IabHelper, and Firebase and
 * TalkingData analytics. It also fetches the advertising ID on a background task. onCreate records
 * the singleton and starts that lookup, while postCreate, which onCreate does not call,
 * initializes utilities, config, the native asset manager and analytics in a fixed order. Sign-in
 * and purchase flows both return through onActivityResult, which sends RC_SIGN_IN to the sign-in
 * handler and every other request code to IabHelper. Lifecycle callbacks pause and resume the GL
 * view, audio and GameUtils, and onDestroy releases them before calling GameUtils.killSelf.
 */
package com.lanriren.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanriren.engine.util.IabHelper;
import com.lanriren.engine.util.IabResult;
import com.lanriren.engine.util.Inventory;
import com.lanriren.engine.util.Purchase;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class MainActivity extends Activity {
	public FirebaseAnalytics mFirebaseAnalytics;
	public GoogleSignInClient m_googleSignInClient;
	/**
	 * Stays null until assigned outside this class; lifecycle methods check it to decide whether
	 * GL and audio pause and resume apply.
	 */
	public GL2JNIView m_glView = null;

	public CustomRelativeLayout m_gameLayout = null;
	/**
	 * Set in onCreate and cleared in releaseData; GetGAIDTask reaches the activity through it.
	 */
	public static MainActivity m_instance;
	public GL2JNIView getGLView() {
		return m_glView;
	}
	
	public static MainActivity getInstance()
	{
		return m_instance;
	}

	static {
		// Runs once when the class initializes, before any native method such as setAssetManager
		// can be called.
		System.loadLibrary("Cocos");
	}

	/**
	 * Returns the lowercase hex MD5 of the input, or the input unchanged if the MD5 algorithm is
	 * unavailable.
	 */
	public static String MD5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			return s;
		}
		// Each char is cast to a byte, keeping only its low 8 bits; for ASCII input this matches
		// the string's UTF-8 bytes.
		char[] chars = s.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		byte[] md5Bytes = digest.digest(bytes);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking turns a signed byte such as -1 into 255, which prints as "ff". A value under
			// 16, such as 10, gets a leading zero to give "0a", so the 16 digest bytes always
			// yield 32 hex digits.
			int val = md5Bytes[i] & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString().toLowerCase();
	}

	public String m_uniqueDeviceID="";
	/**
	 * Filled by GetGAIDTask.onPostExecute; stays empty when ad tracking is limited or the lookup
	 * fails.
	 */
	public String m_IDFA = "";

	public String getIDFA() {		
		return m_IDFA;
	}
	public String getUniqueDeviceID() {		
		return m_uniqueDeviceID;
	}	
	
	//leadborad
	protected static final int RC_SIGN_IN = 9001;
    protected static final int RC_LEADERBOARD_UI = 9004;	
	/**
	 * Follow-up action to run after interactive sign-in; a score of -1 means no score is waiting
	 * to be submitted.
	 */
	private boolean m_showLeaderboradAfterSignin = false;
	private int m_updateScoreAfterSignin = -1;
	/**
	 * Submits with the last signed-in account, which is null when no one is signed in (see
	 * isGoogleSignedIn), so callers should check first.
	 */
	public void updateLeaderboardScore(int score){
		DebugUtil.LogDebug("Leaderboard", "updateLeaderBoardScore "+score);
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);	
		Games.getLeaderboardsClient(this, account).submitScore(getLeaderboardID(),score);	
	}

	/**
	 * Fetches the leaderboard intent asynchronously and launches it only if the activity is not
	 * finishing; any exception from the launch is swallowed.
	 */
	public void showLeaderBoardUI(){
		DebugUtil.LogDebug("Leaderboard", "showLeaderBoardUI ");
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		Games.getLeaderboardsClient(this, account)
			.getLeaderboardIntent(getLeaderboardID())
			.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				DebugUtil.LogDebug("Leaderboard", "showLeaderBorad Success");
				if(!isFinishing())
				{
					try{
						startActivityForResult(intent, RC_LEADERBOARD_UI);
					}
					catch (Exception e)
					{
					}
				}
			}
			});
	}
	/**
	 * Showing the leaderboard takes priority, so when both actions were requested only the UI is
	 * shown. The pending fields are not cleared here; only the next startGoogleSignInIntent call
	 * replaces them.
	 */
	public void onGoogleConnected(GoogleSignInAccount account, Intent intent)
	{
		DebugUtil.LogDebug("Leaderboard", "onGoogleConnected, showLeaderboard:"+m_showLeaderboradAfterSignin+",score:"+m_updateScoreAfterSignin);
		if(m_showLeaderboradAfterSignin){
			showLeaderBoardUI();
		}
		else if(m_updateScoreAfterSignin != -1){
			updateLeaderboardScore(m_updateScoreAfterSignin);
		}
	}
	/**
	 * Needs setupGoogleSigninClient to have run first, since m_googleSignInClient is null until
	 * then. The outcome is only logged, and no follow-up action is queued.
	 */
	public void googleSignInSilently(){
		DebugUtil.LogDebug("MainActivity", "googleSignInSilently ");
		Task<GoogleSignInAccount> task = m_googleSignInClient.silentSignIn();
		task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
				DebugUtil.LogDebug("GSM", "login to google onComplete");
				if (task.isSuccessful()) {
					// The signed in account is stored in the task's result.
					DebugUtil.LogDebug("GSM", "login to google success");
				} else {
					DebugUtil.LogDebug("GSM", "login to google failed");
				}
			}
		});
	}	
	
	/**
	 * Stores the follow-up action before launching the sign-in UI so that onGoogleConnected can
	 * run it once onActivityResult reports success. For example, (false, 1200) submits a score of
	 * 1200 after sign-in, while (false, -1) does nothing afterwards.
	 */
	public void startGoogleSignInIntent(boolean t_showLeaderboradAfterSignin,int t_updateScoreAfterSignin){
		DebugUtil.LogDebug("MainActivity", "startGoogleSignInIntent "+t_showLeaderboradAfterSignin+",score:"+t_updateScoreAfterSignin);		
		Intent signInIntent = m_googleSignInClient.getSignInIntent();
		m_showLeaderboradAfterSignin = t_showLeaderboradAfterSignin;
		m_updateScoreAfterSignin = t_updateScoreAfterSignin;
		DebugUtil.LogDebug("MainActivity", "aftet startGoogleSignInIntent "+m_showLeaderboradAfterSignin+",score:"+m_updateScoreAfterSignin);
		startActivityForResult(signInIntent,RC_SIGN_IN);
	}
	
	public boolean isGoogleSignedIn(){
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}
	
	/**
	 * Logs each extra as key, value and class name; returns early when the intent carries no
	 * extras.
	 */
	private void dumpIntentExtras(Intent intent)  
    {  
        DebugUtil.LogDebug("MainActivity", "dumpIntentExtras:"+intent.toString());  
          
        Bundle bundle = intent.getExtras();  
        if( bundle== null ) {  
            return;  
        }  
          
        Set<String> keySet = bundle.keySet();  
        Iterator<String> it = keySet.iterator();  
        while( it.hasNext() ) {  
            String key = it.next();  
            Object value = bundle.get(key);  
            DebugUtil.LogDebug("MainActivity", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));               
        }         
    }
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		DebugUtil.LogDebug("GSM", "onActivityResult:"+requestCode);
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			DebugUtil.LogDebug("GSM", "handle RC_SIGN_IN");
			if (result.isSuccess()) {
				// The signed in account is stored in the result.
				final GoogleSignInAccount signedInAccount = result.getSignInAccount();
				onGoogleConnected(signedInAccount,intent);
			} else {
				// A failed sign-in only logs the status code and its name; the stored follow-up
				// action stays in place.
				DebugUtil.TraceError("Login","login to google failed"+result.getStatus().getStatusCode()+GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode()));
			
			}
		}
		else if (m_iabHelper != null) {
			m_iabHelper.handleActivityResult(requestCode, responseCode, intent);
		}
	}

	/**
	 * The base version logs an error and returns an empty string; its own message says a subclass
	 * supplies the real leaderboard ID.
	 */
	public String getLeaderboardID(){
		DebugUtil.TraceError("IAB", "MainActivity.getLeaderboardID, should override in CustomMainActivity");
		return "";
	}
	/**
	 * Same pattern as getLeaderboardID: the base version yields an empty key.
	 */
	public String getIABPublicKey(){
		DebugUtil.TraceError("IAB", "MainActivity.getIABPublicKey, should override in CustomMainActivity");
		return "";
	}
	/**
	 * Creates the helper with the public key. After a successful setup it waits 16000 ms (16
	 * seconds) before querying inventory, and the result arrives in m_gotInventoryListener. A
	 * failed setup is only logged.
	 */
	public void startIAB(){
		DebugUtil.LogDebug("IAB", "startIAB ");	
		String base64EncodedPublicKey = getIABPublicKey();   
		m_iabHelper = new IabHelper(this, base64EncodedPublicKey);
		m_iabHelper.enableDebugLogging(true);
		m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					DebugUtil.LogDebug("IAB", "Problem setting up In-app Billing:" + result.getMessage());
				}
				else{
					// Hooray, IAB is fully set up.
					DebugUtil.LogDebug("IAB", "set up In-app Billing success:" + result.getMessage());
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try {
                                m_iabHelper.queryInventoryAsync(m_gotInventoryListener);
                            } catch (Exception e) {
                                DebugUtil.TraceError("IAB", "queryInventoryAsync exception");
                            }
						}
					};
					// new Handler() binds to the looper of the thread running this callback.
					new Handler().postDelayed(runnable, 16000);
				}
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so code reached during creation can already use getInstance.
		m_instance = this;
		super.onCreate(savedInstanceState);
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		GameUtils.addDocPathDir("icons");
		try {
			// Runs the advertising ID lookup off the main thread; if the task cannot start, the
			// error is ignored and m_IDFA stays empty.
			new GetGAIDTask().execute();
		}
		catch (Exception e)
		{
			
		}
	}	
	/**
	 * Must run before googleSignInSilently or startGoogleSignInIntent, which both use
	 * m_googleSignInClient. It uses the default games sign-in options plus the email scope.
	 */
	public void setupGoogleSigninClient()	{
		GoogleSignInOptions signInOption =
			new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
			.requestEmail()
			.build();
		m_googleSignInClient = GoogleSignIn.getClient(this, signInOption);		
	}
	/**
	 * Does nothing until startIAB has run. The request code 101 comes back through
	 * onActivityResult to IabHelper, and the outcome reaches m_purchaseFinishedListener; the
	 * developer payload is empty.
	 */
	public void buyIAPProduct(String productID){		
		DebugUtil.LogDebug("IAB", "buyIAPProduct " + productID);
		if(m_iabHelper==null)
			return;
		try{			
			m_iabHelper.launchPurchaseFlow(this, productID, 101,
					m_purchaseFinishedListener, "");
		}
		catch (Exception e)
		{
			DebugUtil.TraceError("IAB", "launchPurchaseFlow exception.");
		}		
	}
	
	public void startTalkingData(){
		DebugUtil.LogDebug("LIFE", "startTalkingData");
		// Reads the app ID from config, so ConfigMgr.loadConfig must run first, as it does in
		// postCreate.
		TalkingDataGA.init(this, ConfigMgr.getConfig("TalingDataAppID"), "play.google.com");        
	}

	public void talkingDataSetAccount(){
		// Uses the TalkingData device ID as the account ID; it must follow startTalkingData.
		TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this));
	}
	
	public void showInterstitialAD(){
		
	}	
	
	/**
	 * Bypasses any override of onBackPressed and runs Activity's default back handling.
	 */
	public void doHandleBackPressed(){
		super.onBackPressed();
	}
	
	public void showRewardVideo(){
		
	}
	
	public void showAdmobRewardVideo(){
		
	}	
	
	public void onGetIABInventory(Inventory inv){
		DebugUtil.TraceError("IAB", "MainActivity:onGetIABInventory should override this function");
	}
	
	public void onBuyIABProductSuccess(Purchase purchase){
		DebugUtil.TraceError("IAB", "MainActivity:onBuyIABProductSuccess should override this function");
	}
	
	/**
	 * Returns the default locale's language code in lower case, for example "en"; postCreate
	 * passes it to the native side.
	 */
	public String getCurrentLanguage(){
		String language = Locale.getDefault().getLanguage();
		DebugUtil.TraceError("FUCK", "fuck lang "+language);
		return language.toLowerCase();
	}	

	/**
	 * Implemented in the native library loaded in the static block above.
	 */
	private static native void setAssetManager(AssetManager assetManager,String docDirectory, String language);
	
	/**
	 * Order matters here. Utilities and the GL view come first, and config must load before
	 * startTalkingData reads its app ID. The account is set only after TalkingData is initialized.
	 */
	public void postCreate()
	{
		initUtils();
		ConfigMgr.loadConfig();
		setAssetManager(this.getAssets(), GameUtils.getDocPath(), getCurrentLanguage());
		DebugUtil.LogDebug("IO", "setAssetManager over");
		GameUtils.checkNewBuild();
		startTalkingData();
		talkingDataSetAccount();
	}
	/**
	 * m_gameLayout must already be assigned, or setting its background throws a
	 * NullPointerException.
	 */
	private void initUtils()
	{
		GameUtils.init();
		AudioEngine.init();
		
		GL2JNILib.createView(); 

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		enableHardwareAcceleration();
		m_gameLayout.setBackgroundColor(Color.BLACK);
		System.gc();		
	}
    /**
     * Returns immediately below API 11. Otherwise it looks up the flag by reflection and keeps -1
     * as a marker when the lookup fails, in which case the window flags are left unchanged.
     */
    private void enableHardwareAcceleration() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;

        // FLAG_HARDWARE_ACCELERATED is API 11
        int FLAG_HARDWARE_ACCELERATED = -1;
        try {
            FLAG_HARDWARE_ACCELERATED = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED").getInt(null);
        } catch (Exception e) {
            DebugUtil.TraceError("MainActivity", "enableHardwareAcceleration exception");
        }

        if (FLAG_HARDWARE_ACCELERATED != -1)
            getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
    }	

	public String getAppShortName(){
		return "should override in CustomMainActivity";
	}
	
	public String getChooseBroswerTip(){
		return "should override in CustomMainActivity";
	}
	
	public CustomRelativeLayout getGameLayout() { return m_gameLayout; }

	/**
	 * A static handler created when the class loads; its handleMessage adds nothing beyond the
	 * default behaviour.
	 */
	public static Handler gameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
    protected void onRestart() {		
       super.onRestart();
    }	

    @Override
    public void onStart() {
        // GameUtils.onResume runs only once the GL view exists; it pairs with GameUtils.onPause in
        // onStop.
        if (m_glView != null) {     
            GameUtils.onResume();
        }
        super.onStart();
    }
	@Override
	protected void onResume() {
		DebugUtil.LogDebug("TFF", "onResume");
		// doEnterForeground also runs from onWindowFocusChanged, so the GL view can get onResume
		// twice when the activity returns.
		doEnterForeground();
		AudioEngine.resumeAllSounds();		
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(m_glView!=null && hasFocus)
			doEnterForeground();
	}

	private void doEnterForeground() {
		if (m_glView != null) {			
			this.m_glView.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		DebugUtil.LogDebug("TFF", "onPause");
		// Audio and GL pausing are wrapped separately, so a failure in one still lets the other
		// run and super.onPause is always reached.
		if (m_glView != null) {
			try
			{
				AudioEngine.pauseAllSounds();
			}
			catch (Exception e)
			{
				DebugUtil.TraceError("MainActivity", "pause exception");
			}
			try
			{
				m_glView.onPause();
			}
			catch (Exception e)
			{
				DebugUtil.TraceError("MainActivity", "m_glView.onPause exception");
			}
		}
		super.onPause();
	}

    @Override
    public void onStop() {
		try
		{
       		 // Guarded so an exception here still lets super.onStop run.
       		 GameUtils.onPause();
		}
		catch (Exception e)
		{
			DebugUtil.TraceError("MainActivity", "onStop exception");
		}
        super.onStop();
    }	
	
	@Override
	protected void onDestroy() {		
		// releaseData runs before super.onDestroy. The billing helper is then disposed and nulled,
		// so later consume and purchase callbacks return early, and GameUtils.killSelf is called
		// last.
		releaseData();
		super.onDestroy();
		if (m_iabHelper != null) {
			try
			{
				m_iabHelper.dispose();
			}
			catch (Exception e)
			{
				DebugUtil.TraceError("IAB", "dispose exception.");
			}
		}
		m_iabHelper = null;
		try
		{
			GameUtils.killSelf();
		}
		catch (Exception e)
		{
			DebugUtil.TraceError("MainActivity", "killSelf exception");
		}
	}
	
	private void releaseData()
	{
		try
		{
			AudioEngine.purge();
		}
		catch (Exception e)
		{
			DebugUtil.TraceError("MainActivity", "AudioEngine.purge exception");
		}
		try
		{
			GameUtils.purge();
		}
		catch (Exception e)
		{
			DebugUtil.TraceError("MainActivity", "GameUtils.purge exception");
		}
		m_instance = null;
		m_glView = null;
		m_gameLayout = null;
		try
		{
			ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
			ViewGroup root = (ViewGroup) rootView.getChildAt(0);
			root.destroyDrawingCache();
			root.removeAllViews();
		}
		catch (Exception e)
		{
			DebugUtil.TraceError("MainActivity", "releaseData rootView exception");
		}
		System.gc();
	}
	
    // ========== IAB --- 
    public IabHelper m_iabHelper = null;

    /**
     * Does nothing until startIAB has created the helper; completion goes to
     * m_consumeFinishedListener, which only logs the result.
     */
    public void consumePurchaseProduct(Purchase purchase) {
        DebugUtil.LogDebug("IAB", "consumePurchaseProduct " + purchase.getSku());
        if (m_iabHelper == null)
            return;
        try {
            m_iabHelper.consumeAsync(purchase,
                    m_consumeFinishedListener);
        } catch (Exception e) {
            DebugUtil.TraceError("IAB", "consumeAsync exception.");
        }
    }    
	IabHelper.OnConsumeFinishedListener m_consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			DebugUtil.LogDebug("IAB", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (m_iabHelper == null) return;
            if(result.isSuccess()){
				DebugUtil.LogDebug("IAB", "Consume success");										
			}
			else {
				DebugUtil.TraceError("IAB", "Error while consuming: " + result);
			}
		}
	};

	/**
	 * On success, hands the inventory to onGetIABInventory, which the base class only logs;
	 * failures stop at the error log.
	 */
	IabHelper.QueryInventoryFinishedListener m_gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				DebugUtil.TraceError("IAB", "Error query inventory: " + result);
			}
			else
			{
				DebugUtil.LogDebug("IAB", "query inventory success");
				MainActivity.this.onGetIABInventory(inventory);				
			}
		}		
	};	
	
	/**
	 * Stops when the helper is null, the result failed or payload verification fails; only a
	 * purchase that passes all three checks reaches onBuyIABProductSuccess.
	 */
	IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			DebugUtil.LogDebug("IAB", "Purchase finished: " + result + ", purchase: " + purchase);

			if (m_iabHelper == null) return;			

			if (result.isFailure()) {
				DebugUtil.TraceError("IAB", "Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				DebugUtil.TraceError("IAB", "Error purchasing. Authenticity verification failed.");
				return;
			}
			DebugUtil.LogDebug("IAB", "Purchase successful.");
			MainActivity.this.onBuyIABProductSuccess(purchase);		
		}
	};

    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Fetches the advertising ID in the background; onPostExecute stores it in m_IDFA on the main
     * thread.
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            AdvertisingIdClient.Info adInfo = null;

            try
            {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.getInstance().getApplicationContext());
                // When the user has limited ad tracking, an empty string is returned instead of
                // the ID.
                if (adInfo.isLimitAdTrackingEnabled())
                {
                    return "";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            String adId;
            // If the lookup above threw, adInfo is still null and getId throws here, so the catch
            // turns that case into an empty ID as well.
            try
            {
                adId = adInfo.getId();
            }
            catch (Exception e) {
                DebugUtil.TraceError("LIFE", "get idfa error");
                adId = "";
            }
            return adId;
        }
        @Override
        protected void onPostExecute(String result)
        {
            // 完成之后显示广告id
            MainActivity.getInstance().m_IDFA = result;
            DebugUtil.LogDebug("IDFA", "id is:" + result);
        }
    }
}
