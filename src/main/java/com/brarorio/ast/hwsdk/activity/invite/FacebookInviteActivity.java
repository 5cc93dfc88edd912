/*
 * Runs a screen for inviting Facebook friends to the game, after a Facebook login that asks for
 * the user_friends permission. Once a valid token exists, requestMyFriends loads up to 50 friends
 * from the Graph API and sends their Facebook ids to the game server, which says which to show and
 * which already have a game role; the filtered list fills a five-column grid. Tapping items
 * toggles a selection kept as list indices in selectedSet, and invite opens a Facebook game
 * request dialog for those recipients. A successful request removes the invited friends and passes
 * their player ids to the add-friend listener. The static inviteConfig must be set before the
 * activity starts, because onCreate and most helpers read it without a null check.
 */
package com.brarorio.ast.hwsdk.activity.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.adapter.InviteFriendAdapter;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.bind.BindDsfHandler;
import com.brarorio.ast.hwsdk.http.handler.invite.GetPidOfDsfUserHandler;
import com.brarorio.ast.hwsdk.listener.ShareListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.manager.ShareManage;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.InviteConfig;
import com.brarorio.ast.hwsdk.pojo.InviteFriend;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.StringUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;
import com.brarorio.ast.hwsdk.view.AstDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInviteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FacebookInviteActivity";
    /**
     * Shared configuration with the game name, invite message, share URL parts and player id; it
     * is read in onCreate, so it must be non-null before launch.
     */
    public static InviteConfig inviteConfig;

    private List<InviteFriend> friends = new ArrayList<>();
    private InviteFriendAdapter adapter;
    /**
     * Indices into friends of the selected items; they stay valid only while friends is not
     * reordered, so every removal path below also clears this set.
     */
    private Set<Integer> selectedSet = new HashSet<>();
    private RelativeLayout selectAllBtn;
    private LinearLayout loginLayout;
    private RelativeLayout logoutBtn;
    private RelativeLayout loginBtn;
    private LinearLayout bottomLayout;

    /**
     * Replaced each time a login or game request starts; onActivityResult forwards to whichever
     * instance was created last.
     */
    CallbackManager callbackManager;
    GameRequestDialog requestDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping saved fragment state before super.onCreate keeps the support library from
        // recreating fragments of an earlier instance of this activity.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(getResIdByName(this, "layout", "ast_mob_sdk_invite_friends"));

        RecyclerView recyclerView = (RecyclerView) findViewById(getResIdByName(this, "id", "recycler_view"));
        // Five friends per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InviteFriendAdapter(this, friends);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new InviteFriendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, InviteFriendAdapter.ViewHolder holder) {
                // The position is read from the holder at click time, so it also indexes friends
                // and selectedSet.
                int position = holder.getAdapterPosition();
                InviteFriend friend = friends.get(position);
                // The branch tests the state before the toggle below, so an unselected friend gets
                // the highlighted background and joins the set.
                if (!friend.isSelected()) { // selected
                    holder.friendLayout.setBackgroundResource(getResIdByName(getApplicationContext(), "drawable",
                            "ast_mob_sdk_invite_friend_selected"));
                    selectedSet.add(position);
                } else {
                    holder.friendLayout.setBackgroundResource(getResIdByName(getApplicationContext(), "drawable",
                            "ast_mob_sdk_invite_friend"));
                    selectedSet.remove(position);
                }
                friend.setSelected(!friend.isSelected());
                // Example: with 4 friends and 3 already selected, selecting the fourth makes the
                // sizes equal, so the select-all label switches to its cancel text; any non-empty
                // selection also switches the invite label.
                changeSelectBtn(selectedSet.size() == friends.size());
                changeInviteBtn(selectedSet.size() > 0);
            }
        });
        // Either loads friends at once with a valid token or starts the Facebook login, whose
        // result comes back through onActivityResult.
        initFriends();

        findViewById(getResIdByName(this, "id", "invite_btn")).setOnClickListener(this);
        findViewById(getResIdByName(this, "id", "ast_back_icon")).setOnClickListener(this);
        findViewById(getResIdByName(this, "id", "share_btn")).setOnClickListener(this);
        findViewById(getResIdByName(this, "id", "not_login_share_btn")).setOnClickListener(this);

        TextView tipsText = (TextView) findViewById(getResIdByName(getApplicationContext(), "id",
                "have_friend_tips_text"));
        // The tips string is a format with one placeholder filled by the game name.
        tipsText.setText(String.format(getStringByName(this, "ast_mob_sdk_invite_have_friend_tips"),
                inviteConfig.getGameName()));

        selectAllBtn = (RelativeLayout) findViewById(getResIdByName(this, "id", "select_all_btn"));
        selectAllBtn.setOnClickListener(this);

        loginLayout = (LinearLayout) findViewById(getResIdByName(this, "id", "not_login_layout"));
        loginBtn = (RelativeLayout) findViewById(getResIdByName(this, "id", "login_btn"));
        logoutBtn = (RelativeLayout) findViewById(getResIdByName(this, "id", "logout_btn"));
        // loginBtn gets its click listener only in showMiddleView, when the middle panel is shown.
        logoutBtn.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(getResIdByName(this, "id", "bottom_btn_layout"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getResIdByName(this, "id", "invite_btn")) {
            invite();
        } else if (v.getId() == selectAllBtn.getId()) {
            // Selects everything unless everything is already selected. Example: 2 of 5 selected
            // gives true and adds indices 0 to 4; 5 of 5 gives false and the set is cleared
            // instead.
            boolean select = selectedSet.size() != friends.size();
            for (int i = 0; i < friends.size(); i++) {
                InviteFriend friend = friends.get(i);
                friend.setSelected(select);
                if (select) {
                    selectedSet.add(i);
                }
            }
            if (!select) {
                selectedSet.clear();
            }
            changeSelectBtn(select);
            changeInviteBtn(selectedSet.size() > 0);
            // The per-item backgrounds are redrawn through the adapter here rather than one by one
            // as in the item click.
            adapter.notifyDataSetChanged();
        } else if (v.getId() == logoutBtn.getId()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            // Logs out only a token that is present and unexpired; the list is cleared and the
            // login panel shown either way.
            if (isLoggedIn) {
                LoginManager.getInstance().logOut();
            }
            friends.clear();
            adapter.notifyDataSetChanged();
            selectedSet.clear();
            showMiddleView(1);
        } else if (v.getId() == getResIdByName(this, "id", "ast_back_icon")) {
            this.finish();
        } else if (v.getId() == getResIdByName(this, "id", "login_btn")) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (!isLoggedIn) {
                initFriends();
            } else {
                invite();
            }
        } else if (v.getId() == getResIdByName(this, "id", "not_login_share_btn")
                || v.getId() == getResIdByName(this, "id", "share_btn")) {
            // Both share buttons post the link built by getShareUrl; a failed share is ignored
            // without feedback.
            ShareManage.shareLinkToFacebook(getApplicationContext(), getShareUrl(), new ShareListener() {
                @Override
                public void shareSuccess() {
                    Toast.makeText(getApplicationContext(), getStringByName(getApplicationContext(),
                            "error_success"), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void shareFail(int i) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needed so the Facebook login and game request dialog receive their results;
        // callbackManager is set in onCreate through initFriends, so it is non-null by the time a
        // result arrives.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the cancel-select-all text when every friend is selected, otherwise the select-all
     * text.
     */
    private void changeSelectBtn(boolean hasSelectedAll) {
        TextView selectAllBtnText = (TextView) findViewById(getResIdByName(this, "id",
                "select_all_text"));
        selectAllBtnText.setText(getStringByName(this, hasSelectedAll ? "ast_mob_sdk_invite_cancel_select_all" :
                "ast_mob_sdk_invite_select_all"));
    }

    /**
     * Shows the add text while at least one friend is selected and the plain invite text
     * otherwise.
     */
    private void changeInviteBtn(boolean hasSelected) {
        TextView inviteBtnText = (TextView) findViewById(getResIdByName(this, "id", "invite_text"));
        inviteBtnText.setText(getStringByName(this, hasSelected ? "ast_mob_sdk_invite_add" : "ast_mob_sdk_invite_invite"));
    }

    /**
     * The same token check as in onClick: a token that exists but has expired counts as logged
     * out.
     */
    private void initFriends() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        callbackManager = CallbackManager.Factory.create();
        if (isLoggedIn) {
            requestMyFriends(accessToken);
        } else {
            // Login success shows the logout button, loads friends and offers binding when the
            // game account has no Facebook binding yet; cancel and error both return to the login
            // panel.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    logoutBtn.setVisibility(View.VISIBLE);
                    requestMyFriends(loginResult.getAccessToken());
                    if (AstGamePlatform.getInstance().getBindInfo("facebook") == null) {
                        goBind(loginResult);
                    }
                }

                @Override
                public void onCancel() {
                    showMiddleView(1);
                }

                @Override
                public void onError(FacebookException error) {
                    showMiddleView(1);
                }
            });
            // Reading the friends list needs the user_friends read permission.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends"));
        }
    }

    /**
     * Facebook own app invite friends method
     */
    private void invite() {
        // A fresh manager and dialog for each invite, so results reach only the callback
        // registered here.
        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                String requestId = result.getRequestId();
                List<String> requestList = result.getRequestRecipients();
                // Friends are removed only when this screen had a selection and Facebook reports
                // at least one recipient; an invite sent with no preselection leaves the list
                // unchanged.
                if (selectedSet.size() > 0 && !CollectionUtil.isEmpty(requestList)) {
                    List<String> selectedPlayerIds = new ArrayList<>();
                    // Uses the friends' own selected flags, not selectedSet, and removes through
                    // the iterator so the list can shrink during the loop.
                    Iterator<InviteFriend> iterator = friends.iterator();
                    while (iterator.hasNext()) {
                        InviteFriend friend = iterator.next();
                        if (friend.isSelected()) {
                            // A selected friend without a player id is still removed from the list
                            // but is not passed to the add-friend listener.
                            if (!StringUtil.isEmpty(friend.getPlayerId())) {
                                selectedPlayerIds.add(friend.getPlayerId());
                            }
                            iterator.remove();
                        }
                    }
                    selectedSet.clear();
                    adapter.notifyDataSetChanged();
                    // Inviting the last remaining friends switches to the all-invited panel.
                    if (CollectionUtil.isEmpty(friends)) {
                        showMiddleView(3);
                    }
                    if (AstGamePlatform.getInstance().getAddFriendListener() != null && selectedPlayerIds.size() > 0) {
                        AstGamePlatform.getInstance().getAddFriendListener().addFriend(selectedPlayerIds);
                    }
                }
            }

            @Override
            public void onCancel() {
                LogUtils.i(TAG, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.i(TAG, "error");
            }
        });

        GameRequestContent content;
        // With no selection the dialog gets only the message and no recipients.
        if (selectedSet.size() == 0) {
            content = new GameRequestContent.Builder().setMessage(inviteConfig.getInviteMessage()).build();
        } else {
            List<String> dsfIds = new ArrayList<>();
            // Maps each selected index to that friend's Facebook id, which is the recipient id the
            // dialog expects.
            for (int index : selectedSet) {
                dsfIds.add(friends.get(index).getDsfId());
            }
            content = new GameRequestContent.Builder().setMessage(inviteConfig.getInviteMessage())
                    .setRecipients(dsfIds).build();
        }
        requestDialog.show(content);
    }

    /**
     * Get Facebook all friends list
     *
     * @param accessToken
     */
    private void requestMyFriends(AccessToken accessToken) {
        // The loading spinner runs until the Graph request fails or returns nothing, or the server
        // lookup finishes.
        final ImageView loadingView = (ImageView) findViewById(getResIdByName(this, "id",
                "ast_mob_sdk_loading_img"));
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                getResIdByName(getApplicationContext(), "anim", "ast_mob_sdk_loading_animation"));
        loadingView.startAnimation(animation);
        loadingView.setVisibility(View.VISIBLE);

        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
                        // A null or empty array goes to the else branch at the end, which shows
                        // the no-friends panel.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<String> dsfIds = new ArrayList<>();
                            LogUtils.i(TAG, "" + jsonArray.length());
                            try {
                                // Friends are appended to the current list. A parse exception
                                // stops the loop, but friends added before it stay and are still
                                // sent to the server.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject friendInfo = jsonArray.getJSONObject(i);
                                    InviteFriend friend = new InviteFriend();
                                    friend.setDsfId(friendInfo.getString("id"));
                                    friend.setNickname(friendInfo.getString("name"));
                                    // The avatar comes from the nested picture.data.url field,
                                    // which exists because the request asks for
                                    // picture.width(200).
                                    String avatarUrl = friendInfo.getJSONObject("picture").getJSONObject("data").
                                            getString("url");
                                    friend.setAvatar(avatarUrl);
                                    friends.add(friend);
                                    dsfIds.add(friend.getDsfId());
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "requestMyFriends", e);
                            }

                            UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
                            // Sends the logged-in user id, the player id from inviteConfig and
                            // every parsed Facebook id; userInfo must be non-null here.
                            new GetPidOfDsfUserHandler(userInfo.getUserId(), inviteConfig.getPlayerId(), dsfIds,
                                    SdkInfoConfig.isDebugMode, new HttpCallBack() {
                                @Override
                                public void onSuccess(int statusCode, String message, Object data) {
                                    loadingView.clearAnimation();
                                    loadingView.setVisibility(View.GONE);

                                    loginLayout.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.VISIBLE);

                                    JSONObject friendsInfo = (JSONObject) data;
                                    Iterator<InviteFriend> iterator = friends.iterator();
                                    while (iterator.hasNext()) {
                                        InviteFriend friend = iterator.next();
                                        // The server result is a JSON object keyed by Facebook id.
                                        // A friend with no entry stays in the list without game
                                        // details.
                                        JSONObject json = friendsInfo.optJSONObject(friend.getDsfId());
                                        if (json != null) {
                                            int userId = json.optInt("userId");
                                            if (userId != 0) {
                                                friend.setUserId(userId);
                                            }
                                            // optInt gives 0 for a missing key, so an entry
                                            // without display equal to 1 removes the friend.
                                            // Example: {"display":1,"userId":5,"hasRole":0} keeps
                                            // the friend with userId 5 but no role fields;
                                            // {"display":0} removes it.
                                            int display = json.optInt("display");
                                            if (display != 1) {
                                                iterator.remove();
                                                continue;
                                            }
                                            // Player id, role name and level are filled only for a
                                            // known user that has a role.
                                            if (userId == 0 || json.optInt("hasRole") != 1) {
                                                continue;
                                            }
                                            friend.setPlayerId(json.optString("playerId"));
                                            friend.setRoleName(json.optString("roleName"));
                                            friend.setLevel(json.optInt("level"));
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    // If the server hid every friend, the all-invited panel is
                                    // shown instead of an empty grid.
                                    if (CollectionUtil.isEmpty(friends)) {
                                        showMiddleView(3);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String message, Object data) {
                                    loadingView.clearAnimation();
                                    loadingView.setVisibility(View.GONE);

                                    loginLayout.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    // On failure the Graph friends are still shown, without server
                                    // filtering or role data, and the server message is shown as a
                                    // toast.
                                    if (CollectionUtil.isEmpty(friends)) {
                                        showMiddleView(3);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    ToastUtil.showToast(getApplicationContext(), message);
                                }
                            }).post();
                        } else {
                            loadingView.clearAnimation();
                            loadingView.setVisibility(View.GONE);
                            showMiddleView(2);
                            // The Graph error, if any, is only logged; the user sees the same
                            // panel as for an empty friends list.
                            if (graphResponse.getError() != null) {
                                LogUtils.e(TAG, "requestFbFriends:" + graphResponse.getError().getErrorMessage());
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Asks for at most 50 friends, with only id, name and a 200-pixel-wide picture for each.
        parameters.putString("limit", "50");
        parameters.putString("fields", "id,name,picture.width(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Type 1 is the not-logged-in panel with the Facebook icon and login text; types 2 and 3 reuse
     * the same views with the invite icon, invite text and a tip chosen by type. Any other value
     * changes nothing.
     */
    private void showMiddleView(int type) {
        //	无授权
        if (type == 1) {
            loginLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            // Only the not-logged-in panel hides the logout button; types 2 and 3 leave it as it
            // was.
            logoutBtn.setVisibility(View.INVISIBLE);
            // Installs the listener that onClick's login_btn branch handles; onCreate never sets
            // it.
            loginBtn.setOnClickListener(this);
            TextView loginText = (TextView) findViewById(getResIdByName(getApplicationContext(), "id", "login_text"));
            loginText.setText(getStringByName(this, "ast_mob_sdk_invite_login"));
            ImageView fbIcon = (ImageView) findViewById(getResIdByName(getApplicationContext(), "id", "middle_fb_icon"));
            fbIcon.setBackgroundResource(getResIdByName(this, "drawable", "ast_mob_sdk_invite_facebook_icon"));
            loginBtn.setBackgroundResource(getResIdByName(this, "drawable", "ast_mob_sdk_invite_blue"));
            TextView middleTips = (TextView) findViewById(getResIdByName(getApplicationContext(), "id", "middle_tips"));
            middleTips.setText(String.format(getStringByName(this, "ast_mob_sdk_invite_not_login_tips"),
                    inviteConfig.getGameName()));
        } else if (type == 2 || type == 3) { // 未邀请任何Facebook好友 或者 所有好友已被邀请
            loginLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            loginBtn.setOnClickListener(this);
            TextView loginText = (TextView) findViewById(getResIdByName(getApplicationContext(), "id", "login_text"));
            loginText.setText(getStringByName(this, "ast_mob_sdk_invite_invite"));
            ImageView fbIcon = (ImageView) findViewById(getResIdByName(getApplicationContext(), "id", "middle_fb_icon"));
            fbIcon.setBackgroundResource(getResIdByName(this, "drawable", "ast_mob_sdk_invite_invite_icon"));
            loginBtn.setBackgroundResource(getResIdByName(this, "drawable", "ast_mob_sdk_invite_green"));
            TextView middleTips = (TextView) findViewById(getResIdByName(getApplicationContext(), "id", "middle_tips"));
            middleTips.setText(String.format(getStringByName(this, type == 2 ?
                    "ast_mob_sdk_invite_no_friends_ingame_tips" : "ast_mob_sdk_invite_all_invited_tips"),
                    inviteConfig.getGameName()));
        }
    }

    /**
     * Offers to bind the Facebook account just logged into to the current game account; cancel
     * only closes the dialog.
     */
    private void goBind(final LoginResult loginResult) {
        final AstDialog astDialog = new AstDialog(this);
        astDialog.setTitle(getStringByName(this, "ast_mob_sdk_invite_bind_title"));
        astDialog.setInfo(getStringByName(getApplicationContext(), "ast_mob_sdk_invite_auto_bind_tips"));
        astDialog.setNegative(getStringByName(getApplicationContext(), "ast_mob_sdk_invite_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                astDialog.dismiss();
            }
        });

        astDialog.setPositive(getStringByName(getApplicationContext(), "ast_mob_sdk_invite_bind"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the Facebook user's id and name with a separate Graph request; a
                        // null result skips binding without telling the user.
                        GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    LogUtils.i(TAG, object.toString());
                                    final String name = object.optString("name");
                                    final String userId = object.optString("id");
                                    // Binds with the Facebook id and name, plus "facebook" as the
                                    // type.
                                    new BindDsfHandler(userId, name, "facebook",
                                            SdkInfoConfig.isDebugMode, new HttpCallBack() {
                                        @Override
                                        public void onSuccess(int statusCode, String message, Object data) {
                                            // On success the returned user info becomes the saved
                                            // account and the platform's current user, so later
                                            // requests use the new token.
                                            UserInfo userInfo = (UserInfo) data;
                                            GameAccount account = new GameAccount(1, userInfo.getUserId(),
                                                    userInfo.getUsername(), "", userInfo.getToken());
                                            GameUtils.saveAccountInfo(getApplicationContext(), account);
                                            AstGamePlatform.getInstance().setUserInfo(userInfo);
                                            EventUtil.log("bind", userInfo.getUserId(), "facebook", userId,
                                                    "success");
                                            ToastUtil.showToast(getApplicationContext(), message);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String message, Object data) {
                                            // The failure log takes the user id from the
                                            // platform's current user info, not from the bind
                                            // response.
                                            EventUtil.log("bind", AstGamePlatform.getInstance().getUserInfo().
                                                    getUserId(), "facebook", userId, "failed");
                                            ToastUtil.showToast(getApplicationContext(), message);
                                        }
                                    }).post();
                                }
                            }
                        }).executeAsync();
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the bind result.
                        astDialog.dismiss();
                    }
            });

        astDialog.show();
    }

    /**
     * Get share url
     * @return
     */
    private String getShareUrl() {
        // Builds the share link from the configured URL plus query parameters.
        StringBuilder builder = new StringBuilder(inviteConfig.getUrl());
        // Picks the separator so parameters join an existing query string. Example: a URL with no
        // query gets "?gameId=", one that already has a query gets "&gameId=".
        if (inviteConfig.getUrl().contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        builder.append("gameId=").append(SdkInfoConfig.gameId);
        try {
            // The title and description are URL-encoded as UTF-8 because they are free text;
            // gameId and lang are appended as they are.
            builder.append("&title=").append(URLEncoder.encode(inviteConfig.getInviteMessage(), "UTF-8"));
            builder.append("&description=").append(URLEncoder.encode(inviteConfig.getDescription(), "UTF-8"));
            builder.append("&lang=").append(inviteConfig.getLang());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
