package com.vallaro;

import android.app.Activity;
import android.webkit.WebView;

import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.HistoryFragment;
import com.vallaro.fragment.PaymentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying online in the payment page. Robolectric's WebView runs no script, so the test makes the page's
 * calls itself: its request to the server and its call on the app's JSInterface bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PaymentTest {

    /** A guest's order paid by card online: the checkout opens the server's payment page for the order. */
    static ShadowWebView payOnline(final Activity a) throws Exception {
        Shopper.addPizza(a);
        Shopper.checkout(a);
        Shopper.contact(a, "Anna", "+79161112233", "anna@example.com");
        a.findViewById(R.id.cardOnlineRadioButton).performClick();
        a.findViewById(R.id.confirm_order).performClick();
        AppHarness.waitFor(() -> Shopper.frag(a, R.id.content_frame) instanceof PaymentFragment);
        AppHarness.idle();
        WebView web = (WebView) a.findViewById(R.id.webPage);
        ShadowWebView page = shadowOf(web);
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertTrue(a.findViewById(R.id.webPage).isShown());
        return page;
    }

    /** What the page's pay button does: reports the payment to the server, then calls paymentSuccess. Ends on the status page. */
    static Activity pay(Activity a, ShadowWebView page) throws Exception {
        String result = page.getLastLoadedUrl().replaceAll("form\\?&hash=(\\w+).*", "result?hash=$1");
        assertTrue(Shopper.http("POST", result).contains("\"OK\""));
        bridge(page, "paymentSuccess");
        assertEquals("Payment SUCCESS", Shopper.toast());
        return Shopper.statusPage(Shopper.next(a));
    }

    /** The page's call on the bridge, made as a WebView makes it: on its own thread, not the main one. */
    static void bridge(ShadowWebView page, String call) throws Exception {
        final Object bridge = page.getJavascriptInterface("JSInterface");
        final Method method = bridge.getClass().getMethod(call);
        method.setAccessible(true);
        final Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                method.invoke(bridge);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (thrown[0] != null) {
            throw new AssertionError("the bridge call failed on the bridge's thread", thrown[0]);
        }
        AppHarness.idle();
    }

    /** The page's form for the hash; paying it (the page's POST, then paymentSuccess) leads to the paid order's status. */
    @Test
    public void paidOrderShowsItsStatus() throws Exception {
        Activity a = Shopper.guest();
        ShadowWebView page = payOnline(a);
        String url = page.getLastLoadedUrl();
        assertTrue(url, url.matches(".*/en/shop/payment/form\\?&hash=\\w+&deviceType=android_tablet&applicationVersion=2.0"));
        String form = Shopper.http("GET", url);
        assertTrue(form.contains("Amount due: 390 ₽") && form.contains("id=\"pay\""));

        Activity root = pay(a, page);
        assertEquals(Arrays.asList("Anna", "79161112233", "anna@example.com"), Arrays.asList(Shopper.text(root, R.id.registration_name),
                Shopper.text(root, R.id.registration_phone), Shopper.text(root, R.id.registration_email)));
        assertEquals("Preparing", Shopper.text(root, R.id.order_status));
    }

    /** A rejected payment offers cash, cancelling the order, or staying; paying cash starts the order and shows it. */
    @Test
    public void rejectedPaymentTurnsToCash() throws Exception {
        final Activity a = Shopper.guest();
        ShadowWebView page = payOnline(a);
        bridge(page, "paymentReject");
        assertEquals("Payment REJECT", Shopper.toast());
        AppHarness.idle();
        assertEquals(Arrays.asList("Payment not completed", "The payment was not completed. Pay in cash on delivery or cancel the order?",
                "Pay in cash", "Cancel the order", "Cancel"), AppHarness.texts(Shopper.dialog(a, "PaymentCancelDialogFragment")));
        Shopper.dialog(a, "PaymentCancelDialogFragment").findViewById(R.id.btn_cash).performClick();
        Activity root = Shopper.statusPage(Shopper.next(a));
        assertEquals("Preparing", Shopper.text(root, R.id.order_status));
    }

    /** Back on the page asks the same; cancelling the order returns to the menu and the history shows it cancelled. */
    @Test
    public void backCancelsTheOrder() throws Exception {
        final Activity a = Shopper.guest();
        payOnline(a);
        a.onBackPressed();
        AppHarness.idle();
        Shopper.dialog(a, "PaymentCancelDialogFragment").findViewById(R.id.btn_cancel).performClick();
        AppHarness.idle();
        assertTrue(Shopper.frag(a, R.id.content_frame) instanceof PaymentFragment);
        a.onBackPressed();
        AppHarness.idle();
        Shopper.dialog(a, "PaymentCancelDialogFragment").findViewById(R.id.btn_cancel_order).performClick();
        Activity root = Shopper.next(a);
        final Activity menu = root.isFinishing() ? Shopper.next(root) : root;
        AppHarness.waitFor(() -> Shopper.frag(menu, R.id.content_frame) instanceof CategoriesFragment);

        final Activity history = Shopper.drawer(menu, 0);
        AppHarness.waitFor(() -> Shopper.frag(history, R.id.content_frame) instanceof HistoryFragment
                && history.findViewById(android.R.id.list).isShown());
        assertEquals("Your order was cancelled", Shopper.text(history, R.id.statusValueText));
    }
}
