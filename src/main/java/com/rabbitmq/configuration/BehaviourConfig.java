/*
 * Holds one behaviour configuration string, an entry of the configuration's
 * BehaviourConfigurations array.
 */
package com.rabbitmq.configuration;

public class BehaviourConfig {
    private String Configuration;

    public String getConfiguration() {
        return Configuration;
    }

    public void setConfiguration(String configuration) {
        Configuration = configuration;
    }
}
