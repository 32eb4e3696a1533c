package com.soltebex.config;

public class AdServerConfig {

    public static boolean enabled = false;

    // Bluestack's ad server (MNGRequestBuilder): the start run and the tests point it at the local stand-in
    public static String adServerUrl = "https://adserver.example/";

    // the window's top inset (status bar) in px, left out of the space the video ads centre in
    public static int topInset = 0;

    public static int timeoutSeconds = 60;

    /** The Bluestack dispatcher, which hands out each placement's mediation list (runs and tests point it at the local stand-in). */
    public static String dispatcherUrl = "https://dispatcher.example/v3.6.1/";

    public static class DispatcherUrls {

        public static String adRequestUrl(String apiKey) {
            return dispatcherUrl + "adrequest-adn/" + apiKey;
        }

        public static String eventUrl(String apiKey) {
            return dispatcherUrl + "event/" + apiKey;
        }

        public static String baseUrl(String apiKey) {
            return dispatcherUrl + apiKey;
        }
    }

}
