package com.valsato.cotf.canteen;

import com.valsato.cotf.canteen.base.BaseParam;
import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.HelpResponseAccount;
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.dao.AccountDao;
import com.valsato.cotf.canteen.viewmodel.AccountViewModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountUploadTest {

    private static final String UPLOAD = "sync/upload/fundflow";

    @Rule
    public final SyncFixture net = new SyncFixture();

    private final List<HelpResponseAccount> responses = new CopyOnWriteArrayList<>();
    private AccountDao accounts;
    private AccountViewModel model;

    @Before
    public void setUp() {
        BaseApplication.getInstance().setNetConnect(true);
        accounts = BaseApplication.getInstance().getAppDatabase().accountDao();
        model = new AccountViewModel();
        model.getResponseAccountLiveData().observeForever(responses::add);
    }

    @Test
    public void deletesOnlyTheAccountsItSentAndOnlyOnCode200() throws Exception {
        store("a-up-1");
        store("a-up-2");
        net.json(UPLOAD, "{\"code\":500,\"message\":\"busy\"}");
        model.postLocalAccount(upload());
        net.until("refused upload answered", () -> responses.size() == 1);
        assertEquals(500, responses.get(0).code);
        assertEquals(2, stored().size());

        net.answer(UPLOAD, request -> {
            accounts.insertAccount(account("a-up-3"));
            return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"result\":[\"a-up-3\"]}");
        });
        model.postLocalAccount(upload());
        net.until("accepted upload answered", () -> responses.size() == 2);
        assertEquals(200, responses.get(1).code);
        assertEquals(2, responses.get(1).shopAccounts.size());
        assertEquals(Arrays.asList("a-up-3"), stored());
        String sent = SyncFixture.form(net.last(UPLOAD), "paramsStr");
        assertTrue(sent, sent.contains("a-up-1") && sent.contains("a-up-2"));
        assertFalse(sent.contains("a-up-3"));
        assertEquals("123", SyncFixture.form(net.last(UPLOAD), "sign"));
    }

    @Test
    public void failedUploadIsRetriedTwiceThenAgainAfterAMinute() throws Exception {
        store("a-retry-1");
        net.answer(UPLOAD, request -> new MockResponse().setResponseCode(503));
        model.postLocalAccount(upload());
        net.until("failure published", () -> !responses.isEmpty());
        HelpResponseAccount failure = responses.get(0);
        assertEquals(10001, failure.code);
        assertEquals(503, failure.exception.getCode());
        assertEquals(3, net.requests(UPLOAD).size());

        net.json(UPLOAD, "{\"code\":200,\"message\":\"ok\"}");
        long failedAt = net.clock.now(TimeUnit.SECONDS);
        net.advanceUntil("uploaded again", 1, TimeUnit.SECONDS, () -> net.requests(UPLOAD).size() == 4);
        assertTrue(net.clock.now(TimeUnit.SECONDS) - failedAt >= 60);
        net.until("rows deleted", () -> stored().isEmpty());
    }

    private BaseParam upload() {
        Map<String, Object> headers = new HashMap<>();
        headers.put("schoolId", "53083adf8e6a88e440e58cb928a95bf8c58388e3");
        headers.put("sign", "123");
        BaseParam param = new BaseParam(Constants.Server_Param.ROOT_URL + UPLOAD, headers);
        param.setHost(Constants.Server_Param.ROOT_URL);
        param.setDelayTime(0);
        return param;
    }

    private void store(String id) {
        AndroidHost.offMain(() -> {
            accounts.insertAccount(account(id));
            return null;
        });
    }

    private static ShopAccount account(String id) {
        return new ShopAccount(id, "u-sync-1", "77001", "2024-09-02 12:00:00", "", 1725249600000L, 28.5f, 12f, 1, 0);
    }

    private List<String> stored() {
        return AndroidHost.offMain(() -> accounts.loadShopAccount()).stream().map(a -> a.id).collect(Collectors.toList());
    }
}
