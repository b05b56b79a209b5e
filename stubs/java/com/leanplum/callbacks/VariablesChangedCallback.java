// Stand-in for Leanplum's callback run when the A/B-test variables are known or change.
package com.leanplum.callbacks;

public abstract class VariablesChangedCallback {
    public abstract void variablesChanged();
}
