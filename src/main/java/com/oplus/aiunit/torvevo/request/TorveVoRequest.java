/*
 * Mutable request settings passed on through the RequestConfig base: an int flag, a
 * high-definition toggle, a source uri, a back uri, a separate back uri for high definition, and a
 * list of float coordinates. Nothing is checked or derived here, so unset fields stay 0, false or
 * null, and @Keep stops code shrinking from removing or renaming the class.
 */
package com.oplus.aiunit.torvevo.request;

import androidx.annotation.Keep;

import java.util.List;

import net.rentarex.RequestConfig;

@Keep
public final class TorveVoRequest extends RequestConfig {
    private int flag;
    private boolean highDefinition;
    private String uri;
    private String backUri;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through this
     * request.
     */
    private List<Float> coordinate;
    private String highDefinitionBackUri;

    public final int getFlag() {
        return this.flag;
    }

    public final void setFlag(int value) {
        this.flag = value;
    }

    /**
     * This boolean getter is named getHighDefinition rather than isHighDefinition.
     */
    public final boolean getHighDefinition() {
        return this.highDefinition;
    }

    public final void setHighDefinition(boolean value) {
        this.highDefinition = value;
    }

    public final String getUri() {
        return this.uri;
    }

    public final void setUri(String value) {
        this.uri = value;
    }

    public final String getBackUri() {
        return this.backUri;
    }

    public final void setBackUri(String value) {
        this.backUri = value;
    }

    public final List<Float> getCoordinate() {
        return this.coordinate;
    }

    public final void setCoordinate(List<Float> value) {
        this.coordinate = value;
    }

    public final String getHighDefinitionBackUri() {
        return this.highDefinitionBackUri;
    }

    public final void setHighDefinitionBackUri(String value) {
        this.highDefinitionBackUri = value;
    }
}
