/*
 * Tests ApiClient calls and response parsing. Reply turns the asynchronous onSuccess and onFailure
 * callbacks into a value the test can wait on. Its await loop alternates short sleeps with running
 * the main looper until one callback has fired.
 */
package com.ralvebex.android.api;

import static com.ralvebex.android.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvebex.android.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ApiClient against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest
{
    /** Records the one outcome of a request. */
    static class Reply<T extends Results.Result> extends ResponseAware<T>
    {
        /**
         * These fields stay null, 0 and false until a callback sets them. done is set by both
         * callbacks.
         */
        T result;
        int failure;
        boolean done;

        Reply()
        {
            // No Activity is passed, since these tests run none.
            super((Activity) null);
        }

        @Override
        public void onSuccess(T result)
        {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int status, String message)
        {
            failure = status;
            done = true;
        }

        Reply<T> await() throws InterruptedException
        {
            // Up to 1000 rounds of 10 ms, about ten seconds. Each round also runs the tasks queued
            // on the main looper, so a callback posted there can fire.
            for (int i = 0; i < 1000 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Fails the test if neither callback arrived within the allowed rounds.
            assertTrue("no reply", done);
            return this;
        }
    }

    @Before
    public void setUp()
    {
        TestBackend.reset();
    }

    @Test
    public void favoritesNeedTheSessionOfASignIn() throws Exception
    {
        Reply<Results.PharmaciesResult> without = new Reply<>();
        ApiClient.getFavoritePharmacies(null, null, without);
        // Without a session, the favorites call reaches onFailure with status 403.
        assertEquals(403, without.await().failure);

        // After a sign-in through AppTestSupport, the same call succeeds.
        signIn("jane@example.com", "Password1");
        Reply<Results.PharmaciesResult> with = new Reply<>();
        ApiClient.getFavoritePharmacies(null, null, with);
        assertEquals("3100003", with.await().result.getPharmacies().get(0).getId());
    }

    @Test
    public void aPharmacyPriceWithoutItsRequirementGetsTheFallbackLabel() throws Exception
    {
        // The JSON has only a price, so the fields that the label depends on stay unset and the
        // fallback text is used.
        Results.DrugPharmacyResult pharmacy = new ObjectMapper().readValue("{\"price\":12.5}", Results.DrugPharmacyResult.class);
        assertEquals("With RalveBex Card", pharmacy.getPriceDetailText(RuntimeEnvironment.getApplication()));
    }
}
