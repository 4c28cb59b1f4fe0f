/*
 * Mutable holder for a service id, a content string and an integer version, with plain getters and
 * setters and no validation.
 */
package com.oplus.scanner.cloud.survey.protocol;

public final class ServiceContentInfo {
    private String serviceId;
    private String content;
    /**
     * Stays 0 until setVersion is called; both strings start as null.
     */
    private int version;

    public final String getContent() {
        return this.content;
    }

    public final String getServiceId() {
        return this.serviceId;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public final void setVersion(int version) {
        this.version = version;
    }
}
