/*
 * Tests the layers beneath the pages. AccountManager stores accounts in BillingConfiguration
 * preferences and in an AES file on external storage. Legacy numeric account types are mapped to
 * type names. HttpApp signs a session, sends it and reports success or an error. BillingActivity
 * keeps a page stack and uses a cached locale. PinyinComparator orders contacts. Most tests build
 * their own game with TestSupport.game(); the page test uses LoginTest.start, and the HTTP test
 * points DataCache's register host at a local HttpServer.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountFile;
import com.cyrorel.data.AccountList;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.session.RegisterCommonSession;
import com.cyrorel.session.data.ReceiveData;
import com.cyrorel.util.AesUtil;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.PinyinComparator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void savedAccountsComeBackFromPreferencesAndFromTheSdcardFile() throws Exception {
        Activity game = TestSupport.game();
        AccountManager.initAccountManager(game);
        // The account helper below gives each account the password name + "-pw".
        Account first = account("alice", "type.common");
        Account second = account("bob", "type.mobile");
        AccountManager.setAccount(first);
        AccountManager.setAccount(second);
        AccountManager.removeAccount(first);
        // carol is saved with an empty type; after the reload it reads as type.common.
        AccountManager.setAccount(account("carol", ""));
        // The current account is cleared and then set, so the reload has to restore bob from
        // storage and not from memory.
        AccountManager.clearCurrentAccount();
        AccountManager.setCurrentAccount(second);

        AccountManager.initAccountManager(game);
        // The most recently saved account comes first: carol was saved after bob, and alice was
        // removed before the reload.
        assertEquals("[carol, bob]", names(AccountManager.getAccountList()));
        assertEquals("type.common", AccountManager.getAccountList().getAll().get(0).getType());
        assertEquals("bob", AccountManager.getCurrentAccount().getAccount());

        // With the preferences empty, the AES file on the sdcard fills them again.
        new BillingConfiguration(game).setAccount("");
        AccountManager.initAccountManager(game);
        assertEquals("[carol, bob]", names(AccountManager.getAccountList()));
        // Loading from the file also writes the account list back into the preferences.
        assertFalse(new BillingConfiguration(game).getAccount().isEmpty());
        File file = new File(Environment.getExternalStorageDirectory(),
                AccountFile.SNAIL_GAME + "/" + AccountFile.SYSTEM + "/" + AccountFile.ACCOUNT);
        String saved = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file holds ciphertext: the plain name appears only after AesUtil.decrypt.
        assertFalse(saved.contains("carol"));
        assertTrue(AesUtil.decrypt(saved).contains("carol"));
    }

    @Test
    public void legacyNumericTypesComeBackAsTheirNames() throws Exception {
        Activity game = TestSupport.game();
        AccountList list = new AccountList();
        // Each numeric type is saved as a name "u" + type in this order, so the result lines up
        // with the order of the names below.
        String[] legacy = {"0", "1", "2", "10", "11", "12"};
        for (String type : legacy) {
            list.add(account("u" + type, type));
        }
        // Encrypted exactly as the manager stores its list, so initAccountManager reads these
        // entries as saved data.
        new BillingConfiguration(game).setAccount(AesUtil.encrypt(list.toString()));
        new BillingConfiguration(game).setCurrentAccount(AesUtil.encrypt(account("x", "10").toString()));
        AccountManager.initAccountManager(game);
        StringBuilder types = new StringBuilder();
        for (Account item : AccountManager.getAccountList().getAll()) {
            types.append(item.getType()).append(' ');
        }
        // 0, 1, 2, 10, 11 and 12 come back, in that order, as the type names in this string.
        assertEquals("type.common type.random type.mobile type.facebook type.google type.amazon ",
                types.toString());
        // The current account is mapped the same way: "10" becomes type.facebook.
        assertEquals("type.facebook", AccountManager.getCurrentAccount().getType());
    }

    @Test
    public void aSessionIsSignedAndItsAnswerReachesTheListenerOnTheMainLooper() throws Exception {
        Activity game = TestSupport.game();
        AtomicReference<String> body = new AtomicReference<String>();
        // Port 0 lets the system pick a free port, which is read back below to build the
        // addresses.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ws/register.do", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            // Status 500 with length -1 sends no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/cut", exchange -> {
            // Length 0 makes the response chunked; the handler writes one byte and then throws, so
            // the connection ends in the middle of the body.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write('{');
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        server.start();
        try {
            DataCache cache = DataCache.getInstance();
            cache.isSandbox = true;
            cache.importParams = new ImportParams();
            cache.hostParams = new HostParams();
            // RegisterCommonSession builds its address from hostRegister, which points it at the
            // local server.
            cache.hostParams.hostRegister = "127.0.0.1:" + server.getAddress().getPort();
            RegisterCommonSession session = new RegisterCommonSession("name", "pw", "36");
            // the session's https address, sent to this plain-HTTP server
            session.setAddress(session.getAddress().replace("https://", "http://"));

            AtomicReference<HttpResult> result = new AtomicReference<HttpResult>();
            HttpApp app = new HttpApp(game);
            app.setOnHttpResultListener(r -> {
                // Fails if the result is delivered on any thread other than the main looper.
                assertEquals(android.os.Looper.getMainLooper(), android.os.Looper.myLooper());
                result.set(r);
            });
            app.request(session);
            // The request runs off the main thread, so the test waits for the listener to run.
            TestSupport.await(() -> result.get() != null);
            assertTrue(result.get().isSuccess());
            assertEquals("{\"code\":1}", session.getResponseData());

            BillingSecurity security = BillingSecurity.securitySandbox2;
            // Rebuilds the expected signature: access id, password and type, then the session's
            // field values in the order it signs them, then the seed, all hashed with MD5.
            StringBuilder signed = new StringBuilder(security.accessId + security.accessPasswd + security.accessType);
            signed.append("name").append("pw").append("user@mail.example").append("36").append("0").append("0")
                    .append("0.0.0.0").append("7").append("0").append("JSON:{\"returnType\":\"json\",\"regFromType\":\"SJ\"}")
                    .append(security.seed);
            // The body starts with accessId and ends with the signature; the fields between them
            // are not checked.
            assertTrue(body.get().startsWith("accessId=" + security.accessId + "&"));
            assertTrue(body.get().endsWith("&sVerifyStr=" + BillingEncode.MD5(signed.toString())));

            com.cyrorel.net.HttpSession broken = new com.cyrorel.net.HttpSession();
            broken.setAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/broken");
            result.set(null);
            app.request(broken);
            TestSupport.await(() -> result.get() != null);
            // A non-2xx status gives RESPONSE_ERROR, with the status code in extra[0].
            assertEquals(HttpResult.HttpError.RESPONSE_ERROR, result.get().getHttpError());
            assertEquals(500, result.get().getExtra()[0]);

            // an answer cut off before its end is a failure, not a success without data
            broken.setAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/cut");
            result.set(null);
            app.request(broken);
            TestSupport.await(() -> result.get() != null);
            // A body cut off partway gives the plain ERROR result.
            assertEquals(HttpResult.HttpError.ERROR, result.get().getHttpError());
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails;
            // 0 means no delay.
            server.stop(0);
        }
    }

    @Test
    public void billingActivityStepsThroughTheSdkPagesInTheCachedLocale() throws Exception {
        LoginTest.start(BillingVersion.SNAIL, null);
        // The cached locale is applied to the activity's configuration when the page opens.
        DataCache.getInstance().locale = Locale.ENGLISH;
        BillingActivity.startPage(com.cyrorel.page.LoginMainPage.class);
        BillingActivity activity = TestSupport.opened(LoginTest.game);
        assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().locale);
        // The main page's login button opens the login page, which has the account input.
        LoginTest.click(activity, "cyrorel_login_main_button_login");
        assertNotNull(LoginTest.view(activity, "cyrorel_login_input_account"));
        // Back returns to the main page and removes the login page's views.
        activity.onBackPressed();
        assertNotNull(LoginTest.view(activity, "cyrorel_login_main_button_login"));
        assertNull(LoginTest.view(activity, "cyrorel_login_input_account"));
        // Reset because DataCache is shared and later tests expect the default locale.
        DataCache.getInstance().locale = null;
    }

    @Test
    public void contactsSortByLetterAndTheOthersKeepTheirOrderAtTheEnd() {
        List<ReceiveData> contacts = new ArrayList<ReceiveData>();
        for (String name : new String[] {"Bob", "1 Ann", "Amy", "2 Cy"}) {
            ReceiveData contact = new ReceiveData();
            contact.setName(name);
            // Names that start with a letter sort under that letter; the others get "#".
            contact.setSortLetters(Character.isLetter(name.charAt(0)) ? name.substring(0, 1) : "#");
            contacts.add(contact);
        }
        Collections.sort(contacts, new PinyinComparator());
        StringBuilder names = new StringBuilder();
        for (ReceiveData contact : contacts) {
            names.append(contact.getName()).append(';');
        }
        // Letter groups come first, in order; the "#" entries come after all of them, here in the
        // order they were given.
        assertEquals("Amy;Bob;1 Ann;2 Cy;", names.toString());
    }

    private static Account account(String name, String type) {
        Account account = new Account();
        account.setAccount(name);
        account.setPwd(name + "-pw");
        account.setType(type);
        return account;
    }

    private static String names(AccountList list) {
        StringBuilder sb = new StringBuilder("[");
        for (Account item : list.getAll()) {
            // A separator is added only once the buffer is longer than "[", so a list of carol and
            // bob prints as "[carol, bob]".
            sb.append(sb.length() > 1 ? ", " : "").append(item.getAccount());
        }
        return sb.append("]").toString();
    }
}
