/*
 * Registers two listeners on the ExceptionHandler instance, the first throwing and the second
 * recording what it receives, then reports one exception. The second listener must still get the
 * same tip and the same exception object. So a failing listener must neither stop later listeners
 * nor let its exception escape uncaughtException.
 */
package com.torsadex.scwsl.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.torsadex.kinggon.online.mall.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ExceptionHandler hands each exception to its listeners, even after one of them fails. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

    @Test
    public void exceptionReachesListenersPastAFailingOne() {
        TestSupport.startedApplication();
        Object[] received = new Object[2];
        ExceptionHandler handler = ExceptionHandler.getInstance();
        handler.registerExceptionListener((tip, t) -> {
            throw new IllegalStateException("listener failed");
        });
        handler.registerExceptionListener((tip, t) -> {
            received[0] = tip;
            received[1] = t;
        });
        Exception exception = new RuntimeException("business");

        // Any exception escaping this call fails the test before its assertions run.
        handler.uncaughtException("saving order", exception);

        assertEquals("saving order", received[0]);
        assertSame(exception, received[1]);
    }
}
