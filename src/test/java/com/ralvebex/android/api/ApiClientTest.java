package com.ralvebex.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralvebex.android.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * ApiClient against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest
{
    /** Records the one outcome of a request. */
    static class Reply<T extends Results.Result> extends ResponseAware<T>
    {
        T result;
        Map<String, List<String>> fieldErrors;
        int failure;
        boolean done;

        Reply()
        {
            super((Activity) null);
        }

        @Override
        public void onSuccess(T result)
        {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(List<String> errors, Map<String, List<String>> fieldErrors, Map<String, String> messages)
        {
            this.fieldErrors = fieldErrors;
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
            for (int i = 0; i < 1000 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no reply", done);
            return this;
        }
    }

    @Before
    public void setUp()
    {
        TestBackend.reset();
    }

    private static Reply<Results.GenericResultWithErrorsList> signIn(String email, String password)
            throws InterruptedException
    {
        Params.SignInParam param = new Params.SignInParam();
        param.email = email;
        param.password = password;
        Reply<Results.GenericResultWithErrorsList> reply = new Reply<>();
        ApiClient.sendSignIn(param, reply);
        return reply.await();
    }

    @Test
    public void readsAndWritesSucceed() throws Exception
    {
        Reply<Results.DrugsResult> conditions = new Reply<>();
        ApiClient.getConditionsList(conditions);
        assertTrue(conditions.await().result.conditions.size() > 0);

        Reply<Results.GenericResultWithErrorsList> email = new Reply<>();
        ApiClient.checkEmailValidity("someone.new@example.com", email);
        assertEquals("success", email.await().result.status);

        assertEquals("success", signIn("john@example.com", "Password2").result.status);
    }

    @Test
    public void fieldErrorsReachOnError() throws Exception
    {
        Params.SignUpParam param = new Params.SignUpParam();
        param.email = "jane@example.com";
        param.password = "Password9";
        Reply<Results.GenericResultWithErrorsListMap> reply = new Reply<>();
        ApiClient.sendSignUp(param, reply);
        Map<String, List<String>> errors = reply.await().fieldErrors;
        assertNotNull(errors.get("email"));
        assertNotNull(errors.get("user_agreement"));
    }

    @Test
    public void favoritesNeedTheSessionOfASignIn() throws Exception
    {
        Reply<Results.PharmaciesResult> without = new Reply<>();
        ApiClient.getFavoritePharmacies(null, null, without);
        assertEquals(403, without.await().failure);

        signIn("jane@example.com", "Password1");
        Reply<Results.PharmaciesResult> with = new Reply<>();
        ApiClient.getFavoritePharmacies(null, null, with);
        assertEquals("3100003", with.await().result.getPharmacies().get(0).getId());
    }
}
