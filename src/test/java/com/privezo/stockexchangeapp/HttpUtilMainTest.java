/*
 * Runs HttpUtil.main after logging in, capturing standard output in a UTF-8 buffer, and checks
 * that the printed followed-stock JSON names a stock. System.out is restored in finally so a
 * failure cannot leave later tests printing into the buffer.
 */
package com.privezo.stockexchangeapp;

import com.privezo.stockexchangeapp.util.HttpUtil;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;

/** HttpUtil.main prints the backend's answer for the followed-stock list. */
public class HttpUtilMainTest extends AppTest {

    @Test
    public void printsTheFollowedStockList() throws Exception {
        loginUser();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // UTF-8 both when writing and when reading back, so the Chinese stock name compares equal.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            HttpUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("\"name\":\"浦发银行\""));
    }
}
