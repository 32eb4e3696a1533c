package com.soltebex.config;

public class AdServerConfig {

    public static boolean enabled = false;

    public static int timeoutSeconds = 60;

    public static class DispatcherUrls {

        public static String adRequestUrl(String apiKey) {
            return "https://dispatcher.example/v3.6.1/adrequest-adn/" + apiKey;
        }

        public static String eventUrl(String apiKey) {
            return "https://dispatcher.example/v3.6.1/event/" + apiKey;
        }

        public static String baseUrl(String apiKey) {
            return "https://dispatcher.example/v3.6.1/" + apiKey;
        }
    }

}
