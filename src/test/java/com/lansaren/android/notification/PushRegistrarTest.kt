/*
 * Checks that the Firebase instance-id token reaches the signed-in account on ApiServer and is
 * remembered locally by UserRepository. This is tested through InstanceIdService's refresh event,
 * through MainActivity starting and through PushRegistrar directly. setUp deletes the instance id
 * so that each test starts with a new token. settle waits a fixed time where a test expects no
 * request.
 */
package com.lansaren.android.notification

import android.content.Intent
import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.lansaren.android.TestSupport
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.service.InstanceIdService
import com.lansaren.android.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushRegistrarTest {

    private val repository = UserRepository(RuntimeEnvironment.getApplication())
    private val instanceId = FirebaseInstanceId.getInstance()

    @Before
    fun setUp() {
        TestSupport.startServer()
        instanceId.deleteInstanceId()
    }

    private fun refreshToken() {
        // Starts the service with the instance-id event action, the intent that signals a changed
        // token.
        Robolectric.buildService(InstanceIdService::class.java, Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT))
            .create().startCommand(0, 1)
    }

    /** Gives a request that should not be made the time to arrive. */
    private fun settle() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun refreshedTokenIsRegisteredOnceSignedIn() {
        refreshToken()
        settle()
        // With no stored auth token, a refresh neither sends the token nor stores it.
        assertNull(repository.getFcmRegistrationId())

        val account = TestSupport.signIn()
        refreshToken()
        TestSupport.awaitUntil { repository.getFcmRegistrationId() == instanceId.token }
        assertEquals(instanceId.token, account.pushToken)
    }

    @Test
    fun mainScreenRegistersTheTokenOnStart() {
        val account = TestSupport.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.awaitUntil { account.pushToken == instanceId.token }
        main.pause().stop().destroy()
    }

    @Test
    fun unchangedTokenIsNotSentAgain() {
        val account = TestSupport.signIn()
        PushRegistrar(repository).register()
        TestSupport.awaitUntil { repository.getFcmRegistrationId() == instanceId.token }

        // The server copy is cleared while the local id still matches. register must skip the
        // request, so the server copy stays null.
        account.pushToken = null
        PushRegistrar(repository).register()
        settle()
        assertNull(account.pushToken)

        // A new instance id makes the token differ from the stored one, so register sends it
        // again.
        instanceId.deleteInstanceId()
        PushRegistrar(repository).register()
        TestSupport.awaitUntil { account.pushToken == instanceId.token }
    }

    @Test
    fun unregisterForgetsTheToken() {
        TestSupport.signIn()
        PushRegistrar(repository).register()
        val token = instanceId.token
        TestSupport.awaitUntil { repository.getFcmRegistrationId() == token }

        PushRegistrar(repository).unregister()
        assertNull(repository.getFcmRegistrationId())
        // unregister clears the stored id at once. The test then waits until the instance reports
        // a different token.
        TestSupport.awaitUntil { instanceId.token != token }
    }
}
