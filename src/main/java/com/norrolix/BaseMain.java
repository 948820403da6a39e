/*
 * Hosts the Cocos2d-x game screen and sets up platform services around it. Loading the class loads
 * the native game library. onCreate then sets up TortaNix before the ad and social wrappers,
 * registers payment channels when AppConfig allows, adds an Adjust tracking provider, and
 * initializes the JS system service, the JNI bridge and the notification channel. Notification
 * bundles from onCreate or onNewIntent, and ACTION_VIEW URLs passed to handleOpenURL, are
 * flattened into JSON and handed to WTCJNIBridge on the GL thread, with any rk value going to
 * openAppByRewardKey first. Subclasses supply the payment config.
 */
package com.norrolix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norrolix.jni.WTCJNIBridge;
import com.norrolix.log.MyLog;
import com.prirovik.libzensdkjs.JSZenSystemService;
import com.prirovik.yummy.R;
import com.tortanix.zenadconnect.ad3.CocosWrapper;
import com.tortanix.zensocialconnect.ZenSocialCocosWrapper;
import com.brilano.paymentsmall.ZenPaymentChannelManagerConfig;
import com.brilano.tracking.AdjustTrackingProvider;
import com.brilano.tracking.ITrackingProvider;
import com.brilano.tortanix.ZenCocos2dxActivity;
import com.brilano.tortanix.ZenGameListener;
import com.brilano.tortanix.TortaNix;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cocos2d-x host activity. It loads the native game library, sets up TortaNix services in onCreate,
 * and relays deep-link and push parameters to native code on the GL thread.
 */
abstract public class BaseMain extends ZenCocos2dxActivity implements ZenGameListener {
    private static String TAG = "Yummy Main Activity";

    static {
        // Runs when the class is first loaded, so the native game library is present before any
        // JNI call from onCreate or the GL thread.
        System.loadLibrary("game");
    }

    /**
     * Bound to the looper of the thread that first loads this class; runOnJavaThread posts its
     * work through it.
     */
    static Handler mHandler = new Handler();
    /**
     * Static reference to the most recently created instance, set in onCreate and returned by
     * getInstance; it is null before the first onCreate.
     */
    private static Cocos2dxActivity mActivity = null;
    private String adjustAppToken = null;

    public static Cocos2dxActivity getInstance() {
        return mActivity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        // MyLog's debug switch follows the FLAG_DEBUGGABLE bit of the installed application info.
        MyLog.setDebuggable((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        MyLog.i(TAG, "=====onCreate()");

        // An exception from any step stops the remaining steps; it is only logged, and the
        // activity carries on with whatever was set up before it.
        try {
            // Called here only for its log of the GameEnvironment meta-data; the value is read
            // again when the tracking providers are built below.
            isInSandBoxMode();
            TortaNix.Initialize(this, this, new TortaNix.Config(""));

            // TortaNix must be initialized first because the ad and social wrappers read
            // TortaNix.isProduction.
            CocosWrapper.init(this, TortaNix.isProduction());

            ZenSocialCocosWrapper.init(this, TortaNix.isProduction());

            // getAppConfig builds the config lazily if nothing has set it yet, so this check never
            // sees a null config.
            if (GameApplication.getAppConfig().supportPayment) {
                TortaNix.AddPaymentChannelsFromConfig(CreateZenPaymentChannelManagerConfig());
            }

            TortaNix.setFileProviderAuthority(getPackageName());

            TortaNix.AddTrackingProviders(createTrackingProviders(isInSandBoxMode()));


            // TortaNix.onCreate runs only after the payment channels and tracking providers have
            // been registered.
            TortaNix.onCreate(savedInstanceState);
            JSZenSystemService.init(this);
            WTCJNIBridge.initialize(this);
            GameApplication.InitLockScreen(this);
            createNotificationChannel();
            // A tapped local notification opens this activity with a "notification" bundle.
            if (getIntent().getBundleExtra("notification") != null) handleOpenPush(getIntent().getBundleExtra("notification"));


        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    /**
     * Subclasses build the payment channel config; onCreate calls this only when
     * AppConfig.supportPayment is true.
     */
    protected abstract ZenPaymentChannelManagerConfig CreateZenPaymentChannelManagerConfig();

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The screen stays on only while the activity is in the foreground, because onPause clears
        // the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Cocos2dxHelper.terminateProcess();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            Log.e(TAG, "onNewIntent");
            super.onNewIntent(intent);
            // setIntent replaces the stored intent, so later getIntent calls return this one
            // rather than the launching intent.
            setIntent(intent);
            TortaNix.onNewIntent(intent);
            // Same notification-bundle check as in onCreate, for taps that arrive while the
            // activity already exists.
            if (intent.getBundleExtra("notification") != null) handleOpenPush(intent.getBundleExtra("notification"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id has to match the one local notifications are posted on; calling
            // createNotificationChannel again with an existing id does not create a duplicate
            // channel.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            String channelId = getString(R.string.local_channel_id);
            String channelName = getString(R.string.local_channel_name);
            String channelDescription = getString(R.string.local_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    public FrameLayout getFrameLayout() {
        return this.mFrameLayout;
    }

    @Override
    public void runOnJavaThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    private ITrackingProvider tryCreateAdjustTrackingProvider(boolean isSandBoxMode) {
        // The Adjust provider gets the static event-name-to-token map from Config.
        return new AdjustTrackingProvider(this, Config.adjustEventTokens);
    }

    private List<ITrackingProvider> createTrackingProviders(boolean isSandBoxMode) {
        List<ITrackingProvider> providers = new ArrayList<>();
        providers.add(tryCreateAdjustTrackingProvider(isSandBoxMode));
        return providers;
    }

    private boolean isInSandBoxMode() {
        String environmentStr = getManifestMetaDataString("GameEnvironment");
        MyLog.d(TAG, "Game environment is: " + environmentStr);
        // Only the exact value sandbox counts; a missing key (null) or any other value means
        // non-sandbox.
        return "sandbox".equals(environmentStr);
    }

    private String getManifestMetaDataString(String key) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data; the NullPointerException
            // catch below turns that case into a null result.
            Bundle metaData = ai.metaData;

            return metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.d(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            MyLog.d(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds an object by reflection: the class named by the JSON key class is instantiated
     * through its public no-arg constructor, and every other key is assigned to the public field
     * of the same name. For example, {class: X, id: 5} sets X.id to the boxed 5. Any failure
     * (unknown class, missing field, type mismatch) prints the trace and returns null.
     */
    protected Object createObjectFromJson(JSONObject jobj) {
        try {
            Class clazz = Class.forName((String) jobj.get("class"));
            Object instance = clazz.newInstance();

            Field fd;
            Iterator<String> iterator = jobj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals("class")) {
                    continue;
                }

                Object value = jobj.get(key);
                fd = clazz.getField(key);
                fd.set(instance, value);
            }

            return instance;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String androidId() {
        // Reads Settings.Secure.ANDROID_ID through the static Cocos2d-x context, so it needs no
        // instance reference.
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        glSurfaceView.setMultipleTouchEnabled(false); //multi touch off here
        // Requests a 5-6-5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }


    /**
     * Call this function to handle the url open event.
     *
     * @param intent the intent that opened the activity
     */
    public boolean handleOpenURL(Intent intent) {
        // Only ACTION_VIEW intents count as URL opens; a null intent or any other action returns
        // false without touching native code.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            return handleOpenURLUri(uri);
        }
        return false;
    }

    private boolean handleOpenURLUri(Uri uri) {
        if (uri != null) {
            // Each query parameter becomes a string entry in the JSON; for a repeated name,
            // getQueryParameter keeps only the first value. Example: ?rk=abc&src=mail gives {rk:
            // abc, src: mail}.
            final Set<String> queryParameters = uri.getQueryParameterNames();
            final JSONObject jsonObject = new JSONObject();
            for (String name : queryParameters) {
                try {
                    jsonObject.put(name, uri.getQueryParameter(name));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            final String rewardKey = uri.getQueryParameter("rk");
            // Both native calls are queued to the GL thread, the reward key first and then the
            // full parameter JSON.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("BaseMain", "runOnGLThread");
                    if (rewardKey != null && rewardKey.length() > 0) {
                        WTCJNIBridge.openAppByRewardKey(rewardKey);
                    }
                    if (jsonObject.toString().length() > 0) {
                        // Save the url parameters to interface layer for later use.
                        WTCJNIBridge.setUrlParameters(jsonObject.toString());
                    }
                }
            });
            return true;
        }
        return false;
    }

    // get push message if open app
    private boolean handleOpenPush(Bundle bundle) {
        // bundle must be non-null; both callers check this before calling.
        Log.d(TAG, "bundle==" + bundle.toString());
        final Bundle finalBundle = bundle;
        final JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // getString yields null for extras that are not Strings, and JSONObject.put with a
                // null value removes the key, so such extras are dropped.
                jsonObject.put(key, bundle.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String rewardKey = finalBundle.getString("rk");
                if (rewardKey != null && rewardKey.length() > 0) {
                    WTCJNIBridge.openAppByRewardKey(rewardKey);
                }
                if (jsonObject.toString().length() > 0) {
                    // Save the url parameters to interface layer for later use.
                    Log.d(TAG, "handleOpenPush==jsonObject=" + jsonObject.toString());
                    WTCJNIBridge.setUrlParameters(jsonObject.toString());
                }
            }
        });
        // Returns false on every path, and both callers discard the result.
        return false;
    }

    abstract public boolean isAmazon();
}
