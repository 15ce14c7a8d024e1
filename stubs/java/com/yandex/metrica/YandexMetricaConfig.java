// Stand-in for the metrics SDK's YandexMetricaConfig (own code, not the real SDK).
package com.yandex.metrica;

public class YandexMetricaConfig {
    /**
     * The API key is ignored here.
     */
    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static class Builder {
        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
