/*
 * Driver part: plays a WebView's engine for the app under Robolectric, where a WebView loads
 * nothing (ShadowWebView only records loadUrl). Each step AndroidSystem hands it the top
 * activity: for each WebView there whose app asked for an address, it fetches the page (only from
 * 127.0.0.1, the server stand-in), keeps it, and hands the app's own WebViewClient what it leads
 * to: onPageFinished for a page, the DownloadListener for a file, and for an address of another
 * scheme (an app's link) shouldOverrideUrlLoading, then onPageFinished when the client lets it
 * through. A test clicks a link (shouldOverrideUrlLoading, then the load if the app lets the
 * WebView go on) or submits a form (its fields posted as the page's form would) through of().
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPage {

    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);
    private static final Pattern FORM = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL);
    private static final Pattern INPUT = Pattern.compile("<input([^>]*)>");
    private static final Map<WebView, WebPage> pages = new WeakHashMap<>();

    private final WebView view;
    private final ShadowWebView shadow;
    /** The address last asked for that was handled, and the back presses seen. */
    private String handled;
    private int backs;
    private String url = "";
    private String html = "";
    /** True while going back: the page is in the history already. */
    private boolean back;

    private WebPage(WebView view) {
        this.view = view;
        this.shadow = shadowOf(view);
    }

    /** Loads, in each WebView of the activity, what its app asked for since the last time. */
    static void loadPending(Activity activity) {
        if (activity == null) return;
        for (WebView v : webViews(activity.getWindow().getDecorView())) page(v).loadIfPending();
    }

    /** The page in the activity's first WebView, with what is pending loaded. */
    public static WebPage of(Activity activity) {
        List<WebView> views = webViews(activity.getWindow().getDecorView());
        if (views.isEmpty()) throw new AssertionError("no WebView on " + activity);
        WebPage page = page(views.get(0));
        page.loadIfPending();
        return page;
    }

    public String url() {
        return url;
    }

    public String html() {
        return html;
    }

    /** What the page shows, its tags dropped. */
    public String text() {
        return unescape(html.replaceAll("<[^>]*>", " ")).replaceAll("\\s+", " ").trim();
    }

    /** The addresses the page's links lead to. */
    public List<String> links() {
        List<String> list = new ArrayList<>();
        Matcher m = LINK.matcher(html);
        while (m.find()) list.add(resolve(url, unescape(m.group(1))));
        return list;
    }

    /** Taps the first link whose text or address contains match. */
    public WebPage click(String match) {
        Matcher m = LINK.matcher(html);
        String target = null;
        while (m.find() && target == null) {
            String href = unescape(m.group(1));
            if (href.contains(match) || unescape(m.group(2).replaceAll("<[^>]*>", "")).contains(match)) target = resolve(url, href);
        }
        if (target == null) throw new AssertionError("no link \"" + match + "\" on " + url + ": " + text());
        System.out.println("[web] tap " + target);
        String asked = shadow.getLastLoadedUrl();
        boolean taken = client().shouldOverrideUrlLoading(view, target);
        if (shadow.getLastLoadedUrl() != asked) {
            loadIfPending();
        } else if (!taken) {
            if (target.startsWith("http")) open(target, "GET", null);
            else client().onPageFinished(view, target);
        }
        return this;
    }

    /** Fills the page's first form with the given names and values and sends it. */
    public WebPage submit(String... namesAndValues) {
        Matcher form = FORM.matcher(html);
        if (!form.find()) throw new AssertionError("no form on " + url + ": " + text());
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher input = INPUT.matcher(form.group(2));
        while (input.find()) {
            String name = attribute(input.group(1), "name");
            if (name != null) fields.put(name, attribute(input.group(1), "value") == null ? "" : attribute(input.group(1), "value"));
        }
        for (int i = 0; i < namesAndValues.length; i += 2) fields.put(namesAndValues[i], namesAndValues[i + 1]);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(f.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8));
        }
        String action = attribute(form.group(1), "action");
        String target = resolve(url, action == null ? url : action);
        String method = attribute(form.group(1), "method");
        System.out.println("[web] send form to " + target);
        if (method != null && method.equalsIgnoreCase("post")) open(target, "POST", body.toString());
        else open(target + (target.contains("?") ? "&" : "?") + body, "GET", null);
        return this;
    }

    /** Loads the address the app asked for again (a reload of the same one is not seen by itself). */
    public WebPage reload() {
        handled = null;
        loadIfPending();
        return this;
    }

    private static WebPage page(WebView view) {
        synchronized (pages) {
            WebPage page = pages.get(view);
            if (page == null) pages.put(view, page = new WebPage(view));
            return page;
        }
    }

    private void loadIfPending() {
        if (shadow.getWebViewClient() == null) return;
        if (shadow.getGoBackInvocations() != backs) {
            backs = shadow.getGoBackInvocations();
            back = true;
            open(view.getUrl(), "GET", null);
            back = false;
        }
        String asked = shadow.getLastLoadedUrl();
        if (asked == null || asked == handled) return;
        handled = asked;
        if (asked.startsWith("http")) open(asked, "GET", null);
        else leadTo(asked);
    }

    private WebViewClient client() {
        WebViewClient client = shadow.getWebViewClient();
        return client == null ? new WebViewClient() : client;
    }

    /** Fetches an address as the WebView does, following the server's redirects. */
    private void open(String address, String method, String body) {
        for (int hop = 0; hop < 5; hop++) {
            if (!address.startsWith("http")) {
                leadTo(address);
                return;
            }
            String host = URI.create(address).getHost();
            if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) {
                System.out.println("[web] not fetched (not this machine): " + address);
                return;
            }
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(address).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setRequestMethod(method);
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = c.getResponseCode();
                String location = c.getHeaderField("Location");
                if (status / 100 == 3 && location != null) {
                    address = resolve(address, location);
                    method = "GET";
                    body = null;
                    continue;
                }
                String disposition = c.getHeaderField("Content-Disposition");
                if (disposition != null && disposition.startsWith("attachment")) {
                    DownloadListener listener = shadow.getDownloadListener();
                    System.out.println("[web] download " + address);
                    if (listener != null) {
                        listener.onDownloadStart(address, view.getSettings().getUserAgentString(), disposition,
                                c.getContentType().replaceFirst(";.*", ""), c.getContentLengthLong());
                    }
                    return;
                }
                html = read(status >= 400 ? c.getErrorStream() : c.getInputStream());
            } catch (IOException e) {
                System.out.println("[web] " + address + ": " + e);
                client().onReceivedError(view, -2, e.toString(), address);
                return;
            } finally {
                if (c != null) c.disconnect();
            }
            // The same address again replaces its entry (a reload), as a WebView does.
            if (!back && !address.equals(url)) shadow.pushEntryToHistory(address);
            url = address;
            WebChromeClient chrome = shadow.getWebChromeClient();
            if (chrome != null) chrome.onProgressChanged(view, 100);
            client().onPageFinished(view, address);
            return;
        }
    }

    /** An address of another scheme: the app's client may take it, else the load ends there. */
    private void leadTo(String address) {
        System.out.println("[web] lead to " + address);
        if (!client().shouldOverrideUrlLoading(view, address)) client().onPageFinished(view, address);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static String resolve(String base, String href) {
        if (href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") || base.isEmpty()) return href;
        return URI.create(base).resolve(href).toString();
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attributes);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    static List<WebView> webViews(View view) {
        List<WebView> list = new ArrayList<>();
        if (view instanceof WebView) list.add((WebView) view);
        else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) list.addAll(webViews(group.getChildAt(i)));
        }
        return list;
    }
}
