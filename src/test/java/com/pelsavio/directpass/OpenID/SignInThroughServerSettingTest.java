package com.pelsavio.directpass.OpenID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.auth0.android.jwt.JWT;
import com.pelsavio.directpass.properties.EnvProperty;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/** OIDC sign-in as OIDAuthManager and OIDAuthHelper configure AppAuth, with the server setting pointing at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInThroughServerSettingTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.shared();
        EnvProperty.SERVER_OVERRIDE = server.baseUrl();
    }

    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void userSignsInAndTheAppGetsTokensIssuedToItsClient() throws Exception {
        server.createAccount("oidc.user@mail.example", "Secret-1");
        AtomicReference<Object> configuration = new AtomicReference<>();
        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(EnvProperty.url(OIDConstant.AUTH_ENDPOINT_URI)),
                (c, ex) -> configuration.set(c != null ? c : ex), EnvProperty.CONNECTIONS);
        Object fetched = await(configuration);
        if (!(fetched instanceof AuthorizationServiceConfiguration)) {
            fail("discovery failed: " + fetched);
        }
        AuthorizationRequest request = new AuthorizationRequest.Builder((AuthorizationServiceConfiguration) fetched,
                OIDConstant.CLIENT_ID, OIDConstant.RESPONSE_TYPE, Uri.parse(OIDConstant.REDIRECT_URI))
                .setScope(OIDConstant.SCOPE).build();

        // the browser step: the user signs in on the provider's page, which redirects to the app
        String redirect = server.signIn(request.toUri().toString(), "oidc.user@mail.example", "Secret-1");
        AuthorizationResponse response = new AuthorizationResponse.Builder(request).fromUri(Uri.parse(redirect)).build();

        AuthorizationService service = new AuthorizationService(RuntimeEnvironment.getApplication(),
                new AppAuthConfiguration.Builder().setConnectionBuilder(EnvProperty.CONNECTIONS).build());
        AtomicReference<Object> tokens = new AtomicReference<>();
        service.performTokenRequest(response.createTokenExchangeRequest(), (t, ex) -> tokens.set(t != null ? t : ex));
        Object result = await(tokens);
        if (!(result instanceof TokenResponse)) {
            fail("token request failed (the ID token is validated here): " + result);
        }
        JWT access = new JWT(((TokenResponse) result).accessToken);
        assertEquals(OIDConstant.CLIENT_ID, access.getClaim("azp").asString());
        assertEquals("oidc.user@mail.example", access.getClaim("email").asString());
        assertTrue(access.getExpiresAt().getTime() > System.currentTimeMillis());
    }

    @Test
    public void namedHostsStayHttpsOnlyWhenTheSettingPointsElsewhere() throws Exception {
        try {
            EnvProperty.CONNECTIONS.openConnection(Uri.parse("http://login.example/auth/realms/Consumer/"));
            fail("plain http to a named host was allowed");
        } catch (IllegalArgumentException expected) {
            // AppAuth's own rule for every host but the setting's address
        }
        EnvProperty.CONNECTIONS.openConnection(Uri.parse(EnvProperty.url(OIDConstant.AUTH_ENDPOINT_URI))).disconnect();
    }
}
