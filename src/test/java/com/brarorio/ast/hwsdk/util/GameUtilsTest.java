/*
 * Checks the saved-account history that GameUtils keeps. Saving the same user id again keeps one
 * entry, now first and holding the newer token. getGuests returns only the entries whose first
 * constructor argument is 0. removeByUsername and removeGuest each drop entries while leaving the
 * others in place.
 */
package com.brarorio.ast.hwsdk.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brarorio.ast.hwsdk.pojo.GameAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {

    @Test
    public void savedAccountsReadBackNewestFirstOncePerUser() {
        Context context = RuntimeEnvironment.getApplication();
        GameUtils.saveAccountInfo(context, new GameAccount(0, "1", "1", null, "t1"));
        GameUtils.saveAccountInfo(context, new GameAccount(1, "2", "2", "", "t2"));
        // User "1" is saved again with token "t3". History must still hold two users, with "1"
        // moved ahead of "2" and carrying "t3".
        GameUtils.saveAccountInfo(context, new GameAccount(0, "1", "1", null, "t3"));

        List<GameAccount> history = GameUtils.getHistoryUserList(context);
        assertEquals(2, history.size());
        assertEquals("1", history.get(0).getUserId());
        assertEquals("t3", history.get(0).getToken());
        assertEquals("2", history.get(1).getUserId());

        List<GameAccount> guests = GameUtils.getGuests(context);
        assertEquals(1, guests.size());
        assertEquals("1", guests.get(0).getUserId());

        GameUtils.removeByUsername(context, "1");
        assertEquals("2", GameUtils.getHistoryUserList(context).get(0).getUserId());
        assertEquals(1, GameUtils.getHistoryUserList(context).size());

        GameUtils.saveAccountInfo(context, new GameAccount(0, "3", "游客", null, "t4"));
        // User "3" was saved with 0 and is removed, leaving only "2".
        GameUtils.removeGuest(context);
        assertEquals(1, GameUtils.getHistoryUserList(context).size());
        assertEquals("2", GameUtils.getHistoryUserList(context).get(0).getUserId());
    }
}
