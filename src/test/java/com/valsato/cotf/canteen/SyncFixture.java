package com.valsato.cotf.canteen;

import com.valsato.cotf.canteen.base.Constants;

import org.junit.rules.ExternalResource;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;


/**
 * The canteen server on loopback (ROOT_URL points at it) answering each sync path with a small
 * envelope that a test may replace, and the Rx computation scheduler swapped for a TestScheduler.
 */
final class SyncFixture extends ExternalResource {

    static final String RULE = "{\"periodList\":[{\"type\":2,\"typeDesc\":\"Lunch\",\"startTime\":\"00:00:00\","
            + "\"endTime\":\"23:59:59\",\"price\":12.0,\"canOut\":1}],\"subsidyList\":[],\"semesterList\":[]}";

    final MockWebServer server = new MockWebServer();
    final TestScheduler clock = new TestScheduler();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Function<RecordedRequest, MockResponse>> answers = new ConcurrentHashMap<>();
    private String rootUrl;

    SyncFixture() {
        json("sync/download/account", "{\"code\":200,\"message\":\"ok\",\"data\":{\"systemTime\":1700000000000,\"accountList\":"
                + "[{\"id\":\"s1\",\"userId\":\"u-sync-1\",\"userName\":\"Sync One\",\"roleType\":1,\"balance\":40.5,\"status\":1}]}}");
        json("sync/download/card", "{\"code\":200,\"message\":\"ok\",\"result\":{\"systemTime\":1700000000000,\"cardList\":"
                + "[{\"id\":\"c-sync-1\",\"cardNo\":\"77001\",\"userId\":\"u-sync-1\",\"status\":1}]}}");
        json("sync/download/config", "{\"code\":200,\"message\":\"ok\",\"result\":" + RULE + "}");
        json("sync/download/device", "{\"code\":200,\"message\":\"ok\",\"result\":{\"deviceName\":\"T1\",\"saveTime\":12,\"deviceVersion\":\"13.03\"}}");
        json("sync/upload/fundflow", "{\"code\":200,\"message\":\"ok\",\"result\":1}");
        json("sync/upload/device/fundflow", "{\"code\":200,\"message\":\"ok\",\"result\":1}");
        json("sync/upload/device", "{\"code\":200,\"message\":\"ok\"}");
    }

    void json(String path, String body) {
        answer(path, r -> new MockResponse().setBody(body));
    }

    void answer(String path, Function<RecordedRequest, MockResponse> answer) {
        answers.put(path, answer);
    }

    @Override
    protected void before() throws Throwable {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                Function<RecordedRequest, MockResponse> answer = answers.get(path(request));
                return answer == null ? new MockResponse().setResponseCode(404) : answer.apply(request);
            }
        });
        server.start();
        rootUrl = Constants.Server_Param.ROOT_URL;
        Constants.Server_Param.ROOT_URL = server.url("/canteen-ws/").toString();
    }

    @Override
    protected void after() {
        Constants.Server_Param.ROOT_URL = rootUrl;
        RxJavaPlugins.reset();
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    static String path(RecordedRequest request) {
        return request.getPath().replaceFirst("^/canteen-ws/", "").replaceFirst("\\?.*", "");
    }

    List<RecordedRequest> requests(String path) {
        return requests.stream().filter(r -> path(r).equals(path)).collect(Collectors.toList());
    }

    RecordedRequest last(String path) {
        List<RecordedRequest> list = requests(path);
        return list.get(list.size() - 1);
    }

    /** Waits until count requests reached path. */
    void awaitRequests(String path, int count) {
        until(path + " requested " + count + " times", () -> requests(path).size() >= count);
    }

    /** Lets the main looper and due Rx timers run, for up to 10 s, until the condition holds. */
    void until(String what, BooleanSupplier condition) {
        AndroidHost.until(what, 10_000, () -> {
            clock.triggerActions();
            return condition.getAsBoolean();
        });
    }

    /**
     * Like until, moving the Rx clock on by step each round: the app's timers subscribe on the io
     * thread, so one jump made right after launch may come before a timer is even set.
     */
    void advanceUntil(String what, long step, TimeUnit unit, BooleanSupplier condition) {
        until(what, () -> {
            clock.advanceTimeBy(step, unit);
            return condition.getAsBoolean();
        });
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }


    static String form(RecordedRequest request, String field) {
        try {
            for (String pair : request.getBody().clone().readUtf8().split("&")) {
                String[] kv = pair.split("=", 2);
                if (URLDecoder.decode(kv[0], "UTF-8").equals(field)) {
                    return URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }
}
