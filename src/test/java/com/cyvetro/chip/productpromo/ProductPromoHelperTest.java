/*
 * Runs a loopback HTTP server for each test with two paths, an HTML promo and a JSON config
 * pointing at it, and checks that ProductPromoHelper fetches the page and shows it inside
 * view_base. served counts finished responses on either path, which lets the second test tell a
 * config read from a page fetch. showOnce is given the page URL itself. show is given the config
 * and is expected to fetch the page only once the saved use count and last prompt time reach the
 * config's limits.
 */
package com.cyvetro.chip.productpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.standin.Radio;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The promo page, fetched from a local server and shown over view_base when a caller
 * hands the helper a URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPromoHelperTest {

    private HttpServer server;
    private String base;
    private final AtomicInteger served = new AtomicInteger();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port. base is built from the port actually bound,
        // so the page URL inside the config matches the server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        page("/promo.html", "<html><body>New friends for Chip</body></html>");
        page("/promo.json", "{\"productPromoEnabled\":\"true\",\"productPromoDaysUntilPrompt\":2,"
                + "\"productPromoUsesUntilPrompt\":3,\"productPromoData\":[{\"title\":\"Meet the ball\",\"url\":\""
                + base + "/promo.html\"}]}");
        server.start();
    }

    private void page(String path, String body) {
        // The counter goes up after the exchange is closed, so served counts only finished
        // responses.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            served.incrementAndGet();
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void shownPromo(ViewGroup viewBase) {
        assertTrue(Radio.until(() -> viewBase.findViewById(R.id.viewWeb) != null));
    }

    @Test
    public void showOnceFetchesThePageAndShowsItOverTheApp() {
        AppRun run = AppRun.start();
        ViewGroup viewBase = run.view(R.id.view_base);
        ProductPromoHelper.shareInstance().setURL(base + "/promo.html");
        ProductPromoHelper.shareInstance().showOnce(viewBase, run.activity);

        shownPromo(viewBase);
        WebView web = viewBase.findViewById(R.id.viewWeb);
        assertEquals("<html><body>New friends for Chip</body></html>", shadowOf(web).getLastLoadData().data);

        // A bare ACTION_UP touch reaches the close button, which must hide the web view's parent.
        viewBase.findViewById(R.id.buttonClose).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
    }

    @Test
    public void showReadsTheConfigThenShowsItsPageWithItsTitle() {
        AppRun run = AppRun.start();
        ViewGroup viewBase = run.view(R.id.view_base);
        ProductPromoHelper.shareInstance().setURL(base + "/promo.json");
        // a first use, with no prompt before: the config's 3 uses and 2 days are not reached
        ProductPromoPreferences.getInstance(run.activity).saveUseCount(0);
        ProductPromoHelper.shareInstance().show(viewBase, run.activity);
        // the config is read, and in a second and a half no page is asked for
        long end = System.nanoTime() + 1_500_000_000L;
        // The condition turns true on a second response or once 1.5 s have passed; the count must
        // still be 1, the config alone.
        Radio.until(() -> served.get() > 1 || System.nanoTime() - end > 0);
        assertEquals(1, served.get());

        // Three uses, and a last prompt 3 × 24 × 3600 × 1000 = 259,200,000 ms ago (three days),
        // meet both limits of 3 uses and 2 days. This show must therefore fetch the page and take
        // its title from the config's entry.
        ProductPromoPreferences.getInstance(run.activity).saveUseCount(3);
        ProductPromoPreferences.getInstance(run.activity).saveLastPromptTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        ProductPromoHelper.shareInstance().show(viewBase, run.activity);
        shownPromo(viewBase);
        assertEquals("Meet the ball", ((TextView) viewBase.findViewById(R.id.viewTitle)).getText().toString());
        WebView web = viewBase.findViewById(R.id.viewWeb);
        assertEquals("<html><body>New friends for Chip</body></html>", shadowOf(web).getLastLoadData().data);
    }
}
