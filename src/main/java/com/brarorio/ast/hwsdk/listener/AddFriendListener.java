/*
 * Callback that receives the list of invitable friend ids; inviteFriends stores one.
 */
package com.brarorio.ast.hwsdk.listener;

import java.util.List;

public abstract class AddFriendListener {
    public abstract void addFriend(List<String> invitableFriendsIdList);
}
