/*
 * Sends signed requests to a local IdentityServer whose URL replaces Constants.URL_BASE before
 * each test. setUp builds an AuthBuilder without keeping it, so later calls depend on what its
 * constructor sets up. The test takes a model_config answer, signs a fresh request to ASCII wire
 * text, then posts it again after changing AuthBuilder.PUB_KEY and expects ret code 100001.
 */
package com.lorritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorritor.api.AuthBuilder;
import com.lorritor.module.BaseResponse;
import com.lorritor.util.Constants;
import com.lorritor.util.DeviceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.idserver.IdentityServer;

@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    private IdentityServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new IdentityServer();
        Constants.URL_BASE = server.url();
        new AuthBuilder("order-1", "pk-test", "20240101120000", "s1", null);
    }

    @After
    public void tearDown() {
        // Stops the server after each test so the next setUp can start a fresh one.
        server.stop();
    }

    @Test
    public void signedRequestIsAnsweredWithAPayloadOnlyItsKeysOpen() throws Exception {
        BaseResponse answer = AuthHttpClient.INSTANCE.modelConfig(context, "{\"body\":{\"model\":\"m\",\"level\":\"11\"}}");
        assertTrue(answer.isSuccess());
        // The answer's JSON must hold score 45.0, compared with zero tolerance.
        assertEquals(45.0, new JSONObject(answer.toJson()).getDouble("score"), 0);

        ApiRequest request = DeviceUtil.INSTANCE.createRequest(context, "{\"body\":{\"level\":\"12\"}}", "F20181203", "model_config");
        String wire = RequestSigner.sign(request);
        // The signed form must be non-empty and made only of ASCII characters.
        assertTrue(wire.matches("\\p{ASCII}+"));
        // the same request signed with a key that is not the header's is refused
        AuthBuilder.PUB_KEY = "another-key";
        BaseResponse refused = AuthHttpClient.INSTANCE.post(request);
        assertFalse(refused.isSuccess());
        assertEquals("100001", refused.getRet_code());
    }
}
