package net.pelratix.client;

/** Loads a URL (kind 0) or an HTML string (any other kind) into a RustWebView. */
public final class WebViewLoader implements Runnable {
    public final int kind;
    public final RustWebView view;
    public final String content;

    public WebViewLoader(RustWebView view, String content, int kind) {
        this.kind = kind;
        this.view = view;
        this.content = content;
    }

    /**
     * WebView methods must run on the thread the view was created on, hence a Runnable.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                view.loadUrl(content);
                break;
            default:
                // Without "base64" as the encoding, characters such as '#' or '%' in content need
                // percent-encoding.
                view.loadData(content, "text/html", null);
                break;
        }
    }
}
