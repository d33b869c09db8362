/*
 * Robolectric tests of the Vivo channel against the local YdServer and the test's VivoUnionSDK.
 * Each test records YdCallBack calls as strings, then uses Await to wait for the server requests,
 * logs, toasts or dialogs that background work produces. startGame resets the request log, the
 * yd.* system properties the tests set to shape server replies, the SDK account and Vivo's
 * ydOpenId, so each test starts signed out. The tests cover media channel caching, login and its
 * failures, pay, role reports, exit and the two sign functions.
 */
package com.bravitor.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.bravitor.Await;
import com.bravitor.common.listener.YdCallBack;
import com.bravitor.common.net.SignUtils;
import com.bravitor.common.util.PackageUtils;
import com.bravitor.common.util.SharedPreferencesUtil;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.YdServer;

@RunWith(RobolectricTestRunner.class)
public class VivoTest {

    /**
     * Each callback is appended as text such as "login 0 取消登陆", so tests compare the newest entry.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The same singleton in every test, which is why startGame resets its state.
     */
    private final Vivo vivo = Vivo.getInstance();
    private Activity game;

    @Before
    public void startGame() throws Exception {
        YdServer.start();
        // Cleared after start so that only this test's posts are searched.
        YdServer.REQUESTS.clear();
        for (String key : new String[]{"yd.notice", "yd.mediaChannel", "yd.down", "yd.status"}) {
            System.clearProperty(key);
        }
        // A null account makes login come back cancelled, as loginCancelAndLogoutReachTheGame
        // expects.
        VivoUnionSDK.setAccount(null, null);
        // Vivo is one per process: each test starts signed out, as a new process does.
        Field openId = Vivo.class.getDeclaredField("ydOpenId");
        openId.setAccessible(true);
        openId.set(vivo, "");
        // setup runs the Activity through create, start and resume, so Vivo gets a live Activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * For example onInitResult(1, "init success") is stored as "init 1 init success".
     */
    private void init() {
        vivo.init(game, "10001", "yd_open_key_10001", new YdCallBack() {
            @Override
            public void onInitResult(int code, String message) {
                results.add("init " + code + " " + message);
            }

            @Override
            public void onLoginResult(int code, String result) {
                results.add("login " + code + " " + result);
            }

            @Override
            public void onLogout() {
                results.add("logout");
            }
        });
    }

    /**
     * Waits up to Await's 5 seconds for the first post of action, then returns its params.
     */
    private Map<String, String> request(String action) throws InterruptedException {
        Await.until(() -> posted(action) != null);
        return posted(action);
    }

    private Map<String, String> posted(String action) {
        List<Map<String, String>> all = posts(action);
        // null when nothing was posted, which lets a test assert that a request never happened.
        return all.isEmpty() ? null : all.get(0);
    }

    private List<Map<String, String>> posts(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        // Locks REQUESTS while copying the matches, so a post arriving meanwhile cannot disturb
        // the iteration.
        synchronized (YdServer.REQUESTS) {
            for (Map<String, String> params : YdServer.REQUESTS) {
                if (action.equals(params.get("action"))) {
                    found.add(params);
                }
            }
        }
        return found;
    }

    private String login(String userName, String openId) throws InterruptedException {
        VivoUnionSDK.setAccount(userName, openId);
        // before marks the size, so only a callback added by this login ends the wait, not one
        // left from earlier.
        int before = results.size();
        vivo.login(game);
        // The wait ends only on a new entry that is a login result; an init or logout entry does
        // not count.
        Await.until(() -> results.size() > before && results.get(results.size() - 1).startsWith("login"));
        return results.get(results.size() - 1);
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YD")) {
            // Substring match over log lines tagged YD, such as the pay result line.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initFetchesAndCachesTheMediaChannelThenActivates() throws Exception {
        // The server answers ACTION_GET_CHANNEL with this value; nothing is cached yet.
        System.setProperty("yd.mediaChannel", "media-77");
        init();
        // Read straight after init without waiting, so init reports success before its requests
        // complete.
        assertEquals("init 1 init success", results.get(0));
        request("ACTION_DEVICE_ACTIVE");
        assertEquals("10001", request("ACTION_GET_CHANNEL").get("appID"));
        // The fetched channel is kept under media_channel and also returned by getVivoChannelAdid.
        assertEquals("media-77", SharedPreferencesUtil.getStringValue("media_channel"));
        assertEquals("media-77", vivo.getVivoChannelAdid());
    }

    @Test
    public void initUsesTheCachedMediaChannelWithoutAsking() throws Exception {
        SharedPreferencesUtil.setStringValue("media_channel", "cached-5");
        init();
        request("ACTION_DEVICE_ACTIVE");
        assertEquals(null, posted("ACTION_GET_CHANNEL"));
        assertEquals("cached-5", vivo.getVivoChannelAdid());
    }

    @Test
    public void loginReportsAndAnswersTheServersUserThenShowsTheNotice() throws Exception {
        System.setProperty("yd.notice", "今晚停服维护");
        init();
        // The name holds a space and Chinese characters, which must reach the game unchanged after
        // the round trip to the server.
        String result = login("玩家 一", "oid-1");
        assertTrue(result.startsWith("login 1 "));
        // substring(8) drops the "login 1 " prefix, leaving the user JSON.
        JSONObject user = new JSONObject(result.substring(8));
        // uid yd-oid-1 comes from the server's reply, not from the SDK account, so the game
        // receives the server's user.
        assertEquals("yd-oid-1", user.getString("uid"));
        assertEquals("玩家 一", user.getString("key"));
        assertEquals("oid-1", user.getString("openId"));
        assertEquals("vivo", user.getString("channelId"));
        // The notice dialog follows the login answer asynchronously, so the test waits for it.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("今晚停服维护", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void loginCancelAndLogoutReachTheGame() throws Exception {
        init();
        // A null account cancels the login, which reaches the game as code 0.
        assertEquals("login 0 取消登陆", login(null, null));
        // An SDK-side logout must be forwarded to the game's onLogout.
        VivoUnionSDK.logout();
        assertEquals("logout", results.get(results.size() - 1));
    }

    @Test
    public void loginServerRefusalOrFailureFailsTheLogin() throws Exception {
        init();
        // A 403 status from the server fails the login with the same message as the unreachable
        // server below.
        System.setProperty("yd.status", "403");
        assertEquals("login 0 登陆失败", login("玩家", "oid-2"));
        System.setProperty("yd.down", "true");
        assertEquals("login 0 登陆失败", login("玩家", "oid-2"));
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // startsWith, because the toast text goes on after the code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录异常. 错误码: 500"));
    }

    @Test
    public void payNeedsLoginThenOrdersSignsAndPaysUnpaid() throws Exception {
        init();
        // Before any login, pay only toasts and sends no order request.
        vivo.pay(game, "10001", "yd_open_key_10001", "cp-9", "金币", "u", "p-1", 600, "", "http://127.0.0.1:18960/notify");
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(null, posted("ACTION_GET_ORDER"));

        // Reporting enterServer first gives pay the zone and role it puts into the order.
        vivo.report(game, "{\"type\":\"enterServer\",\"gender\":\"男\",\"zoneid\":3,\"zonename\":\"三区\","
                + "\"roleid\":\"r-8\",\"rolename\":\"阿飞\",\"rolelevel\":10,\"vip\":1,\"power\":999}");
        login("玩家", "oid-3");
        vivo.pay(game, "10001", "yd_open_key_10001", "cp-9", "金币", "u", "p-1", 600, "", "http://127.0.0.1:18960/notify");
        // The order's json parameter carries zoneId 3 and roleId r-8 from the earlier report.
        JSONObject order = new JSONObject(request("ACTION_GET_ORDER").get("json"));
        assertEquals(3, order.getInt("zoneId"));
        assertEquals("r-8", order.getString("roleId"));
        JSONObject signData = new JSONObject(request("ACTION_GET_SIGN").get("signData"));
        // totalFee 600 reaches the sign request as the string "600".
        assertEquals("600", signData.getString("orderAmount"));
        assertEquals("1", signData.getString("extInfo"));
        // The SDK answers unpaid; the logged cpOrderNumber must equal the one in signData, tying
        // the payment to the signed order.
        Await.until(() -> logged("vivo pay result(" + VivoUnionSDK.PAY_UNPAID + " - "));
        assertTrue(logged("cpOrderNumber=" + signData.getString("cpOrderNumber") + ", orderAmount=600, paid=false"));
    }

    @Test
    public void reportPostsRolesWithTheirActionAndGenderMappings() throws Exception {
        // Each case is type, gender, expected actionType and expected gender: createRole or 2
        // gives 1, levelUp or 3 gives 2, enterServer or 1 gives 0; 女 gives 2, 男 gives 1, anything
        // else 0. logout has no expectations because it is stored but not posted.
        String[][] cases = {{"createRole", "女", "1", "2"}, {"2", "女", "1", "2"}, {"levelUp", "男", "2", "1"},
                {"3", "男", "2", "1"}, {"enterServer", "?", "0", "0"}, {"1", "?", "0", "0"}, {"logout", "男"}};
        for (String[] c : cases) {
            vivo.report(game, "{\"type\":\"" + c[0] + "\",\"gender\":\"" + c[1] + "\",\"zoneid\":1,"
                    + "\"zonename\":\"一区\",\"roleid\":\"r\",\"rolename\":\"阿飞\",\"rolelevel\":1,\"vip\":0,\"power\":5}");
        }
        // role_info holds the report text, here the last, logout one.
        assertTrue(SharedPreferencesUtil.getStringValue("role_info").contains("logout"));
        List<String> posted = new ArrayList<>();
        // Six posts for seven reports, since logout is not posted.
        Await.until(() -> posts("ACTION_CREATE_ROLE").size() == 6);
        // The extra wait gives a stray seventh post time to arrive, so it would show in the
        // comparison below.
        Thread.sleep(200);
        for (Map<String, String> params : posts("ACTION_CREATE_ROLE")) {
            posted.add(params.get("actionType") + "/" + params.get("gender") + "/" + params.get("zoneName"));
        }
        // Posts may arrive in any order, hence the sort before comparing.
        Collections.sort(posted);
        assertEquals("[0/0/一区, 0/0/一区, 1/2/一区, 1/2/一区, 2/1/一区, 2/1/一区]", posted.toString());
    }

    @Test
    public void exitConfirmKillsTheProcessAndCancelDoesNot() {
        vivo.exit(game);
        // Negative closes the dialog and the process lives on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the click posted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        vivo.exit(game);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Positive on a second dialog must kill the process, as ShadowProcess records.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void channelInfoIsTheConfiguredChannel() {
        // The same "vivo" that the login test finds as channelId in the user JSON.
        assertEquals("vivo", vivo.getChannelInfo(game));
    }

    @Test
    public void signsCoverTheirInputsInOrder() {
        // md5("appcontentextkey") and md5("a=1&b=2&c=3key")
        assertEquals("7ba8fe68f9fee15b5f16689913a93eb6", SignUtils.getSign("app", "content", "ext", "key"));
        // A reverse-order TreeMap iterates c, b, a; mapToString must still sort them to a, b, c.
        Map<String, Object> params = new TreeMap<>(Collections.reverseOrder());
        params.put("a", 1);
        params.put("c", 3);
        params.put("b", 2);
        assertEquals("a=1&b=2&c=3", PackageUtils.mapToString(params));
        // getSign16 keeps 16 of the 32 hex digits of the hash over the sorted text plus key.
        assertEquals("7dafcbfdb826210b", SignUtils.getSign16(PackageUtils.mapToString(params), "key"));
    }
}
