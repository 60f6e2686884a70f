/*
 * Robolectric tests drive HttpApiClient against a local test backend that is started before each
 * test and stopped after it. One shared handler appends each outcome to a list: a parsed
 * HttpBaseResponse on success, or a Throwable on failure. Each test waits with
 * TestBackend.idleUntil until enough outcomes have arrived, then asserts on them by position. The
 * cases cover the domain check, a reply whose result is not a success, a cached path, and failures
 * from a body that is not JSON and from a stopped server.
 */
package com.zenroro.club.sv.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.config.DomainConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpApiClientTest {

    private Backend backend;
    /**
     * Outcomes are kept in arrival order, so a test that sends two requests reads the second one's
     * outcome at index 1.
     */
    private final List<Object> outcomes = new ArrayList<Object>();

    /**
     * Both callbacks write to the same list, so tests tell success from failure by casting or by
     * checking instanceof Throwable.
     */
    private final ApiResponseHandler handler = new ApiResponseHandler(HttpBaseResponse.class) {
        @Override
        public void onSuccess(HttpBaseResponse response) {
            outcomes.add(response);
        }

        @Override
        public void onFailure(Throwable throwable) {
            outcomes.add(throwable);
        }
    };

    @Before
    public void setUp() {
        // Each test gets its own backend, and its URL is what DomainConfig resolves paths against
        // once the domain check has run.
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void checkDomainAppliesTheParsedHostsOnTheMainLooperThenRunsDone() {
        final List<Looper> doneOn = new ArrayList<Looper>();
        HttpApiClient.checkDomain(new Runnable() {
            @Override
            public void run() {
                doneOn.add(Looper.myLooper());
            }
        });
        // The domain check finishes asynchronously, so the assertions wait until the done Runnable
        // has recorded the looper it ran on.
        TestBackend.idleUntil(() -> !doneOn.isEmpty());

        assertSame(Looper.getMainLooper(), doneOn.get(0));
        // Gift id 7 must resolve to the backend's own URL plus /imgs/images/gift/webp/7.webp,
        // which shows the hosts parsed from the reply were applied to DomainConfig.
        assertEquals(backend.url() + "/imgs/images/gift/webp/7.webp", DomainConfig.getGiftUrl(7));
    }

    @Test
    public void aReplyWithAnotherResultStillReachesOnSuccessWithItsMessage() {
        // No user is signed in here, so the backend answers result -1 with a login message, and
        // the test expects that reply in onSuccess rather than onFailure.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/updatePackages"), new RequestParams(), handler);
        TestBackend.idleUntil(() -> !outcomes.isEmpty());

        HttpBaseResponse response = (HttpBaseResponse) outcomes.get(0);
        assertEquals(-1, response.getResult());
        assertEquals("请先登录", response.getMsg());
        // baseMd5 is filled even when the result is not a success.
        assertNotNull(response.getBaseMd5());
    }

    @Test
    public void aPathWithACachePolicyIsAnsweredFromTheCacheWhileFresh() {
        final List<String> hits = new ArrayList<String>();
        // The route records every request that actually reaches the backend, so a cached answer
        // leaves no entry.
        backend.route("/feed/users/message", request -> {
            hits.add(request.path);
            return Backend.ok("page");
        });
        RequestParams params = new RequestParams();
        params.put("page", "1");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/users/message"), params, handler);
        TestBackend.idleUntil(() -> outcomes.size() == 1);
        // The second call repeats the first exactly, with the same path and the same params
        // object.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/users/message"), params, handler);
        TestBackend.idleUntil(() -> outcomes.size() == 2);

        // Only one hit means the second outcome came from the cache, and the equal baseMd5 values
        // show both outcomes carry the same body.
        assertEquals(1, hits.size());
        assertEquals(((HttpBaseResponse) outcomes.get(0)).getBaseMd5(), ((HttpBaseResponse) outcomes.get(1)).getBaseMd5());
    }

    @Test
    public void aRefusedConnectionAndABodyThatIsNotJsonReachOnFailure() {
        // The route returns raw HTML instead of JSON, which has to end in onFailure.
        backend.route("/html", request -> "<html>busy</html>");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/html"), new RequestParams(), handler);
        TestBackend.idleUntil(() -> outcomes.size() == 1);
        // Stopping the backend before the next post makes that request's connection fail,
        // producing the second failure.
        backend.stop();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/updatePackages"), new RequestParams(), handler);
        TestBackend.idleUntil(() -> outcomes.size() == 2);

        assertTrue(outcomes.get(0) instanceof Throwable);
        assertTrue(outcomes.get(1) instanceof Throwable);
    }
}
