/*
 * Wraps a bridge payload as WParams so handlers can read its fields through params.
 */
package com.torrovia.core;

public class WRequest {
    public WParams params;

    public WRequest(WParams params) {
        this.params = params;
    }

    public WRequest(Object data) {
        this.params = new WParams(data);
    }
}
