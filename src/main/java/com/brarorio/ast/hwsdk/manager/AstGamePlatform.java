/*
 * A single facade through which the game runs init, login, account binding, payment,
 * pre-registration, OBB unzip and friend invites. Most calls pass straight on to UserManager,
 * PayActivity, GoodsManage or an activity started with an intent. Listeners the caller supplies
 * are kept in fields, and other SDK classes read them back through getters. Init runs in a chain:
 * init records the context, choseHttpMode probes the server with AliveHandler and switches URL
 * mode between retries, then toInit fills the static SdkInfoConfig and reports success, either at
 * once or through startUnzipObb. The current user is held in UserManager.userInfo, and pay, bind,
 * unbind, preReg and inviteFriends each show a "login_first" toast while it is null.
 */
package com.brarorio.ast.hwsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.util.CollectionUtils;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.PrivacyActivity;
import com.brarorio.ast.hwsdk.activity.center.FirstLoginPageActivity;
import com.brarorio.ast.hwsdk.activity.center.UserMainActivity;
import com.brarorio.ast.hwsdk.activity.invite.FacebookInviteActivity;
import com.brarorio.ast.hwsdk.activity.login.AgainLoginActivity;
import com.brarorio.ast.hwsdk.activity.pay.PayActivity;
import com.brarorio.ast.hwsdk.config.AstObbConfig;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.AliveHandler;
import com.brarorio.ast.hwsdk.http.handler.FirstActiveHandler;
import com.brarorio.ast.hwsdk.http.handler.QueryNowTimeHandler;
import com.brarorio.ast.hwsdk.listener.AddFriendListener;
import com.brarorio.ast.hwsdk.listener.BindDsfCallbackListerner;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.listener.GetGaidListener;
import com.brarorio.ast.hwsdk.listener.GoodsInfoListener;
import com.brarorio.ast.hwsdk.listener.InitCallbackListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.listener.PrivacyListener;
import com.brarorio.ast.hwsdk.listener.QueryNowTimeListener;
import com.brarorio.ast.hwsdk.obb.ObbUnzipActivity;
import com.brarorio.ast.hwsdk.obb.UnzipThread;
import com.brarorio.ast.hwsdk.pay.PayCheck;
import com.brarorio.ast.hwsdk.pay.PreRegisterCheck;
import com.brarorio.ast.hwsdk.pojo.AstAppInfo;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.InviteConfig;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.DeviceUtil;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.util.StringUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AstGamePlatform {
    private static final String TAG = "AstGamePlatform";
    /**
     * Created eagerly when the class loads, so every getInstance call returns this one object and
     * its fields act as state for the whole process.
     */
    private static AstGamePlatform instance = new AstGamePlatform();

    /**
     * Assigned only in init; getMsgFromXml, startUnzipObb and the GAID save all read it, so it
     * stays null until init has run.
     */
    private Context mCtx;
    /**
     * Replaced by each provider login method and by guestHistory and newAccount, so only the
     * listener from the latest login call is kept; it is separate from loginCallbackListener,
     * which only its setter changes.
     */
    private LoginCallbackListener sdkLoginListener;
    private LoginCallbackListener loginCallbackListener;
    private LogoutCallbackListener logoutCallbackListener;
    private PayCallbackListener payCallbackListener;
    private GetGaidListener getGaidListener;
    private PrivacyListener privacyListener;
    private QueryNowTimeListener queryNowTimeListener;
    /**
     * Replaced on every bindGoogle, bindFacebook or bindLine call; the unbind methods leave it
     * unchanged.
     */
    private BindDsfListener bindDsfListener;
    private BindDsfCallbackListerner bindDsfCallbackListerner;
    private AddFriendListener addFriendListener;
    private GoodsInfoListener goodsInfoListener;
    /**
     * Written only in toInit, after the alive check and the game-id check pass, so
     * getInitCallbackListener returns null until then.
     */
    private InitCallbackListener initCallbackListener;
    /**
     * Retries left for the alive probe; starting at 3, a server that keeps failing gets four
     * requests in total (the first plus three retries) before initFail is called.
     */
    private int retryNum = 3;

    /**
     * Private, so the static instance is the only object of this class.
     */
    private AstGamePlatform() {

    }

    public static AstGamePlatform getInstance() {
        return instance;
    }

    /**
     * sdk初始化
     */
    public void init(Context context, AstAppInfo astAppInfo, InitCallbackListener initCallbackListener) {
        // The context is stored first; deviceId and gameId written here are written again by
        // toInit once the server probe succeeds.
        mCtx = context;
        SdkInfoConfig.deviceId = DeviceUtil.getDeviceId(context);
        SdkInfoConfig.gameId = astAppInfo.getGameId();
        EventUtil.log("initSDK", "start");
        choseHttpMode(context, astAppInfo, initCallbackListener);
    }

    /**
     * onSuccess does nothing; toInit is reached only through the failure branch below, when the
     * failure object's text contains "Keep-Alive". Any other failure waits one second, uses up a
     * retry, calls UrlConfig.changeMode and posts a fresh probe by calling this method again.
     */
    private void choseHttpMode(Context context, AstAppInfo astAppInfo, InitCallbackListener initCallbackListener) {
        AliveHandler aliveHandler = new AliveHandler(astAppInfo.isDebug(), new HttpCallBack() {
            @Override
            public void onSuccess(int code, String response, Object data) {
            }

            @Override
            public void onFailure(int code, String response, Object failureObj) {
                if (failureObj != null && failureObj.toString().contains("Keep-Alive")) {
                    toInit(context, astAppInfo, initCallbackListener);
                } else {
                    if (retryNum > 0) {
                        EventUtil.log("initSDK", "retry");
                        try {
                            // Blocks whichever thread delivers this callback for one second; an
                            // interrupt is ignored and the retry still goes ahead.
                            Thread.sleep(1000);
                        } catch (InterruptedException interruptedException) {
                            //nothing
                        }
                        retryNum--;
                        UrlConfig.changeMode();
                        choseHttpMode(context, astAppInfo, initCallbackListener);
                    } else {
                        ToastUtil.showToast(context, "sdk init failed:" + getMsgFromXml("network_init_fail"));
                        initCallbackListener.initFail(getMsgFromXml("network_init_fail"));
                    }
                }
            }
        });
        aliveHandler.post();
    }

    /**
     * Copies the app info into static config, runs the device activation or GAID lookup on a
     * background thread, then stores the init listener and reports success.
     */
    private void toInit(Context context, AstAppInfo astAppInfo, InitCallbackListener initCallbackListener) {
        SdkInfoConfig.deviceId = DeviceUtil.getDeviceId(context);
        int gameId = astAppInfo.getGameId();
        // When a listener is given, a game id of 0 ends init here, before SdkInfoConfig or the
        // initCallbackListener field is updated.
        if (initCallbackListener != null && gameId == 0) {
            initCallbackListener.initFail("GameId 为空");
            return;
        }
        // getGameId, getSource and getSubSource read these static values back.
        SdkInfoConfig.gameId = gameId;
        SdkInfoConfig.gameName = astAppInfo.getGameName();
        SdkInfoConfig.source = astAppInfo.getSource();
        SdkInfoConfig.subSource = astAppInfo.getSubSource();
        SdkInfoConfig.isDebugMode = astAppInfo.isDebug();
        SdkInfoConfig.orientationType = astAppInfo.getOrientationType();

        // First run on this device, as GameUtils records it: the device is marked active, then a
        // background thread fetches the GAID and posts the activation request.
        if (!GameUtils.isActived(context)) {
            GameUtils.active(context);
            new Thread(new Runnable() {
                public void run() {
                    int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                    // Looper.prepare and loop keep this thread alive so handlers created on it can
                    // deliver callbacks; the activation reply ends the loop and the thread.
                    Looper.prepare();
                    // The GAID is fetched only when Google Play services reports SUCCESS;
                    // otherwise SdkInfoConfig.gaid stays as it was and the activation request is
                    // still posted.
                    if (status == ConnectionResult.SUCCESS) {
                        SdkInfoConfig.gaid = DeviceUtil.getGaid(context);
                        // Saved through the context from init, so later launches read it back in
                        // the else branch below without fetching it again.
                        GameUtils.saveGaid(getmCtx());
                        if (AstGamePlatform.getInstance().getGaidListener != null) {
                            AstGamePlatform.getInstance().getGaidListener.success(SdkInfoConfig.gaid);
                        }
                    }
                    FirstActiveHandler firstActiveHandler = new FirstActiveHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {
                        @Override
                        public void onFailure(int code, String response, Object failureObj) {
                            Looper.myLooper().quitSafely();
                        }

                        @Override
                        public void onSuccess(int code, String response, Object data) {
                            Looper.myLooper().quitSafely();
                        }
                    });
                    firstActiveHandler.post();
                    // Logs the activation with the device id, the GAID, the device model and the
                    // SDK level.
                    EventUtil.log("active", SdkInfoConfig.deviceId, SdkInfoConfig.gaid, Build.MODEL, Build.VERSION.SDK_INT);
                    GameUtils.active(context);
                    Looper.loop();
                }
            }).start();
        } else {
            // On later launches the stored GAID is used; only when nothing is stored does a
            // background fetch run, and that fetch calls the GAID listener on its own thread.
            SdkInfoConfig.gaid = GameUtils.getGaid(getmCtx());
            if (SdkInfoConfig.gaid == null) {
                new Thread(new Runnable() {
                    public void run() {
                        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                        if (status == ConnectionResult.SUCCESS) {
                            SdkInfoConfig.gaid = DeviceUtil.getGaid(context);
                            GameUtils.saveGaid(getmCtx());
                            // Looper is prepared only when services are available, so the thread
                            // ends quickly otherwise; once the listener's own messages are handled,
                            // the loop ends too.
                            Looper.prepare();
                            if (AstGamePlatform.getInstance().getGaidListener != null) {
                                AstGamePlatform.getInstance().getGaidListener.success(SdkInfoConfig.gaid);
                            }
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }
                }).start();
            }
            if (getInstance().getGaidListener != null) {
                getInstance().getGaidListener.success(SdkInfoConfig.gaid);
            }
        }
        // Stored at this point so that startUnzipObb, and any other class calling
        // getInitCallbackListener, can report through it.
        this.initCallbackListener = initCallbackListener;
        // With OBB on, success is reported by startUnzipObb: at once if the OBB is already
        // unzipped, otherwise not on this path. With OBB off, it is reported here directly.
        if (AstObbConfig.useObb) {
            startUnzipObb();
        } else {
            if (initCallbackListener != null) {
                initCallbackListener.initSuccess();
            }
        }
        // Runs after initSuccess may already have been delivered, so the caller can see success
        // before the order check starts.
        PayCheck.checkOrder(getmCtx());
        EventUtil.log("initSDK", "success");
        EventUtil.log("countryTypeInit", AstGamePlatform.getInstance().queryCountryName(context));
    }

    /**
     * If the "autoLogin" common preference is empty, UserManager tries an automatic login;
     * otherwise the user center opens instead.
     */
    public void login(Context context) {
        String autoLogin = SharedPrefUtil.getCommonStr(context, "autoLogin");
        if (StringUtil.isEmpty(autoLogin)) {
            //第1个登录
            UserManager.getInstance().autoLogin(context);
        } else {
            //打开用户中心
            userCenter(context);
        }
    }

    /**
     * 登录向导界面或者自动登录
     */
    public void loginShowFirst(Context context) {
        //判断自动登录
        List<GameAccount> gameAccounts = GameUtils.getHistoryUserList(context);
        // Logs in automatically only when at least one account is saved and the "autoLogin" flag
        // is empty; with no saved accounts, the first-login page opens whatever the flag holds.
        String autoLogin = SharedPrefUtil.getCommonStr(context, "autoLogin");
        if (gameAccounts.size() != 0 && StringUtil.isEmpty(autoLogin)) {
            //第1个登录
            UserManager.getInstance().autoLogin(context);
        } else {
            //打开登录向导界面
            Intent intent = new Intent(context, FirstLoginPageActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is
            // not an Activity, which this method accepts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void logout(Context context) {
        Toast.makeText(context, getMsgFromXml("logout_success"), Toast.LENGTH_SHORT).show();
        // Clears UserManager.userInfo, so the login-gated methods here show a toast from now on;
        // the "autoLogin" preference and saved history are not touched in this method.
        setUserInfo(null);
        if (logoutCallbackListener != null) {
            logoutCallbackListener.logoutSuccess();
        }
    }

    public void showPrivacy(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void queryNowServerTime(Context context) {
        // Stays an empty string when no user is logged in; the request is still sent.
        String userId = "";
        UserInfo userinfo = getUserInfo();
        if (userinfo != null) {
            userId = userinfo.getUserId();
        }
        new QueryNowTimeHandler(userId, SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String response, Object data) {
                if (queryNowTimeListener != null) {
                    // userinfo is captured when the query is sent, so the reply names the user who
                    // was logged in then; the raw response text is passed on as the timestamp, and
                    // a failure calls nothing.
                    queryNowTimeListener.success(userinfo != null ? userinfo.getUserId() : "", response);
                }
            }

            @Override
            public void onFailure(int code, String response, Object failureObj) {

            }
        }).post();
    }

    public UserInfo getUserInfo() {
        return UserManager.userInfo;
    }

    /**
     * Linear search through the current user's bindings for an exact type match, such as "google",
     * "facebook" or "line" as the unbind methods use; returns the first match, or null when logged
     * out or when nothing matches.
     */
    public DsfInfo getBindInfo(String type) {
        UserInfo userInfo = UserManager.userInfo;
        if (userInfo != null) {
            for (DsfInfo dsfInfo : userInfo.getDsfInfos()) {
                if (dsfInfo.getType().equals(type)) {
                    return dsfInfo;
                }
            }
        }
        return null;
    }

    /**
     * Passing null logs the user out; for any other value the username is overwritten with the
     * user id.
     */
    public void setUserInfo(UserInfo userInfo) {
        UserManager.userInfo = userInfo;
        if (userInfo != null) {
            userInfo.setUsername(userInfo.getUserId());
        }
    }

    public void pay(Activity context, Map<String, Object> orderInfo) {
        // A null or empty order is dropped without any message; a missing login shows a toast.
        if (orderInfo == null || orderInfo.size() == 0) {
            return;
        }
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Toast.makeText(context, getMsgFromXml("login_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        PayActivity.pay(orderInfo,context);
    }

    /**
     * 绑定google服务
     *
     * @param context
     */
    public void bindGoogle(Context context,BindDsfListener bindDsfListener) {
        // The listener is stored before the login check, so it replaces the previous one even when
        // the bind is refused.
        setBindDsfListener(bindDsfListener);
        if (getUserInfo() == null) {
            Toast.makeText(context, getMsgFromXml("login_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        UserManager.getInstance().bindGoogle(context);
    }

    /**
     * 绑定facebook服务
     *
     * @param context
     */
    public void bindFacebook(Context context,BindDsfListener bindDsfListener) {
        setBindDsfListener(bindDsfListener);
        if (getUserInfo() == null) {
            Toast.makeText(context, getMsgFromXml("login_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        UserManager.getInstance().bindFacebook(context);
    }

    /**
     * 绑定line服务
     *
     * @param context
     */
    public void bindLine(Context context,BindDsfListener bindDsfListener) {
        setBindDsfListener(bindDsfListener);
        if (getUserInfo() == null) {
            Toast.makeText(context, getMsgFromXml("login_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        UserManager.getInstance().bindLine(context);
    }

    public BindDsfListener getBindDsfListener() {
        return bindDsfListener;
    }

    public void setBindDsfListener(BindDsfListener bindDsfListener) {
        this.bindDsfListener = bindDsfListener;
    }

    public BindDsfCallbackListerner getBindDsfCallbackListerner() {
        return bindDsfCallbackListerner;
    }

    public void setBindDsfCallbackListerner(BindDsfCallbackListerner bindDsfCallbackListerner) {
        this.bindDsfCallbackListerner = bindDsfCallbackListerner;
    }

    /**
     * 解绑google服务
     *
     * @param context
     */
    public void unBindGoogle(Context context,BindDsfListener bindDsfListener) {
        // The listener goes straight to UserManager with the type string and is not stored in
        // bindDsfListener.
        if (getUserInfo() == null) {
            Toast.makeText(context, getMsgFromXml("login_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        UserManager.getInstance().unBindDsf(context,"google",bindDsfListener);
    }

    /**
     * 解绑facebook服务
     *
     * @param context
     */
    public void unBindFacebook(Context context,BindDsfListener bindDsfListener) {
        if (getUserInfo() == null) {
            Toast.makeText(context, getMsgFromXml("login_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        UserManager.getInstance().unBindDsf(context,"facebook",bindDsfListener);
    }

    /**
     * 解绑line服务
     *
     * @param context
     */
    public void unBindLine(Context context,BindDsfListener bindDsfListener) {
        if (getUserInfo() == null) {
            Toast.makeText(context, getMsgFromXml("login_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        UserManager.getInstance().unBindDsf(context,"line",bindDsfListener);
    }


    public void startUnzipObb() {
        //判断是否已经解压
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("remember_unziped_obb",
                Context.MODE_PRIVATE);
        // The preference is keyed by the OBB file path, and any stored value counts as already
        // unzipped; a path with no entry leads to a new unzip.
        String fileName = sharedPreferences.getString(UnzipThread.getObbFilePath(mCtx), null);
        if (fileName == null) {
            //没有解压
            EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "toUnzip");
            // initSuccess is not called on this branch.
            ObbUnzipActivity.toUnzip(mCtx);
        } else {
            EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "alreadyUnzip");
            if (initCallbackListener != null) {
                initCallbackListener.initSuccess();
            }
        }
    }

    public void googleLogin(Context context, LoginCallbackListener loginCallbackListener) {
        this.sdkLoginListener = loginCallbackListener;
        UserManager.getInstance().googleLogin(context);
    }

    public void lineLogin(Context context, LoginCallbackListener loginCallbackListener) {
        this.sdkLoginListener = loginCallbackListener;
        UserManager.getInstance().lineLogin(context);
    }

    public void facebookLogin(Context context, LoginCallbackListener loginCallbackListener) {
        this.sdkLoginListener = loginCallbackListener;
        UserManager.getInstance().facebookLogin(context);
    }

    public void guestHistory(Context context, LoginCallbackListener loginCallbackListener) {
        this.sdkLoginListener = loginCallbackListener;

        // With no saved guests a toast is shown and the method returns, but sdkLoginListener has
        // already been replaced.
        List<GameAccount> arrayList = GameUtils.getGuests(context);
        if (CollectionUtils.isEmpty(arrayList)) {
            ToastUtil.showToast(context, AstGamePlatform.getInstance().getMsgFromXml("ast_mob_sdk_changeuser_no_guest"));
            return;
        }
        Intent intent = new Intent(context, AgainLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast requires GameUtils.getGuests to return an ArrayList; any other List type would
        // throw ClassCastException.
        intent.putParcelableArrayListExtra("accounts", (ArrayList<GameAccount>) arrayList);
        intent.putExtra("autoLogin", false);
        context.startActivity(intent);
    }

    public void newAccount(Context context, LoginCallbackListener loginCallbackListener) {
        this.sdkLoginListener = loginCallbackListener;
        UserManager.getInstance().newAccount(context);
    }


    public void setLoginCallbackListener(LoginCallbackListener loginCallbackListener) {
        this.loginCallbackListener = loginCallbackListener;
    }

    public LoginCallbackListener getLoginCallbackListener() {
        return loginCallbackListener;
    }

    public LogoutCallbackListener getLogoutCallbackListener() {
        return logoutCallbackListener;
    }

    public void setLogoutCallbackListener(LogoutCallbackListener logoutCallbackListener) {
        this.logoutCallbackListener = logoutCallbackListener;
    }

    public PayCallbackListener getPayCallbackListener() {
        return payCallbackListener;
    }

    public void setPayCallbackListener(PayCallbackListener payCallbackListener) {
        this.payCallbackListener = payCallbackListener;
    }

    public GetGaidListener getGetGaidListener() {
        return getGaidListener;
    }

    public void setGetGaidListener(GetGaidListener getGaidListener) {
        this.getGaidListener = getGaidListener;
    }

    public QueryNowTimeListener getQueryNowTimeListener() {
        return queryNowTimeListener;
    }

    public void setQueryNowTimeListener(QueryNowTimeListener queryNowTimeListener) {
        this.queryNowTimeListener = queryNowTimeListener;
    }

    public PrivacyListener getPrivacyListener() {
        return privacyListener;
    }

    public void setPrivacyListener(PrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    public String getSource() {
        return SdkInfoConfig.source;
    }

    public String getSubSource() {
        return SdkInfoConfig.subSource;
    }

    public int getGameId() {
        return SdkInfoConfig.gameId;
    }

    /**
     * Returns the context passed to init, or null if init has not run.
     */
    public Context getmCtx() {
        return mCtx;
    }

    public void setAppsflyerId(String appsflyerId) {
        SdkInfoConfig.appsflyer_id = appsflyerId;
    }

    public LoginCallbackListener getSdkLoginListener() {
        return sdkLoginListener;
    }

    /**
     * Delegates to GoodsManage; this class never reads goodsInfoListener itself, it only stores
     * and returns it.
     */
    public void getGoodsPrice(ArrayList<String> skus){
        GoodsManage.getInstance().getGoodsInfo(skus);
    }

    public AddFriendListener getAddFriendListener() {
        return addFriendListener;
    }

    public void setAddFriendListener(AddFriendListener addFriendListener) {
        this.addFriendListener = addFriendListener;
    }


    public GoodsInfoListener getGoodsInfoListener() {
        return goodsInfoListener;
    }

    public void setGoodsInfoListener(GoodsInfoListener goodsInfoListener) {
        this.goodsInfoListener = goodsInfoListener;
    }

    /**
     * Looks up a string resource by name through the context from init.
     */
    private String getMsgFromXml(String key) {
        return BaseActivity.getStringByName(mCtx, key);
    }

    public InitCallbackListener getInitCallbackListener() {
        return initCallbackListener;
    }

    /**
     * Writes the static OBB settings; toInit reads useObb only after the server probe succeeds, so
     * a value set after that point does not affect the current init.
     */
    public void setObbConfig(boolean useObb, String appPublicKey, int obbVersion, boolean useUnzip) {
        AstObbConfig.useObb = useObb;
        AstObbConfig.appPublicKey = appPublicKey;
        AstObbConfig.obbVersionCode = obbVersion;
        AstObbConfig.useUnzip = useUnzip;
    }

    /**
     * 预注册
     */
    public void preReg(Context context, Map<String, Object> orderInfo) {
        // Applies the same guards as pay, in the same order, before PreRegisterCheck handles the
        // order.
        if (orderInfo == null || orderInfo.size() == 0) {
            return;
        }
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Toast.makeText(context, getMsgFromXml("login_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        PreRegisterCheck.check(context, orderInfo);
    }

    @Deprecated
    private void switchAccount(Context context) {
        UserManager.getInstance().switchAccount(context);
    }

    public void userCenter(Context context){
        Intent intent = new Intent();
        intent.setClass(context, UserMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * inviteConfig must be non-null; player id, game name, invite message and title must all be
     * non-empty, or an "error_param" toast is shown and nothing is stored.
     */
    public void inviteFriends(Context context,InviteConfig inviteConfig,AddFriendListener addFriendListener){
        if(getUserInfo() == null){
            ToastUtil.showToast(context, getMsgFromXml("login_first"));
            return;
        }
        if(StringUtil.isEmpty(inviteConfig.getPlayerId()) || StringUtil.isEmpty(inviteConfig.getGameName())
                || StringUtil.isEmpty(inviteConfig.getInviteMessage()) || StringUtil.isEmpty(inviteConfig.getTitle())){
            ToastUtil.showToast(context, getMsgFromXml("error_param"));
            return;
        }
        // The config reaches the activity through a static field rather than an intent extra, and
        // the listener is stored only after every check has passed.
        FacebookInviteActivity.inviteConfig = inviteConfig;
        AstGamePlatform.getInstance().setAddFriendListener(addFriendListener);
        Intent intent = new Intent();
        intent.setClass(context, FacebookInviteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String queryCountryName(Context context){
        // Uses the country of the first configured locale, which Locale.getCountry returns as an
        // empty string when none is set; Configuration.getLocales needs API level 24 or higher.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
