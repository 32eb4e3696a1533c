// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.madvertise, not served on Maven Central):
// puts the OM SDK script into an HTML creative, first thing in its head (or body, or document).
package com.iab.omid.library.madvertise;

public final class ScriptInjector {

    private ScriptInjector() {
    }

    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        if (scriptContent == null || scriptContent.isEmpty() || html == null) {
            throw new IllegalArgumentException("Script content and HTML are required");
        }
        String tag = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        for (String anchor : new String[]{"<head>", "<body>", "<html>"}) {
            int at = html.toLowerCase().indexOf(anchor);
            if (at >= 0) {
                return html.substring(0, at + anchor.length()) + tag + html.substring(at + anchor.length());
            }
        }
        return tag + html;
    }
}
