package com.lanrato.h5gamessdk.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

/**
 * Unit tests for the Alipay result parsers and the parameter builder. They use plain maps and need
 * no Robolectric runner.
 */
public class AlipayResultTest {

    @Test
    public void payResultReadsStatusAndResult() {
        PayResult result = new PayResult(Map.of("resultStatus", "9000", "result", "{\"code\":\"10000\"}", "memo", ""));
        assertEquals("9000", result.getResultStatus());
        assertEquals("{\"code\":\"10000\"}", result.getResult());
    }

    @Test
    public void authResultReadsTheResultCode() {
        // Values carry quotes, the form that AuthResult's removeBrackets flag handles.
        Map<String, String> raw = Map.of("resultStatus", "9000", "result", "success=\"true\"&result_code=\"200\"&auth_code=\"A1\"");
        assertEquals("9000", new AuthResult(raw, true).getResultStatus());
        assertEquals("200", new AuthResult(raw, true).getResultCode());
        // Without removeBrackets, the quotes remain part of the code.
        assertEquals("\"200\"", new AuthResult(raw, false).getResultCode());
        // With no result entry, resultCode is null.
        assertNull(new AuthResult(Map.of("resultStatus", "6001"), true).getResultCode());
    }

    @Test
    public void orderParamsSignTypeFollowsRsa2() {
        // Only the flag decides the sign type; the target id does not.
        assertEquals("RSA2", OrderInfoUtil.buildOrderParamMap("t", true).get("sign_type"));
        assertEquals("RSA", OrderInfoUtil.buildOrderParamMap("t", false).get("sign_type"));
    }
}
