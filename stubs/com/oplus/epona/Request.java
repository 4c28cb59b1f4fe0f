// Stand-in for the OS's system-call bridge (Epona): a call's target (component and action) and its
// arguments.
package com.oplus.epona;

import android.os.Bundle;
import android.os.Parcelable;

public final class Request {
    private final String componentName;
    private final String actionName;
    private final Bundle arguments;

    private Request(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        arguments = builder.arguments;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }


    public static final class Builder {
        private String componentName;
        private String actionName;
        private final Bundle arguments = new Bundle();

        public Builder setComponentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder withParcelable(String key, Parcelable value) {
            arguments.putParcelable(key, value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
