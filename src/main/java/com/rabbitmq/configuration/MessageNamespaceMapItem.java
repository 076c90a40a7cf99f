/*
 * Pairs a source namespace with a target namespace; an array of these is held as the
 * configuration's NamespaceMap.
 */
package com.rabbitmq.configuration;

public class MessageNamespaceMapItem {
    private String SourceNamespace;
    private String TargetNamespace;

    public String getSourceNamespace() {
        return SourceNamespace;
    }

    public void setSourceNamespace(String sourceNamespace) {
        SourceNamespace = sourceNamespace;
    }

    public String getTargetNamespace() {
        return TargetNamespace;
    }

    public void setTargetNamespace(String targetNamespace) {
        TargetNamespace = targetNamespace;
    }
}
